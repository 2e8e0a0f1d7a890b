/*
 * Reads and upserts rows of the GozioLandmarkPoiItem table through an SqlDriver, converting
 * columns with the adapter's per-column encoders and decoders. Selects return Query objects that
 * run their SQL only when executed, while writes run at once and then call notifyQueries with the
 * table name, so any listener registered under "GozioLandmarkPoiItem" can re-run. Each select has
 * a generic form that takes a row mapper and a plain form that builds GozioLandmarkPoiItem from
 * it. The column order in the SELECT text must match the cursor indices 0 to 8 and the bind
 * indices in the inserts.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi

/**
 * The adapter supplies conversions only for id, parentId, hours, mapLocation and media; type,
 * name, shortName and description are read and bound as plain strings.
 */
public class GozioLandmarkPoiItemQueries(
  driver: SqlDriver,
  private val GozioLandmarkPoiItemAdapter: GozioLandmarkPoiItem.Adapter,
) : TransacterImpl(driver) {
  /**
   * Cursor indices follow the SELECT column order. The non-null columns (id, type, name,
   * description, media) use !!, so a stored NULL there throws a NullPointerException while
   * mapping. shortName passes through as read, and parentId, hours and mapLocation stay null
   * instead of reaching their decoders. The integer passed to Query is the statement's identifier
   * for the driver.
   */
  public fun <T : Any> selectAllGozioLandmarkPois(mapper:
      (
    id: Int,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    parentId: Int?,
    hours: GozioPoi.Hours?,
    mapLocation: GozioLandmarkPoi.MapLocation?,
    media: List<GozioPoi.Media>
  ) -> T): Query<T> = Query(-1150306324, arrayOf("GozioLandmarkPoiItem"), driver,
      "GozioLandmarkPoiItem.sq", "selectAllGozioLandmarkPois", """
  |SELECT GozioLandmarkPoiItem.id, GozioLandmarkPoiItem.type, GozioLandmarkPoiItem.name, GozioLandmarkPoiItem.shortName, GozioLandmarkPoiItem.description, GozioLandmarkPoiItem.parentId, GozioLandmarkPoiItem.hours, GozioLandmarkPoiItem.mapLocation, GozioLandmarkPoiItem.media
  |FROM GozioLandmarkPoiItem
  """.trimMargin()) { cursor ->
    mapper(
      GozioLandmarkPoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)?.let { GozioLandmarkPoiItemAdapter.parentIdAdapter.decode(it) },
      cursor.getString(6)?.let { GozioLandmarkPoiItemAdapter.hoursAdapter.decode(it) },
      cursor.getString(7)?.let { GozioLandmarkPoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioLandmarkPoiItemAdapter.mediaAdapter.decode(cursor.getString(8)!!)
    )
  }

  /**
   * Passes the row constructor as the mapper, so the result is the same query typed to
   * GozioLandmarkPoiItem.
   */
  public fun selectAllGozioLandmarkPois(): Query<GozioLandmarkPoiItem> =
      selectAllGozioLandmarkPois { id, type, name, shortName, description, parentId, hours, mapLocation, media ->
    GozioLandmarkPoiItem(
      id,
      type,
      name,
      shortName,
      description,
      parentId,
      hours,
      mapLocation,
      media
    )
  }

  /**
   * Uses the same column decoding as selectGozioLandmarkPois. The id filter is bound inside
   * SelectGozioLandmarkByIdQuery, so the SQL runs only when the returned query is executed.
   */
  public fun <T : Any> selectGozioLandmarkById(id: Int, mapper:
      (
    id: Int,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    parentId: Int?,
    hours: GozioPoi.Hours?,
    mapLocation: GozioLandmarkPoi.MapLocation?,
    media: List<GozioPoi.Media>
  ) -> T): Query<T> = SelectGozioLandmarkByIdQuery(id) { cursor ->
    mapper(
      GozioLandmarkPoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getLong(5)?.let { GozioLandmarkPoiItemAdapter.parentIdAdapter.decode(it) },
      cursor.getString(6)?.let { GozioLandmarkPoiItemAdapter.hoursAdapter.decode(it) },
      cursor.getString(7)?.let { GozioLandmarkPoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioLandmarkPoiItemAdapter.mediaAdapter.decode(cursor.getString(8)!!)
    )
  }

  /**
   * The lambda names its first parameter id_ so that it does not shadow this method's id argument.
   */
  public fun selectGozioLandmarkById(id: Int): Query<GozioLandmarkPoiItem> = selectGozioLandmarkById(id) { id_, type, name, shortName, description, parentId, hours, mapLocation, media ->
    GozioLandmarkPoiItem(
      id_,
      type,
      name,
      shortName,
      description,
      parentId,
      hours,
      mapLocation,
      media
    )
  }

  /**
   * INSERT OR REPLACE replaces a row that conflicts on a unique or primary key instead of failing.
   * A null id is bound as SQL NULL without calling idAdapter.
   */
  public fun insertGozioPlace(
    id: Int?,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    parentId: Int?,
    hours: GozioPoi.Hours?,
    mapLocation: GozioLandmarkPoi.MapLocation?,
    media: List<GozioPoi.Media>,
  ) {
    driver.execute(1514516640, """
        |INSERT OR REPLACE INTO GozioLandmarkPoiItem(
        |id,
        |type,
        |name,
        |shortName,
        |description,
        |parentId,
        |hours,
        |mapLocation,
        |media
        |)
        |VALUES(?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 9) {
          bindLong(0, id?.let { GozioLandmarkPoiItemAdapter.idAdapter.encode(it) })
          bindString(1, type)
          bindString(2, name)
          bindString(3, shortName)
          bindString(4, description)
          bindLong(5, parentId?.let { GozioLandmarkPoiItemAdapter.parentIdAdapter.encode(it) })
          // The encoded value is cast to String, so an adapter whose encoded type is not String
          // fails here with a ClassCastException.
          bindString(6, hours?.let { GozioLandmarkPoiItemAdapter.hoursAdapter.encode(it) as String })
          bindString(7, mapLocation?.let { GozioLandmarkPoiItemAdapter.mapLocationAdapter.encode(it) as String })
          bindString(8, GozioLandmarkPoiItemAdapter.mediaAdapter.encode(media) as String)
        }
    // Runs after the statement, so listeners on this table are told to refresh only once the row
    // has been written.
    notifyQueries(1514516640) { emit ->
      emit("GozioLandmarkPoiItem")
    }
  }

  /**
   * Binds the same nine columns from an existing item. Its id is not nullable, so idAdapter always
   * encodes it.
   */
  public fun insertGozioPlaceObject(GozioLandmarkPoiItem: GozioLandmarkPoiItem) {
    driver.execute(-1215543297, """
        |INSERT OR REPLACE INTO GozioLandmarkPoiItem(
        |id,
        |type,
        |name,
        |shortName,
        |description,
        |parentId,
        |hours,
        |mapLocation,
        |media
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindLong(0, GozioLandmarkPoiItemAdapter.idAdapter.encode(GozioLandmarkPoiItem.id))
          bindString(1, GozioLandmarkPoiItem.type)
          bindString(2, GozioLandmarkPoiItem.name)
          bindString(3, GozioLandmarkPoiItem.shortName)
          bindString(4, GozioLandmarkPoiItem.description)
          bindLong(5, GozioLandmarkPoiItem.parentId?.let { GozioLandmarkPoiItemAdapter.parentIdAdapter.encode(it) })
          bindString(6, GozioLandmarkPoiItem.hours?.let { GozioLandmarkPoiItemAdapter.hoursAdapter.encode(it) as String })
          bindString(7, GozioLandmarkPoiItem.mapLocation?.let { GozioLandmarkPoiItemAdapter.mapLocationAdapter.encode(it) as String })
          bindString(8, GozioLandmarkPoiItemAdapter.mediaAdapter.encode(GozioLandmarkPoiItem.media) as String)
        }
    notifyQueries(-1215543297) { emit ->
      emit("GozioLandmarkPoiItem")
    }
  }

  /**
   * Listeners are keyed by table name, not by id, so a write to any row of the table notifies this
   * query.
   */
  private inner class SelectGozioLandmarkByIdQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("GozioLandmarkPoiItem", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("GozioLandmarkPoiItem", listener = listener)
    }

    /**
     * The id is re-encoded and bound on every execution, and the caller's mapper receives the
     * cursor for the matching rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1980156530, """
    |SELECT GozioLandmarkPoiItem.id, GozioLandmarkPoiItem.type, GozioLandmarkPoiItem.name, GozioLandmarkPoiItem.shortName, GozioLandmarkPoiItem.description, GozioLandmarkPoiItem.parentId, GozioLandmarkPoiItem.hours, GozioLandmarkPoiItem.mapLocation, GozioLandmarkPoiItem.media
    |FROM GozioLandmarkPoiItem
    |WHERE id=?
    """.trimMargin(), mapper, 1) {
      bindLong(0, GozioLandmarkPoiItemAdapter.idAdapter.encode(id))
    }

    /**
     * Identifies the query by its source file and label.
     */
    override fun toString(): String = "GozioLandmarkPoiItem.sq:selectGozioLandmarkById"
  }
}
