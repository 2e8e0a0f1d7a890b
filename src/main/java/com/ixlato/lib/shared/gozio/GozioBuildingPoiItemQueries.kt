/*
 * Reads and writes building points of interest in the GozioBuildingPoiItem table through a
 * SqlDriver, turning each 23-column row into typed Kotlin values and back. Every read builds a
 * Query whose row mapper decodes columns by position, using the adapters held in
 * GozioBuildingPoiItem.Adapter, and passes the results to a caller mapper or to the
 * GozioBuildingPoiItem constructor. Both inserts encode the same 23 values through those adapters,
 * run INSERT OR REPLACE, and then notify every listener registered on the table name so that live
 * queries re-run. The column order in each SELECT, the cursor indices and the bind indices must
 * stay aligned across all methods.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi

/**
 * Extends TransacterImpl, so every method shares the inherited driver and notifyQueries. The
 * adapter supplies encode and decode for each column whose Kotlin type is not a plain string, long
 * or boolean, and one instance serves all reads and writes.
 */
class GozioBuildingPoiItemQueries(
  driver: SqlDriver,
  private val GozioBuildingPoiItemAdapter: GozioBuildingPoiItem.Adapter,
) : TransacterImpl(driver) {
  /**
   * Convenience form that rebuilds a full GozioBuildingPoiItem from each row. It passes the 23
   * decoded values to the constructor in the same order the generic overload delivers them.
   */
  public fun selectAllGozioBuildingPois(): Query<GozioBuildingPoiItem> =
      selectAllGozioBuildingPois { id, type, name, shortName, description, searchable, visible, tags,
      categories, actions, defaultDestinationPlaceId, departmentIds, destinationGeo, displayGeo,
      displayAddress, formattedDisplayAddress, hours, mapDefaultFloorId, mapEnabled, mapFloors,
      mapLocation, media, parentId ->
    GozioBuildingPoiItem(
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
      defaultDestinationPlaceId,
      departmentIds,
      destinationGeo,
      displayGeo,
      displayAddress,
      formattedDisplayAddress,
      hours,
      mapDefaultFloorId,
      mapEnabled,
      mapFloors,
      mapLocation,
      media,
      parentId
    )
  }

  /**
   * Returns a Query over every row with no filter, and the cursor mapper runs once per row when
   * the query is executed, so an empty table yields no rows. Column indices 0 to 22 follow the
   * SELECT list. Non-null columns are read with !!, so a NULL stored in, for example, column 1
   * (type) throws NullPointerException. For shortName, defaultDestinationPlaceId, destinationGeo,
   * mapDefaultFloorId and mapLocation, a NULL stays null without calling the adapter. The table
   * name in the array is the key this query listens on.
   */
  public fun <T : Any> selectAllGozioBuildingPois(mapper: (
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
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayGeo: GozioPoi.DisplayGeo,
    displayAddress: GozioPoi.DisplayAddress,
    formattedDisplayAddress: String,
    hours: GozioPoi.Hours,
    mapDefaultFloorId: Int?,
    mapEnabled: Boolean,
    mapFloors: List<GozioBuildingPoi.MapFloor>,
    mapLocation: GozioBuildingPoi.MapLocation?,
    media: List<GozioPoi.Media>,
    parentId: Int,
  ) -> T): Query<T> = Query(-178268308, arrayOf("GozioBuildingPoiItem"), driver,
      "GozioBuildingPoiItem.sq", "selectAllGozioBuildingPois", """
  |SELECT GozioBuildingPoiItem.id, GozioBuildingPoiItem.type, GozioBuildingPoiItem.name, GozioBuildingPoiItem.shortName, GozioBuildingPoiItem.description, GozioBuildingPoiItem.searchable, GozioBuildingPoiItem.visible, GozioBuildingPoiItem.tags, GozioBuildingPoiItem.categories, GozioBuildingPoiItem.actions, GozioBuildingPoiItem.defaultDestinationPlaceId, GozioBuildingPoiItem.departmentIds, GozioBuildingPoiItem.destinationGeo, GozioBuildingPoiItem.displayGeo, GozioBuildingPoiItem.displayAddress, GozioBuildingPoiItem.formattedDisplayAddress, GozioBuildingPoiItem.hours, GozioBuildingPoiItem.mapDefaultFloorId, GozioBuildingPoiItem.mapEnabled, GozioBuildingPoiItem.mapFloors, GozioBuildingPoiItem.mapLocation, GozioBuildingPoiItem.media, GozioBuildingPoiItem.parentId
  |FROM GozioBuildingPoiItem
  """.trimMargin()) { cursor ->
    mapper(
      GozioBuildingPoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioBuildingPoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioBuildingPoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioBuildingPoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioBuildingPoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioBuildingPoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      cursor.getLong(10)?.let {  GozioBuildingPoiItemAdapter.defaultDestinationPlaceIdAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { GozioBuildingPoiItemAdapter.destinationGeoAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.displayGeoAdapter.decode(cursor.getString(13)!!),
      GozioBuildingPoiItemAdapter.displayAddressAdapter.decode(cursor.getString(14)!!),
      cursor.getString(15)!!,
      GozioBuildingPoiItemAdapter.hoursAdapter.decode(cursor.getString(16)!!),
      cursor.getLong(17)?.let {  GozioBuildingPoiItemAdapter.mapDefaultFloorIdAdapter.decode(it) },
      cursor.getBoolean(18)!!,
      GozioBuildingPoiItemAdapter.mapFloorsAdapter.decode(cursor.getString(19)!!),
      cursor.getString(20)?.let { GozioBuildingPoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.mediaAdapter.decode(cursor.getString(21)!!),
      GozioBuildingPoiItemAdapter.parentIdAdapter.decode(cursor.getLong(22)!!)
    )
  }

  /**
   * Decodes rows exactly as the unfiltered select does, but wraps them in
   * SelectGozioBuildingByIdQuery, which binds id into WHERE id=? on each execution. An id with no
   * stored row yields zero rows rather than an error.
   */
  public fun <T : Any> selectGozioBuildingById(id: Int, mapper: (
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
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayGeo: GozioPoi.DisplayGeo,
    displayAddress: GozioPoi.DisplayAddress,
    formattedDisplayAddress: String,
    hours: GozioPoi.Hours,
    mapDefaultFloorId: Int?,
    mapEnabled: Boolean,
    mapFloors: List<GozioBuildingPoi.MapFloor>,
    mapLocation: GozioBuildingPoi.MapLocation?,
    media: List<GozioPoi.Media>,
    parentId: Int,
  ) -> T): Query<T> = SelectGozioBuildingByIdQuery(id) { cursor ->
    mapper(
      GozioBuildingPoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioBuildingPoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioBuildingPoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioBuildingPoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioBuildingPoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioBuildingPoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      cursor.getLong(10)?.let {  GozioBuildingPoiItemAdapter.defaultDestinationPlaceIdAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { GozioBuildingPoiItemAdapter.destinationGeoAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.displayGeoAdapter.decode(cursor.getString(13)!!),
      GozioBuildingPoiItemAdapter.displayAddressAdapter.decode(cursor.getString(14)!!),
      cursor.getString(15)!!,
      GozioBuildingPoiItemAdapter.hoursAdapter.decode(cursor.getString(16)!!),
      cursor.getLong(17)?.let {  GozioBuildingPoiItemAdapter.mapDefaultFloorIdAdapter.decode(it) },
      cursor.getBoolean(18)!!,
      GozioBuildingPoiItemAdapter.mapFloorsAdapter.decode(cursor.getString(19)!!),
      cursor.getString(20)?.let { GozioBuildingPoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.mediaAdapter.decode(cursor.getString(21)!!),
      GozioBuildingPoiItemAdapter.parentIdAdapter.decode(cursor.getLong(22)!!)
    )
  }

  /**
   * The lambda names its first parameter id_ so it does not shadow the function's id argument. The
   * row's own id is what reaches the constructor.
   */
  public fun selectGozioBuildingById(id: Int): Query<GozioBuildingPoiItem> =
      selectGozioBuildingById(id) { id_, type, name, shortName, description, searchable, visible,
      tags, categories, actions, defaultDestinationPlaceId, departmentIds, destinationGeo,
      displayGeo, displayAddress, formattedDisplayAddress, hours, mapDefaultFloorId, mapEnabled,
      mapFloors, mapLocation, media, parentId ->
    GozioBuildingPoiItem(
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
      defaultDestinationPlaceId,
      departmentIds,
      destinationGeo,
      displayGeo,
      displayAddress,
      formattedDisplayAddress,
      hours,
      mapDefaultFloorId,
      mapEnabled,
      mapFloors,
      mapLocation,
      media,
      parentId
    )
  }

  /**
   * Finds rows by their stored mapLocation rather than by id. Null is a valid argument and selects
   * rows whose mapLocation column is NULL; SelectGozioBuildingByMapSiteIdQuery handles that case.
   */
  public fun <T : Any> selectGozioBuildingByMapSiteId(mapLocation: GozioBuildingPoi.MapLocation?,
      mapper: (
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
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayGeo: GozioPoi.DisplayGeo,
    displayAddress: GozioPoi.DisplayAddress,
    formattedDisplayAddress: String,
    hours: GozioPoi.Hours,
    mapDefaultFloorId: Int?,
    mapEnabled: Boolean,
    mapFloors: List<GozioBuildingPoi.MapFloor>,
    mapLocation: GozioBuildingPoi.MapLocation?,
    media: List<GozioPoi.Media>,
    parentId: Int,
  ) -> T): Query<T> = SelectGozioBuildingByMapSiteIdQuery(mapLocation) { cursor ->
    mapper(
      GozioBuildingPoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioBuildingPoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioBuildingPoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioBuildingPoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioBuildingPoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioBuildingPoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      cursor.getLong(10)?.let {  GozioBuildingPoiItemAdapter.defaultDestinationPlaceIdAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(11)!!),
      cursor.getString(12)?.let { GozioBuildingPoiItemAdapter.destinationGeoAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.displayGeoAdapter.decode(cursor.getString(13)!!),
      GozioBuildingPoiItemAdapter.displayAddressAdapter.decode(cursor.getString(14)!!),
      cursor.getString(15)!!,
      GozioBuildingPoiItemAdapter.hoursAdapter.decode(cursor.getString(16)!!),
      cursor.getLong(17)?.let {  GozioBuildingPoiItemAdapter.mapDefaultFloorIdAdapter.decode(it) },
      cursor.getBoolean(18)!!,
      GozioBuildingPoiItemAdapter.mapFloorsAdapter.decode(cursor.getString(19)!!),
      cursor.getString(20)?.let { GozioBuildingPoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioBuildingPoiItemAdapter.mediaAdapter.decode(cursor.getString(21)!!),
      GozioBuildingPoiItemAdapter.parentIdAdapter.decode(cursor.getLong(22)!!)
    )
  }

  /**
   * Uses mapLocation_ for the row value to avoid shadowing the argument, and passes the row value,
   * not the argument, to the constructor.
   */
  public fun selectGozioBuildingByMapSiteId(mapLocation: GozioBuildingPoi.MapLocation?):
      Query<GozioBuildingPoiItem> = selectGozioBuildingByMapSiteId(mapLocation) { id, type, name,
      shortName, description, searchable, visible, tags, categories, actions,
      defaultDestinationPlaceId, departmentIds, destinationGeo, displayGeo, displayAddress,
      formattedDisplayAddress, hours, mapDefaultFloorId, mapEnabled, mapFloors, mapLocation_, media,
      parentId ->
    GozioBuildingPoiItem(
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
      defaultDestinationPlaceId,
      departmentIds,
      destinationGeo,
      displayGeo,
      displayAddress,
      formattedDisplayAddress,
      hours,
      mapDefaultFloorId,
      mapEnabled,
      mapFloors,
      mapLocation_,
      media,
      parentId
    )
  }

  /**
   * Writes one row from loose values. A null id, shortName, defaultDestinationPlaceId,
   * destinationGeo, mapDefaultFloorId or mapLocation is bound as SQL NULL instead of going through
   * an adapter.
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
    defaultDestinationPlaceId: Int?,
    departmentIds: List<String>,
    destinationGeo: GozioPoi.DestinationGeo?,
    displayGeo: GozioPoi.DisplayGeo,
    displayAddress: GozioPoi.DisplayAddress,
    formattedDisplayAddress: String,
    hours: GozioPoi.Hours,
    mapDefaultFloorId: Int?,
    mapEnabled: Boolean,
    mapFloors: List<GozioBuildingPoi.MapFloor>,
    mapLocation: GozioBuildingPoi.MapLocation?,
    media: List<GozioPoi.Media>,
    parentId: Int,
  ) {
    // With INSERT OR REPLACE, a row that conflicts with an existing row on a uniqueness constraint
    // replaces that row instead of making the insert fail. The trailing 23 is the parameter count
    // and must match the number of placeholders.
    driver.execute(-918062172, """
        |INSERT OR REPLACE INTO GozioBuildingPoiItem(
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
        |defaultDestinationPlaceId,
        |departmentIds,
        |destinationGeo,
        |displayGeo,
        |displayAddress,
        |formattedDisplayAddress,
        |hours,
        |mapDefaultFloorId,
        |mapEnabled,
        |mapFloors,
        |mapLocation,
        |media,
        |parentId
        |)
        |VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 23) {
          // Bind indices are zero-based and follow the column list, so index 0 is id and 22 is
          // parentId. Shifting one index would write values into the wrong columns.
          bindLong(0, id?.let { GozioBuildingPoiItemAdapter.idAdapter.encode(it) })
          bindString(1, type)
          bindString(2, name)
          bindString(3, shortName)
          bindString(4, description)
          // searchable and visible share the Discoverability type, but each has its own adapter,
          // and both are stored as text.
          bindString(5, GozioBuildingPoiItemAdapter.searchableAdapter.encode(searchable))
          bindString(6, GozioBuildingPoiItemAdapter.visibleAdapter.encode(visible))
          // Each list is encoded by its adapter into a single string, so the column holds one text
          // value per list.
          bindString(7, GozioBuildingPoiItemAdapter.tagsAdapter.encode(tags))
          bindString(8, GozioBuildingPoiItemAdapter.categoriesAdapter.encode(categories))
          bindString(9, GozioBuildingPoiItemAdapter.actionsAdapter.encode(actions))
          // Only a non-null value is passed through its adapter; null binds NULL, which the reader
          // turns back into null through getLong(10)?.let.
          bindLong(10, defaultDestinationPlaceId?.let {  GozioBuildingPoiItemAdapter.defaultDestinationPlaceIdAdapter.encode(it) })
          bindString(11, GozioBuildingPoiItemAdapter.departmentIdsAdapter.encode(departmentIds))
          // A null destinationGeo is stored as NULL; otherwise it is stored as adapter-encoded
          // text.
          bindString(12, destinationGeo?.let { GozioBuildingPoiItemAdapter.destinationGeoAdapter.encode(it) })
          bindString(13, GozioBuildingPoiItemAdapter.displayGeoAdapter.encode(displayGeo))
          bindString(14, GozioBuildingPoiItemAdapter.displayAddressAdapter.encode(displayAddress))
          bindString(15, formattedDisplayAddress)
          bindString(16, GozioBuildingPoiItemAdapter.hoursAdapter.encode(hours))
          bindLong(17, mapDefaultFloorId?.let {  GozioBuildingPoiItemAdapter.mapDefaultFloorIdAdapter.encode(it) })
          // mapEnabled is bound directly with no adapter, matching getBoolean(18) on read.
          bindBoolean(18, mapEnabled)
          bindString(19, GozioBuildingPoiItemAdapter.mapFloorsAdapter.encode(mapFloors))
          // The encoded text stored here is what the map-site lookup compares against, so changing
          // mapLocationAdapter.encode changes which rows that lookup finds for existing data.
          bindString(20, mapLocation?.let { GozioBuildingPoiItemAdapter.mapLocationAdapter.encode(it) })
          bindString(21, GozioBuildingPoiItemAdapter.mediaAdapter.encode(media))
          // parentId is required and always passes through parentIdAdapter.
          bindLong(22, GozioBuildingPoiItemAdapter.parentIdAdapter.encode(parentId))
        }
    // Runs after the write so that queries listening on this table re-execute; the identifier is
    // the same one given to execute. Without it, live queries would keep showing the old rows.
    notifyQueries(-918062172) { emit ->
      emit("GozioBuildingPoiItem")
    }
  }

  /**
   * Performs the same insert as insertGozioPlace but takes a complete item, whose id is non-null,
   * so id always goes through idAdapter. The parameter shares its name with the class; inside the
   * body the name refers to the argument.
   */
  public fun insertGozioPlaceObject(GozioBuildingPoiItem: GozioBuildingPoiItem) {
    // Uses the same column list and OR REPLACE behaviour. Only the placeholder spacing differs,
    // and a separate identifier keeps the two statements distinct for the driver.
    driver.execute(-2040348669, """
        |INSERT OR REPLACE INTO GozioBuildingPoiItem(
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
        |defaultDestinationPlaceId,
        |departmentIds,
        |destinationGeo,
        |displayGeo,
        |displayAddress,
        |formattedDisplayAddress,
        |hours,
        |mapDefaultFloorId,
        |mapEnabled,
        |mapFloors,
        |mapLocation,
        |media,
        |parentId
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 23) {
          // Each field comes from the passed item in the same index order that insertGozioPlace
          // binds, so both methods store identical rows for identical values.
          bindLong(0, GozioBuildingPoiItemAdapter.idAdapter.encode(GozioBuildingPoiItem.id))
          bindString(1, GozioBuildingPoiItem.type)
          bindString(2, GozioBuildingPoiItem.name)
          bindString(3, GozioBuildingPoiItem.shortName)
          bindString(4, GozioBuildingPoiItem.description)
          bindString(5, GozioBuildingPoiItemAdapter.searchableAdapter.encode(GozioBuildingPoiItem.searchable))
          bindString(6, GozioBuildingPoiItemAdapter.visibleAdapter.encode(GozioBuildingPoiItem.visible))
          bindString(7, GozioBuildingPoiItemAdapter.tagsAdapter.encode(GozioBuildingPoiItem.tags))
          bindString(8, GozioBuildingPoiItemAdapter.categoriesAdapter.encode(GozioBuildingPoiItem.categories))
          bindString(9, GozioBuildingPoiItemAdapter.actionsAdapter.encode(GozioBuildingPoiItem.actions))
          // Nullable fields use ?.let here too, so the stored NULLs read back as null.
          bindLong(10, GozioBuildingPoiItem.defaultDestinationPlaceId?.let {  GozioBuildingPoiItemAdapter.defaultDestinationPlaceIdAdapter.encode(it) })
          bindString(11, GozioBuildingPoiItemAdapter.departmentIdsAdapter.encode(GozioBuildingPoiItem.departmentIds))
          bindString(12, GozioBuildingPoiItem.destinationGeo?.let { GozioBuildingPoiItemAdapter.destinationGeoAdapter.encode(it) })
          bindString(13, GozioBuildingPoiItemAdapter.displayGeoAdapter.encode(GozioBuildingPoiItem.displayGeo))
          bindString(14, GozioBuildingPoiItemAdapter.displayAddressAdapter.encode(GozioBuildingPoiItem.displayAddress))
          bindString(15, GozioBuildingPoiItem.formattedDisplayAddress)
          bindString(16, GozioBuildingPoiItemAdapter.hoursAdapter.encode(GozioBuildingPoiItem.hours))
          bindLong(17, GozioBuildingPoiItem.mapDefaultFloorId?.let {  GozioBuildingPoiItemAdapter.mapDefaultFloorIdAdapter.encode(it) })
          // Bound without an adapter, like the loose-value insert.
          bindBoolean(18, GozioBuildingPoiItem.mapEnabled)
          bindString(19, GozioBuildingPoiItemAdapter.mapFloorsAdapter.encode(GozioBuildingPoiItem.mapFloors))
          bindString(20, GozioBuildingPoiItem.mapLocation?.let { GozioBuildingPoiItemAdapter.mapLocationAdapter.encode(it) })
          bindString(21, GozioBuildingPoiItemAdapter.mediaAdapter.encode(GozioBuildingPoiItem.media))
          bindLong(22, GozioBuildingPoiItemAdapter.parentIdAdapter.encode(GozioBuildingPoiItem.parentId))
        }
    // Notifies listeners on the table name after the write, just as insertGozioPlace does, so
    // every select registered on GozioBuildingPoiItem sees the new row on re-execution.
    notifyQueries(-2040348669) { emit ->
      emit("GozioBuildingPoiItem")
    }
  }

  /**
   * Keeps the id so the query can re-run with the same argument whenever a listener reports a
   * change. The mapper is the row decoder built in selectGozioBuildingById, and Query applies it
   * to each row.
   */
  private inner class SelectGozioBuildingByIdQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the table name that both inserts emit, so any insert signals this query to
     * re-run.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("GozioBuildingPoiItem", listener = listener)
    }

    /**
     * Notifications stop only when the listener passed here is the same one that was added.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("GozioBuildingPoiItem", listener = listener)
    }

    /**
     * Runs on every execution and binds the current id. The fixed identifier is possible because
     * the SQL text never changes.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1060173946, """
    |SELECT GozioBuildingPoiItem.id, GozioBuildingPoiItem.type, GozioBuildingPoiItem.name, GozioBuildingPoiItem.shortName, GozioBuildingPoiItem.description, GozioBuildingPoiItem.searchable, GozioBuildingPoiItem.visible, GozioBuildingPoiItem.tags, GozioBuildingPoiItem.categories, GozioBuildingPoiItem.actions, GozioBuildingPoiItem.defaultDestinationPlaceId, GozioBuildingPoiItem.departmentIds, GozioBuildingPoiItem.destinationGeo, GozioBuildingPoiItem.displayGeo, GozioBuildingPoiItem.displayAddress, GozioBuildingPoiItem.formattedDisplayAddress, GozioBuildingPoiItem.hours, GozioBuildingPoiItem.mapDefaultFloorId, GozioBuildingPoiItem.mapEnabled, GozioBuildingPoiItem.mapFloors, GozioBuildingPoiItem.mapLocation, GozioBuildingPoiItem.media, GozioBuildingPoiItem.parentId
    |FROM GozioBuildingPoiItem
    |WHERE id=?
    """.trimMargin(), mapper, 1) {
      // The id goes through idAdapter just as on insert, so the bound value has the same form as
      // the stored one.
      bindLong(0, GozioBuildingPoiItemAdapter.idAdapter.encode(id))
    }

    /**
     * Returns a fixed label naming the source file and the query.
     */
    override fun toString(): String = "GozioBuildingPoiItem.sq:selectGozioBuildingById"
  }

  /**
   * Holds the possibly null mapLocation, which decides both the SQL text and the bound value on
   * each execution.
   */
  private inner class SelectGozioBuildingByMapSiteIdQuery<out T : Any>(
    public val mapLocation: GozioBuildingPoi.MapLocation?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the same table name as the id query, so inserts refresh both kinds of lookup.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("GozioBuildingPoiItem", listener = listener)
    }

    /**
     * Removes a listener added through addListener so that it stops receiving table notifications.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("GozioBuildingPoiItem", listener = listener)
    }

    /**
     * In SQL, = never matches NULL, so a null argument switches the clause to IS. A null argument
     * gives WHERE mapLocation IS ? with NULL bound, matching rows without a map location; any
     * other value gives WHERE mapLocation=?. Because the text varies, null is passed as the
     * identifier, so no single prepared statement is reused for both forms.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
        |SELECT GozioBuildingPoiItem.id, GozioBuildingPoiItem.type, GozioBuildingPoiItem.name, GozioBuildingPoiItem.shortName, GozioBuildingPoiItem.description, GozioBuildingPoiItem.searchable, GozioBuildingPoiItem.visible, GozioBuildingPoiItem.tags, GozioBuildingPoiItem.categories, GozioBuildingPoiItem.actions, GozioBuildingPoiItem.defaultDestinationPlaceId, GozioBuildingPoiItem.departmentIds, GozioBuildingPoiItem.destinationGeo, GozioBuildingPoiItem.displayGeo, GozioBuildingPoiItem.displayAddress, GozioBuildingPoiItem.formattedDisplayAddress, GozioBuildingPoiItem.hours, GozioBuildingPoiItem.mapDefaultFloorId, GozioBuildingPoiItem.mapEnabled, GozioBuildingPoiItem.mapFloors, GozioBuildingPoiItem.mapLocation, GozioBuildingPoiItem.media, GozioBuildingPoiItem.parentId
        |FROM GozioBuildingPoiItem
        |WHERE mapLocation${if (mapLocation == null) " IS " else "="}?
        """.trimMargin(), mapper, 1) {
      // Binds the adapter-encoded string, or NULL. Matching compares exact text, so two
      // MapLocation values that encode to different strings never match each other.
      bindString(0, mapLocation?.let { GozioBuildingPoiItemAdapter.mapLocationAdapter.encode(it) })
    }

    /**
     * Returns a fixed label naming the source file and this lookup.
     */
    override fun toString(): String = "GozioBuildingPoiItem.sq:selectGozioBuildingByMapSiteId"
  }
}
