/*
 * Hangs the schema and a factory off the database interface's class object. Callers can then write
 * PageContentArrangementDatabase::class.schema or ::class.newInstance(driver, adapter).
 */
package com.ixlato.lib.pagebuilder.db.pagebuilder

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import com.ixlato.lib.pagebuilder.db.PageContentArrangementDatabase
import kotlin.reflect.KClass

internal val KClass<PageContentArrangementDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = PageContentArrangementDatabaseImpl.Schema

/**
 * Each call builds a new instance over the given driver, and every instance shares the single
 * Schema object.
 */
internal fun KClass<PageContentArrangementDatabase>.newInstance(driver: SqlDriver,
    PageContentArrangementAdapter: PageContentArrangement.Adapter):
    PageContentArrangementDatabase = PageContentArrangementDatabaseImpl(driver,
    PageContentArrangementAdapter)
