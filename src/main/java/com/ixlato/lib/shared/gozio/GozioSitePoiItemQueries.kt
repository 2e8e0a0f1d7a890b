/*
 * Stores and reads site points of interest in the SQLite table GozioSitePoiItem through
 * SQLDelight. The constructor's adapter turns lists, enums and nested address, geo and hours
 * objects into strings or longs on write, and turns them back on read. Both SELECTs and both
 * INSERTs share one column order, 0 through 25, so every cursor index and bind index must follow
 * the SQL column lists. Reads return lazy Query objects that listen on the table name. The two
 * writes use INSERT OR REPLACE and then emit that same table name, which makes any live query on
 * it re-run.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi

/**
 * The driver goes to TransacterImpl, which gives the class its driver property and notifyQueries.
 * GozioSitePoiItemAdapter holds one encoder and decoder per non-plain column, and it must be the
 * same instance style for reads and writes, or stored text will not decode.
 */
class GozioSitePoiItemQueries(
  driver: SqlDriver,
  private val GozioSitePoiItemAdapter: GozioSitePoiItem.Adapter
) : TransacterImpl(driver) {
  /**
   * Returns a Query over every row; the SQL has no ORDER BY, so row order is whatever SQLite
   * yields. Each row is decoded column by column and passed to mapper. Columns read with !! are
   * required: a NULL there throws NullPointerException during mapping. Columns 3, 11, 13, 17 and
   * 20 are nullable. For columns 11, 13, 17 and 20, let skips the adapter on NULL. For example, a
   * row with NULL geofence at index 17 yields geofence = null, while a NULL
   * formattedDisplayAddress at index 16 throws.
   */
  public fun <T : Any> selectAllGozioSitePois(mapper: (
    id: Int,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    searchable: GozioPoi.Discoverability,
    visible: GozioPoi.Discoverability,
    tags: List<String>,
    categories: List<String>,
    actions: List<GozioPoi.ActionLink>,
    buildingPlaceIds: List<Int>,
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayAddress: GozioPoi.DisplayAddress,
    displayGeo: GozioPoi.DisplayGeo,
    formattedDisplayAddress: String,
    geofence: GozioSitePoi.Geofence?,
    hours: GozioPoi.Hours,
    mapEnabled: Boolean,
    mapLocation: GozioSitePoi.MapLocation?,
    media: List<GozioPoi.Media>,
    navigationEnabled: Boolean,
    outdoorNavigationEnabled: Boolean,
    parkingPlaceIds: List<Int>,
    parkingType: GozioPoi.ParkingType
  ) -> T): Query<T> = Query(1910328908, arrayOf("GozioSitePoiItem"), driver, "GozioSitePoiItem.sq",
      "selectAllGozioSitePois", """
  |SELECT GozioSitePoiItem.id, GozioSitePoiItem.type, GozioSitePoiItem.name, GozioSitePoiItem.shortName, GozioSitePoiItem.description, GozioSitePoiItem.searchable, GozioSitePoiItem.visible, GozioSitePoiItem.tags, GozioSitePoiItem.categories, GozioSitePoiItem.actions, GozioSitePoiItem.buildingPlaceIds, GozioSitePoiItem.defaultDestinationPlaceId, GozioSitePoiItem.departmentIds, GozioSitePoiItem.destinationGeo, GozioSitePoiItem.displayAddress, GozioSitePoiItem.displayGeo, GozioSitePoiItem.formattedDisplayAddress, GozioSitePoiItem.geofence, GozioSitePoiItem.hours, GozioSitePoiItem.mapEnabled, GozioSitePoiItem.mapLocation, GozioSitePoiItem.media, GozioSitePoiItem.navigationEnabled, GozioSitePoiItem.outdoorNavigationEnabled, GozioSitePoiItem.parkingPlaceIds, GozioSitePoiItem.parkingType
  |FROM GozioSitePoiItem
  """.trimMargin()) { cursor ->
    mapper(
      GozioSitePoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioSitePoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioSitePoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioSitePoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioSitePoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioSitePoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      GozioSitePoiItemAdapter.buildingPlaceIdsAdapter.decode(cursor.getString(10)!!),
      cursor.getLong(11)?.let { GozioSitePoiItemAdapter.defaultDestinationPlaceIdAdapter.decode(it) },
      GozioSitePoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(12)!!),
      cursor.getString(13)?.let { GozioSitePoiItemAdapter.destinationGeoAdapter.decode(it) },
      GozioSitePoiItemAdapter.displayAddressAdapter.decode(cursor.getString(14)!!),
      GozioSitePoiItemAdapter.displayGeoAdapter.decode(cursor.getString(15)!!),
      cursor.getString(16)!!,
      cursor.getString(17)?.let { GozioSitePoiItemAdapter.geofenceAdapter.decode(it) },
      GozioSitePoiItemAdapter.hoursAdapter.decode(cursor.getString(18)!!),
      cursor.getBoolean(19)!!,
      cursor.getString(20)?.let { GozioSitePoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioSitePoiItemAdapter.mediaAdapter.decode(cursor.getString(21)!!),
      cursor.getBoolean(22)!!,
      cursor.getBoolean(23)!!,
      GozioSitePoiItemAdapter.parkingPlaceIdsAdapter.decode(cursor.getString(24)!!),
      GozioSitePoiItemAdapter.parkingTypeAdapter.decode(cursor.getString(25)!!)
    )
  }

  /**
   * Fixes the mapper to the GozioSitePoiItem constructor. The lambda's parameters are listed in
   * the same order as the constructor arguments, so reordering one side silently swaps same-typed
   * fields such as the two Discoverability values.
   */
  public fun selectAllGozioSitePois(): Query<GozioSitePoiItem> = selectAllGozioSitePois { id, type,
      name, shortName, description, searchable, visible, tags, categories, actions,
      buildingPlaceIds, defaultDestinationPlaceId, departmentIds, destinationGeo, displayAddress,
      displayGeo, formattedDisplayAddress, geofence, hours, mapEnabled, mapLocation, media,
      navigationEnabled, outdoorNavigationEnabled, parkingPlaceIds, parkingType ->
    GozioSitePoiItem(
      id,
      type,
      name,
      shortName,
      description,
      searchable,
      visible,
      tags,
      categories,
      actions,
      buildingPlaceIds,
      defaultDestinationPlaceId,
      departmentIds,
      destinationGeo,
      displayAddress,
      displayGeo,
      formattedDisplayAddress,
      geofence,
      hours,
      mapEnabled,
      mapLocation,
      media,
      navigationEnabled,
      outdoorNavigationEnabled,
      parkingPlaceIds,
      parkingType
    )
  }

  /**
   * Same decoding as selectAllGozioSitePois, but SelectGozioSiteByIdQuery adds a WHERE id=? filter
   * and binds id on each execution. When no row matches, the result is empty. With SQLDelight's
   * executeAsOne that throws, while executeAsOneOrNull returns null.
   */
  public fun <T : Any> selectGozioSiteById(id: Int, mapper: (
    id: Int,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    searchable: GozioPoi.Discoverability,
    visible: GozioPoi.Discoverability,
    tags: List<String>,
    categories: List<String>,
    actions: List<GozioPoi.ActionLink>,
    buildingPlaceIds: List<Int>,
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayAddress: GozioPoi.DisplayAddress,
    displayGeo: GozioPoi.DisplayGeo,
    formattedDisplayAddress: String,
    geofence: GozioSitePoi.Geofence?,
    hours: GozioPoi.Hours,
    mapEnabled: Boolean,
    mapLocation: GozioSitePoi.MapLocation?,
    media: List<GozioPoi.Media>,
    navigationEnabled: Boolean,
    outdoorNavigationEnabled: Boolean,
    parkingPlaceIds: List<Int>,
    parkingType: GozioPoi.ParkingType
  ) -> T): Query<T> = SelectGozioSiteByIdQuery(id) { cursor ->
    mapper(
      GozioSitePoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioSitePoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioSitePoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioSitePoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioSitePoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioSitePoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      GozioSitePoiItemAdapter.buildingPlaceIdsAdapter.decode(cursor.getString(10)!!),
      cursor.getLong(11)?.let { GozioSitePoiItemAdapter.defaultDestinationPlaceIdAdapter.decode(it)
          },
      GozioSitePoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(12)!!),
      cursor.getString(13)?.let { GozioSitePoiItemAdapter.destinationGeoAdapter.decode(it) },
      GozioSitePoiItemAdapter.displayAddressAdapter.decode(cursor.getString(14)!!),
      GozioSitePoiItemAdapter.displayGeoAdapter.decode(cursor.getString(15)!!),
      cursor.getString(16)!!,
      cursor.getString(17)?.let { GozioSitePoiItemAdapter.geofenceAdapter.decode(it) },
      GozioSitePoiItemAdapter.hoursAdapter.decode(cursor.getString(18)!!),
      cursor.getBoolean(19)!!,
      cursor.getString(20)?.let { GozioSitePoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioSitePoiItemAdapter.mediaAdapter.decode(cursor.getString(21)!!),
      cursor.getBoolean(22)!!,
      cursor.getBoolean(23)!!,
      GozioSitePoiItemAdapter.parkingPlaceIdsAdapter.decode(cursor.getString(24)!!),
      GozioSitePoiItemAdapter.parkingTypeAdapter.decode(cursor.getString(25)!!)
    )
  }

  /**
   * The lambda names its first parameter id_ so that it does not shadow the function's id
   * argument. The row's decoded id, not the argument, is what goes into the constructed item.
   */
  public fun selectGozioSiteById(id: Int): Query<GozioSitePoiItem> = selectGozioSiteById(id) { id_,
      type, name, shortName, description, searchable, visible, tags, categories, actions,
      buildingPlaceIds, defaultDestinationPlaceId, departmentIds, destinationGeo, displayAddress,
      displayGeo, formattedDisplayAddress, geofence, hours, mapEnabled, mapLocation, media,
      navigationEnabled, outdoorNavigationEnabled, parkingPlaceIds, parkingType ->
    GozioSitePoiItem(
      id_,
      type,
      name,
      shortName,
      description,
      searchable,
      visible,
      tags,
      categories,
      actions,
      buildingPlaceIds,
      defaultDestinationPlaceId,
      departmentIds,
      destinationGeo,
      displayAddress,
      displayGeo,
      formattedDisplayAddress,
      geofence,
      hours,
      mapEnabled,
      mapLocation,
      media,
      navigationEnabled,
      outdoorNavigationEnabled,
      parkingPlaceIds,
      parkingType
    )
  }

  /**
   * Writes one row from loose values. INSERT OR REPLACE means a row clashing on a unique
   * constraint is deleted and replaced whole, not merged: omitted optional values overwrite stored
   * ones with NULL. A null id binds SQL NULL for the id column without calling idAdapter.
   */
  public fun insertGozioPlace(
    id: Int?,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    searchable: GozioPoi.Discoverability,
    visible: GozioPoi.Discoverability,
    tags: List<String>,
    categories: List<String>,
    actions: List<GozioPoi.ActionLink>,
    buildingPlaceIds: List<Int>,
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayAddress: GozioPoi.DisplayAddress,
    displayGeo: GozioPoi.DisplayGeo,
    formattedDisplayAddress: String,
    geofence: GozioSitePoi.Geofence?,
    hours: GozioPoi.Hours,
    mapEnabled: Boolean,
    mapLocation: GozioSitePoi.MapLocation?,
    media: List<GozioPoi.Media>,
    navigationEnabled: Boolean,
    outdoorNavigationEnabled: Boolean,
    parkingPlaceIds: List<Int>,
    parkingType: GozioPoi.ParkingType
  ) {
    // The trailing 26 is the parameter count and must equal the number of ? placeholders and of
    // bind calls below. Adding a column means changing the column list, VALUES, this count and the
    // binds together.
    driver.execute(-944032335, """
    |INSERT OR REPLACE INTO GozioSitePoiItem(
    |id,
    |type,
    |name,
    |shortName,
    |description,
    |searchable,
    |visible,
    |tags,
    |categories,
    |actions,
    |buildingPlaceIds,
    |defaultDestinationPlaceId,
    |departmentIds,
    |destinationGeo,
    |displayAddress,
    |displayGeo,
    |formattedDisplayAddress,
    |geofence,
    |hours,
    |mapEnabled,
    |mapLocation,
    |media,
    |navigationEnabled,
    |outdoorNavigationEnabled,
    |parkingPlaceIds,
    |parkingType
    |)
    |VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
    """.trimMargin(), 26) {
      // Bind indexes are zero-based and follow the column list. Index 0 is id, and index 25 is
      // parkingType, the 26th placeholder.
      bindLong(0, id?.let { GozioSitePoiItemAdapter.idAdapter.encode(it) })
      bindString(1, type)
      bindString(2, name)
      // shortName is bound directly; a null value becomes SQL NULL, matching the nullable read of
      // column 3.
      bindString(3, shortName)
      bindString(4, description)
      bindString(5, GozioSitePoiItemAdapter.searchableAdapter.encode(searchable))
      bindString(6, GozioSitePoiItemAdapter.visibleAdapter.encode(visible))
      bindString(7, GozioSitePoiItemAdapter.tagsAdapter.encode(tags))
      bindString(8, GozioSitePoiItemAdapter.categoriesAdapter.encode(categories))
      bindString(9, GozioSitePoiItemAdapter.actionsAdapter.encode(actions))
      bindString(10, GozioSitePoiItemAdapter.buildingPlaceIdsAdapter.encode(buildingPlaceIds))
      // Nullable fields use let so the adapter runs only on a present value. A null
      // defaultDestinationPlaceId binds NULL at index 11, and reads give it back as null.
      bindLong(11, defaultDestinationPlaceId?.let {
          GozioSitePoiItemAdapter.defaultDestinationPlaceIdAdapter.encode(it) })
      bindString(12, GozioSitePoiItemAdapter.departmentIdsAdapter.encode(departmentIds))
      bindString(13, destinationGeo?.let { GozioSitePoiItemAdapter.destinationGeoAdapter.encode(it)
          })
      bindString(14, GozioSitePoiItemAdapter.displayAddressAdapter.encode(displayAddress))
      bindString(15, GozioSitePoiItemAdapter.displayGeoAdapter.encode(displayGeo))
      // formattedDisplayAddress is stored as given with no adapter, just as it is read back raw
      // from column 16.
      bindString(16, formattedDisplayAddress)
      bindString(17, geofence?.let { GozioSitePoiItemAdapter.geofenceAdapter.encode(it) })
      bindString(18, GozioSitePoiItemAdapter.hoursAdapter.encode(hours))
      // Booleans are bound with bindBoolean and read back with getBoolean. That keeps index 19
      // symmetric, together with indexes 22 and 23.
      bindBoolean(19, mapEnabled)
      bindString(20, mapLocation?.let { GozioSitePoiItemAdapter.mapLocationAdapter.encode(it) })
      bindString(21, GozioSitePoiItemAdapter.mediaAdapter.encode(media))
      bindBoolean(22, navigationEnabled)
      bindBoolean(23, outdoorNavigationEnabled)
      bindString(24, GozioSitePoiItemAdapter.parkingPlaceIdsAdapter.encode(parkingPlaceIds))
      bindString(25, GozioSitePoiItemAdapter.parkingTypeAdapter.encode(parkingType))
    }
    // Runs only after execute returns, so listeners see the new row. Both select queries listen on
    // GozioSitePoiItem, so both re-run. Inside a transaction, TransacterImpl holds this
    // notification until the transaction completes.
    notifyQueries(-944032335) { emit ->
      emit("GozioSitePoiItem")
    }
  }

  /**
   * Same statement shape as insertGozioPlace, taking the values from an existing item. The
   * parameter shares its type's name, so inside the body GozioSitePoiItem refers to the instance.
   */
  public fun insertGozioPlaceObject(GozioSitePoiItem: GozioSitePoiItem) {
    driver.execute(-1722549168, """
        |INSERT OR REPLACE INTO GozioSitePoiItem(
        |id,
        |type,
        |name,
        |shortName,
        |description,
        |searchable,
        |visible,
        |tags,
        |categories,
        |actions,
        |buildingPlaceIds,
        |defaultDestinationPlaceId,
        |departmentIds,
        |destinationGeo,
        |displayAddress,
        |displayGeo,
        |formattedDisplayAddress,
        |geofence,
        |hours,
        |mapEnabled,
        |mapLocation,
        |media,
        |navigationEnabled,
        |outdoorNavigationEnabled,
        |parkingPlaceIds,
        |parkingType
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 26) {
      // Here id is read from the item and always encoded. Unlike insertGozioPlace, this path never
      // binds NULL for id.
      bindLong(0, GozioSitePoiItemAdapter.idAdapter.encode(GozioSitePoiItem.id))
      bindString(1, GozioSitePoiItem.type)
      bindString(2, GozioSitePoiItem.name)
      bindString(3, GozioSitePoiItem.shortName)
      bindString(4, GozioSitePoiItem.description)
      bindString(5, GozioSitePoiItemAdapter.searchableAdapter.encode(GozioSitePoiItem.searchable))
      bindString(6, GozioSitePoiItemAdapter.visibleAdapter.encode(GozioSitePoiItem.visible))
      bindString(7, GozioSitePoiItemAdapter.tagsAdapter.encode(GozioSitePoiItem.tags))
      bindString(8, GozioSitePoiItemAdapter.categoriesAdapter.encode(GozioSitePoiItem.categories))
      bindString(9, GozioSitePoiItemAdapter.actionsAdapter.encode(GozioSitePoiItem.actions))
      bindString(10,
          GozioSitePoiItemAdapter.buildingPlaceIdsAdapter.encode(GozioSitePoiItem.buildingPlaceIds))
      // The item's nullable fields follow the same let pattern as insertGozioPlace. The two write
      // paths therefore store identical text for equal values, and replacing a row through either
      // one reads back the same.
      bindLong(11, GozioSitePoiItem.defaultDestinationPlaceId?.let {
          GozioSitePoiItemAdapter.defaultDestinationPlaceIdAdapter.encode(it) })
      // Lists such as departmentIds are stored as one string produced by their adapter. An empty
      // list is still encoded, not turned into NULL, because the column is read with !!.
      bindString(12, GozioSitePoiItemAdapter.departmentIdsAdapter.encode(GozioSitePoiItem.departmentIds))
      bindString(13, GozioSitePoiItem.destinationGeo?.let {
          GozioSitePoiItemAdapter.destinationGeoAdapter.encode(it) })
      bindString(14,
          GozioSitePoiItemAdapter.displayAddressAdapter.encode(GozioSitePoiItem.displayAddress))
      bindString(15,
          GozioSitePoiItemAdapter.displayGeoAdapter.encode(GozioSitePoiItem.displayGeo))
      bindString(16, GozioSitePoiItem.formattedDisplayAddress)
      bindString(17, GozioSitePoiItem.geofence?.let {
          GozioSitePoiItemAdapter.geofenceAdapter.encode(it) })
      bindString(18, GozioSitePoiItemAdapter.hoursAdapter.encode(GozioSitePoiItem.hours))
      bindBoolean(19, GozioSitePoiItem.mapEnabled)
      bindString(20, GozioSitePoiItem.mapLocation?.let {
          GozioSitePoiItemAdapter.mapLocationAdapter.encode(it) })
      bindString(21, GozioSitePoiItemAdapter.mediaAdapter.encode(GozioSitePoiItem.media))
      bindBoolean(22, GozioSitePoiItem.navigationEnabled)
      bindBoolean(23, GozioSitePoiItem.outdoorNavigationEnabled)
      // parkingPlaceIds and parkingType fill the last two placeholders, indexes 24 and 25. The
      // SELECTs read them back at the same indexes.
      bindString(24, GozioSitePoiItemAdapter.parkingPlaceIdsAdapter.encode(GozioSitePoiItem.parkingPlaceIds))
      bindString(25, GozioSitePoiItemAdapter.parkingTypeAdapter.encode(GozioSitePoiItem.parkingType))
    }
    // Emits the same table name as the other insert. Queries cannot tell which write path changed
    // the table; they simply re-run.
    notifyQueries(-1722549168) { emit ->
      emit("GozioSitePoiItem")
    }
  }

  /**
   * An inner class, so execute can reach the outer driver and GozioSitePoiItemAdapter. It keeps id
   * so every re-execution, including one after a change notification, binds the same value.
   */
  private inner class SelectGozioSiteByIdQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Listens on the table name rather than on the row. Any write to GozioSitePoiItem, even one to
     * another id, notifies this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("GozioSitePoiItem", listener = listener)
    }

    /**
     * Must use the same table key as addListener, or the listener would stay registered on the
     * driver.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("GozioSitePoiItem", listener = listener)
    }

    /**
     * Runs the filtered SELECT each time the Query is executed and hands the cursor to mapper,
     * which performs the per-column decoding built in selectGozioSiteById. The 1 is the bound
     * parameter count for the single ?.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1396617580, """
    |SELECT GozioSitePoiItem.id, GozioSitePoiItem.type, GozioSitePoiItem.name, GozioSitePoiItem.shortName, GozioSitePoiItem.description, GozioSitePoiItem.searchable, GozioSitePoiItem.visible, GozioSitePoiItem.tags, GozioSitePoiItem.categories, GozioSitePoiItem.actions, GozioSitePoiItem.buildingPlaceIds, GozioSitePoiItem.defaultDestinationPlaceId, GozioSitePoiItem.departmentIds, GozioSitePoiItem.destinationGeo, GozioSitePoiItem.displayAddress, GozioSitePoiItem.displayGeo, GozioSitePoiItem.formattedDisplayAddress, GozioSitePoiItem.geofence, GozioSitePoiItem.hours, GozioSitePoiItem.mapEnabled, GozioSitePoiItem.mapLocation, GozioSitePoiItem.media, GozioSitePoiItem.navigationEnabled, GozioSitePoiItem.outdoorNavigationEnabled, GozioSitePoiItem.parkingPlaceIds, GozioSitePoiItem.parkingType
    |FROM GozioSitePoiItem
    |WHERE id=?
    """.trimMargin(), mapper, 1) {
      // The argument is encoded with idAdapter, the same one the inserts use for column 0. That
      // way the compared value has the same form as the stored one.
      bindLong(0, GozioSitePoiItemAdapter.idAdapter.encode(id))
    }

    /**
     * Gives the query a readable name made of the .sq file name and the query label.
     */
    override fun toString(): String = "GozioSitePoiItem.sq:selectGozioSiteById"
  }
}
