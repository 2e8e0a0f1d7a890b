/*
 * The KClass receiver is never read; it only lets the interface's companion call these as
 * ClickedLinksDatabase::class.getSchema() and newInstance(driver).
 */
@file:JvmName("ClickedLinksDatabaseImplKt")

package com.ixlato.lib.shared.links.common

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.links.ClickedLinksDatabase
import kotlin.reflect.KClass

// The actual db class is internal, so these extensions expose its schema
// and construct new instances of it.
fun KClass<ClickedLinksDatabase>.getSchema(): SqlSchema<QueryResult.Value<Unit>> {
    return ClickedLinksDatabaseImpl.Schema
}

fun KClass<ClickedLinksDatabase>.newInstance(
    driver: SqlDriver,
): ClickedLinksDatabase {
    // Each call builds a fresh instance on the given driver.
    return ClickedLinksDatabaseImpl(driver)
}
