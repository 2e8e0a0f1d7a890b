/*
 * Holds the point-of-interest store as four tables (building, landmark, onsite and site items),
 * all made by Schema.create at version 1. The implementation class pairs each table with a query
 * object built from the shared driver and that table's adapter. Callers obtain instances through
 * newInstance, which forwards the adapters by position. migrate performs no steps, so a database
 * that already exists keeps the tables create gave it. Edits to these CREATE statements reach only
 * databases that create builds afterwards.
 */
package com.ixlato.lib.shared.gozio.common

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixlato.lib.shared.gozio.GozioBuildingPoiItem
import com.ixlato.lib.shared.gozio.GozioBuildingPoiItemQueries
import com.ixlato.lib.shared.gozio.GozioLandmarkPoiItem
import com.ixlato.lib.shared.gozio.GozioLandmarkPoiItemQueries
import com.ixlato.lib.shared.gozio.GozioOnsitePoiItem
import com.ixlato.lib.shared.gozio.GozioOnsitePoiItemQueries
import com.ixlato.lib.shared.gozio.GozioPoiDatabase
import com.ixlato.lib.shared.gozio.GozioSitePoiItem
import com.ixlato.lib.shared.gozio.GozioSitePoiItemQueries
import kotlin.reflect.KClass

/**
 * Each adapter is used once, to build its table's query object. Mixing up two adapters of
 * compatible shape would wire one table's conversions to another table's queries.
 */
internal class GozioPoiDatabaseImpl(
  driver: SqlDriver,
  GozioBuildingPoiItemAdapter: GozioBuildingPoiItem.Adapter,
  GozioLandmarkPoiItemAdapter: GozioLandmarkPoiItem.Adapter,
  GozioOnsitePoiItemAdapter: GozioOnsitePoiItem.Adapter,
  GozioSitePoiItemAdapter: GozioSitePoiItem.Adapter,
) : TransacterImpl(driver), GozioPoiDatabase {
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // A building insert that omits mapEnabled stores 0, and one that omits parentId stores -1.
      // Nullable fields such as shortName and destinationGeo may be absent, but displayGeo and
      // formattedDisplayAddress must always be supplied.
      driver.execute(null, """
          |CREATE TABLE GozioBuildingPoiItem(
          |id INTEGER NOT NULL PRIMARY KEY,
          |type TEXT NOT NULL,
          |name TEXT NOT NULL,
          |shortName TEXT,
          |description TEXT NOT NULL,
          |searchable TEXT NOT NULL,
          |visible TEXT NOT NULL,
          |tags TEXT NOT NULL,
          |categories TEXT NOT NULL,
          |actions TEXT NOT NULL,
          |defaultDestinationPlaceId INTEGER,
          |departmentIds TEXT NOT NULL,
          |destinationGeo TEXT,
          |displayGeo TEXT NOT NULL,
          |displayAddress TEXT NOT NULL,
          |formattedDisplayAddress TEXT NOT NULL,
          |hours TEXT NOT NULL,
          |mapDefaultFloorId INTEGER,
          |mapEnabled INTEGER NOT NULL DEFAULT 0,
          |mapFloors TEXT NOT NULL,
          |mapLocation TEXT,
          |media TEXT NOT NULL,
          |parentId INTEGER NOT NULL DEFAULT -1
          |)
          """.trimMargin(), 0)
      // Landmarks carry the fewest columns. Here parentId and hours are nullable with no default,
      // unlike the other three tables, so code reading these fields must handle null for this
      // table alone.
      driver.execute(null, """
          |CREATE TABLE GozioLandmarkPoiItem(
          |id INTEGER NOT NULL PRIMARY KEY,
          |type TEXT NOT NULL,
          |name TEXT NOT NULL,
          |shortName TEXT,
          |description TEXT NOT NULL,
          |parentId INTEGER,
          |hours TEXT,
          |mapLocation TEXT,
          |media TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // priority is REAL NOT NULL with no default, so every onsite insert must give a value or
      // SQLite rejects the row. displayAddress is nullable here but NOT NULL in the building and
      // site tables.
      driver.execute(null, """
          |CREATE TABLE GozioOnsitePoiItem(
          |id INTEGER NOT NULL PRIMARY KEY,
          |type TEXT NOT NULL,
          |name TEXT NOT NULL,
          |shortName TEXT,
          |description TEXT NOT NULL,
          |searchable TEXT NOT NULL,
          |visible TEXT NOT NULL,
          |tags TEXT NOT NULL,
          |categories TEXT NOT NULL,
          |actions TEXT NOT NULL,
          |departmentIds TEXT NOT NULL,
          |parentId INTEGER NOT NULL DEFAULT -1,
          |displayAddress TEXT,
          |hours TEXT NOT NULL,
          |mapLocation TEXT,
          |media TEXT NOT NULL,
          |arrivalImageUrl TEXT,
          |priority REAL NOT NULL,
          |navInstruction TEXT
          |)
          """.trimMargin(), 0)
      // Sites add buildingPlaceIds, parkingPlaceIds, parkingType and geofence. mapEnabled,
      // navigationEnabled and outdoorNavigationEnabled default to 0 when an insert omits them.
      driver.execute(null, """
          |CREATE TABLE GozioSitePoiItem(
          |id INTEGER NOT NULL PRIMARY KEY,
          |type TEXT NOT NULL,
          |name TEXT NOT NULL,
          |shortName TEXT,
          |description TEXT NOT NULL,
          |searchable TEXT NOT NULL,
          |visible TEXT NOT NULL,
          |tags TEXT NOT NULL,
          |categories TEXT NOT NULL,
          |actions TEXT NOT NULL,
          |buildingPlaceIds TEXT NOT NULL,
          |defaultDestinationPlaceId INTEGER,
          |departmentIds TEXT NOT NULL,
          |destinationGeo TEXT,
          |displayAddress TEXT NOT NULL,
          |displayGeo TEXT NOT NULL,
          |formattedDisplayAddress TEXT NOT NULL,
          |geofence TEXT,
          |hours TEXT NOT NULL,
          |mapEnabled INTEGER NOT NULL DEFAULT 0,
          |mapLocation TEXT,
          |media TEXT NOT NULL,
          |navigationEnabled INTEGER NOT NULL DEFAULT 0,
          |outdoorNavigationEnabled INTEGER NOT NULL DEFAULT 0,
          |parkingPlaceIds TEXT NOT NULL,
          |parkingType TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The four tables have no foreign keys between them, so the order of these statements does
      // not matter. A failure in a later statement leaves the earlier tables already created
      // unless the caller wraps create in a transaction.
      return QueryResult.Unit
    }

    // Only one schema version exists, so there is nothing to migrate.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }

  /**
   * All four query objects share one driver, so a single transaction from this instance can span
   * several tables.
   */
  public override val gozioBuildingPoiItemQueries: GozioBuildingPoiItemQueries =
      GozioBuildingPoiItemQueries(driver, GozioBuildingPoiItemAdapter)

  public override val gozioLandmarkPoiItemQueries: GozioLandmarkPoiItemQueries =
      GozioLandmarkPoiItemQueries(driver, GozioLandmarkPoiItemAdapter)

  public override val gozioOnsitePoiItemQueries: GozioOnsitePoiItemQueries =
      GozioOnsitePoiItemQueries(driver, GozioOnsitePoiItemAdapter)

  public override val gozioSitePoiItemQueries: GozioSitePoiItemQueries =
      GozioSitePoiItemQueries(driver, GozioSitePoiItemAdapter)
}

internal val KClass<GozioPoiDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = GozioPoiDatabaseImpl.Schema

/**
 * The arguments go to the constructor in the same order as declared here, one adapter per table.
 */
internal fun KClass<GozioPoiDatabase>.newInstance(
  driver: SqlDriver,
  GozioBuildingPoiItemAdapter: GozioBuildingPoiItem.Adapter,
  GozioLandmarkPoiItemAdapter: GozioLandmarkPoiItem.Adapter,
  GozioOnsitePoiItemAdapter: GozioOnsitePoiItem.Adapter,
  GozioSitePoiItemAdapter: GozioSitePoiItem.Adapter,
): GozioPoiDatabase = GozioPoiDatabaseImpl(driver, GozioBuildingPoiItemAdapter,
    GozioLandmarkPoiItemAdapter, GozioOnsitePoiItemAdapter, GozioSitePoiItemAdapter)
