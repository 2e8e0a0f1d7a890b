/*
 * Reads and writes rows of the GozioOnsitePoiItem table, turning each row's 19 columns into a
 * GozioOnsitePoiItem or into any type the caller chooses. Column values that are not plain text
 * pass through the adapters held in GozioOnsitePoiItemAdapter. Each decode on read mirrors the
 * encode on write, so the read mappers and the insert binders must keep the same column order and
 * the same adapter per column. Both inserts use INSERT OR REPLACE and then notify listeners of the
 * GozioOnsitePoiItem table, which makes live Query objects from the two selects run again. Reads
 * are lazy: a Query does nothing until it is executed or observed.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi.MapLocation
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi.NavInstruction
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.ActionLink
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayAddress
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Hours

/**
 * The class keeps no row state. The driver, through TransacterImpl, and the adapter bundle are
 * shared by every method, so the same Adapter set must be used for writing and reading, or stored
 * strings will not decode.
 */
public class GozioOnsitePoiItemQueries(
  driver: SqlDriver,
  private val GozioOnsitePoiItemAdapter: GozioOnsitePoiItem.Adapter,
) : TransacterImpl(driver) {
  /**
   * The all-rows Query is given the table name so that it registers for change notifications on
   * it. Its row lambda reads cursor columns by position, 0 to 18, in SELECT order; for example,
   * index 12 is displayAddress and index 17 is priority. Columns read with !! are treated as
   * non-null, and a stored NULL there throws NullPointerException while mapping. The nullable
   * columns (shortName, displayAddress, mapLocation, arrivalImageUrl, navInstruction) use ?.let or
   * a plain read, so a NULL skips the adapter and reaches the mapper as null.
   */
  public fun <T : Any> selectAllGozioOnsitePois(mapper: (
    id: Int,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    searchable: GozioPoi.Discoverability,
    visible: GozioPoi.Discoverability,
    tags: List<String>,
    categories: List<String>,
    actions: List<ActionLink>,
    departmentIds: List<String>,
    parentId: Int,
    displayAddress: DisplayAddress?,
    hours: Hours,
    mapLocation: MapLocation?,
    media: List<GozioPoi.Media>,
    arrivalImageUrl: String?,
    priority: Float,
    navInstruction: NavInstruction?,
  ) -> T): Query<T> = Query(-866_675_156, arrayOf("GozioOnsitePoiItem"), driver, "GozioOnsitePoiItem.sq",
      "selectAllGozioOnsitePois",
      """
      |SELECT GozioOnsitePoiItem.id, GozioOnsitePoiItem.type, GozioOnsitePoiItem.name, GozioOnsitePoiItem.shortName, GozioOnsitePoiItem.description, GozioOnsitePoiItem.searchable, GozioOnsitePoiItem.visible, GozioOnsitePoiItem.tags, GozioOnsitePoiItem.categories, GozioOnsitePoiItem.actions, GozioOnsitePoiItem.departmentIds, GozioOnsitePoiItem.parentId, GozioOnsitePoiItem.displayAddress, GozioOnsitePoiItem.hours, GozioOnsitePoiItem.mapLocation, GozioOnsitePoiItem.media, GozioOnsitePoiItem.arrivalImageUrl, GozioOnsitePoiItem.priority, GozioOnsitePoiItem.navInstruction
      |FROM GozioOnsitePoiItem
      """.trimMargin()) { cursor ->
    mapper(
      GozioOnsitePoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioOnsitePoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioOnsitePoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioOnsitePoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioOnsitePoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioOnsitePoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      GozioOnsitePoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(10)!!),
      GozioOnsitePoiItemAdapter.parentIdAdapter.decode(cursor.getLong(11)!!),
      cursor.getString(12)?.let { GozioOnsitePoiItemAdapter.displayAddressAdapter.decode(it) },
      GozioOnsitePoiItemAdapter.hoursAdapter.decode(cursor.getString(13)!!),
      cursor.getString(14)?.let { GozioOnsitePoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioOnsitePoiItemAdapter.mediaAdapter.decode(cursor.getString(15)!!),
      cursor.getString(16),
      GozioOnsitePoiItemAdapter.priorityAdapter.decode(cursor.getDouble(17)!!),
      cursor.getString(18)?.let { GozioOnsitePoiItemAdapter.navInstructionAdapter.decode(it) }
    )
  }

  /**
   * Passes the GozioOnsitePoiItem constructor as the mapper, so each row becomes one item whose
   * fields follow the column order. An empty table gives an empty result, not an error.
   */
  public fun selectAllGozioOnsitePois(): Query<GozioOnsitePoiItem> = selectAllGozioOnsitePois { id,
      type, name, shortName, description, searchable, visible, tags, categories, actions,
      departmentIds, parentId, displayAddress, hours, mapLocation, media, arrivalImageUrl, priority,
      navInstruction ->
    GozioOnsitePoiItem(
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
      departmentIds,
      parentId,
      displayAddress,
      hours,
      mapLocation,
      media,
      arrivalImageUrl,
      priority,
      navInstruction
    )
  }

  /**
   * Uses the same column mapping as the all-rows select, but the Query comes from
   * SelectGozioOnsiteByIdQuery, which binds id into the WHERE clause. Keep both row lambdas
   * identical: changing the column order or an adapter in one but not the other makes the two
   * selects disagree on the same row.
   */
  public fun <T : Any> selectGozioOnsiteById(id: Int, mapper: (
    id: Int,
    type: String,
    name: String,
    shortName: String?,
    description: String,
    searchable: GozioPoi.Discoverability,
    visible: GozioPoi.Discoverability,
    tags: List<String>,
    categories: List<String>,
    actions: List<ActionLink>,
    departmentIds: List<String>,
    parentId: Int,
    displayAddress: DisplayAddress?,
    hours: Hours,
    mapLocation: MapLocation?,
    media: List<GozioPoi.Media>,
    arrivalImageUrl: String?,
    priority: Float,
    navInstruction: NavInstruction?,
  ) -> T): Query<T> = SelectGozioOnsiteByIdQuery(id) { cursor ->
    mapper(
      GozioOnsitePoiItemAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      GozioOnsitePoiItemAdapter.searchableAdapter.decode(cursor.getString(5)!!),
      GozioOnsitePoiItemAdapter.visibleAdapter.decode(cursor.getString(6)!!),
      GozioOnsitePoiItemAdapter.tagsAdapter.decode(cursor.getString(7)!!),
      GozioOnsitePoiItemAdapter.categoriesAdapter.decode(cursor.getString(8)!!),
      GozioOnsitePoiItemAdapter.actionsAdapter.decode(cursor.getString(9)!!),
      GozioOnsitePoiItemAdapter.departmentIdsAdapter.decode(cursor.getString(10)!!),
      GozioOnsitePoiItemAdapter.parentIdAdapter.decode(cursor.getLong(11)!!),
      cursor.getString(12)?.let { GozioOnsitePoiItemAdapter.displayAddressAdapter.decode(it) },
      GozioOnsitePoiItemAdapter.hoursAdapter.decode(cursor.getString(13)!!),
      cursor.getString(14)?.let { GozioOnsitePoiItemAdapter.mapLocationAdapter.decode(it) },
      GozioOnsitePoiItemAdapter.mediaAdapter.decode(cursor.getString(15)!!),
      cursor.getString(16),
      GozioOnsitePoiItemAdapter.priorityAdapter.decode(cursor.getDouble(17)!!),
      cursor.getString(18)?.let { GozioOnsitePoiItemAdapter.navInstructionAdapter.decode(it) }
    )
  }

  /**
   * The lambda's first parameter is named id_ because id already names the function argument. The
   * value it receives is decoded from column 0, not taken from the argument.
   */
  public fun selectGozioOnsiteById(id: Int): Query<GozioOnsitePoiItem> = selectGozioOnsiteById(id)
      { id_, type, name, shortName, description, searchable, visible, tags, categories, actions,
      departmentIds, parentId, displayAddress, hours, mapLocation, media, arrivalImageUrl, priority,
      navInstruction ->
    GozioOnsitePoiItem(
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
      departmentIds,
      parentId,
      displayAddress,
      hours,
      mapLocation,
      media,
      arrivalImageUrl,
      priority,
      navInstruction
    )
  }

  /**
   * Inserts a row from separate values. Here id is nullable, unlike in insertGozioPlaceObject, and
   * a null id is bound as SQL NULL without going through idAdapter. With INSERT OR REPLACE, a row
   * that breaks a uniqueness constraint of the table is deleted and this one is written in its
   * place, so repeating a call with the same key overwrites instead of failing.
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
    actions: List<ActionLink>,
    departmentIds: List<String>,
    parentId: Int,
    displayAddress: DisplayAddress?,
    hours: Hours,
    mapLocation: MapLocation?,
    media: List<GozioPoi.Media>,
    arrivalImageUrl: String?,
    priority: Float,
    navInstruction: NavInstruction?,
  ) {
    // The SQL has 19 placeholders, and 19 is passed as the parameter count. The bind calls below
    // use zero-based indexes 0 to 18 in column-list order. Adding a column therefore means
    // changing the column list, the VALUES, the count and the bind indexes together.
    driver.execute(-1_270_473_038, """
        |INSERT OR REPLACE INTO GozioOnsitePoiItem(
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
        |departmentIds,
        |parentId,
        |displayAddress,
        |hours,
        |mapLocation,
        |media,
        |arrivalImageUrl,
        |priority,
        |navInstruction
        |)
        |VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 19) {
          bindLong(0, id?.let { GozioOnsitePoiItemAdapter.idAdapter.encode(it) })
          bindString(1, type)
          bindString(2, name)
          bindString(3, shortName)
          bindString(4, description)
          bindString(5, GozioOnsitePoiItemAdapter.searchableAdapter.encode(searchable))
          bindString(6, GozioOnsitePoiItemAdapter.visibleAdapter.encode(visible))
          bindString(7, GozioOnsitePoiItemAdapter.tagsAdapter.encode(tags))
          bindString(8, GozioOnsitePoiItemAdapter.categoriesAdapter.encode(categories))
          bindString(9, GozioOnsitePoiItemAdapter.actionsAdapter.encode(actions))
          bindString(10, GozioOnsitePoiItemAdapter.departmentIdsAdapter.encode(departmentIds))
          // parentId, like id, is encoded to a Long and bound with bindLong, matching the getLong
          // reads in both selects.
          bindLong(11, GozioOnsitePoiItemAdapter.parentIdAdapter.encode(parentId))
          // Optional fields bind NULL when absent and are encoded only when present, which matches
          // the ?.let reads in the selects.
          bindString(12, displayAddress?.let {
            GozioOnsitePoiItemAdapter.displayAddressAdapter.encode(it)
          })
          bindString(13, GozioOnsitePoiItemAdapter.hoursAdapter.encode(hours))
          bindString(14, mapLocation?.let {
            GozioOnsitePoiItemAdapter.mapLocationAdapter.encode(it)
          })
          bindString(15, GozioOnsitePoiItemAdapter.mediaAdapter.encode(media))
          bindString(16, arrivalImageUrl)
          // The Float priority is encoded to a Double for bindDouble and comes back through
          // getDouble and decode, so both directions must use priorityAdapter.
          bindDouble(17, GozioOnsitePoiItemAdapter.priorityAdapter.encode(priority))
          bindString(18, navInstruction?.let {
            GozioOnsitePoiItemAdapter.navInstructionAdapter.encode(it)
          })
        }
    // After the write, listeners on GozioOnsitePoiItem are told the table changed; this includes
    // every SelectGozioOnsiteByIdQuery and the all-rows Query. Without this call, observers would
    // keep showing stale rows. Inside a transaction, TransacterImpl defers the notification until
    // the transaction completes.
    notifyQueries(-1_270_473_038) { emit ->
      emit("GozioOnsitePoiItem")
    }
  }

  /**
   * Writes a whole GozioOnsitePoiItem, binding its fields in the same order and with the same
   * adapters as insertGozioPlace. Here id is non-null and always goes through idAdapter. The
   * parameter shares its name with the class, so GozioOnsitePoiItem.x inside the body refers to
   * the argument's properties.
   */
  public fun insertGozioPlaceObject(GozioOnsitePoiItem: GozioOnsitePoiItem) {
    // This statement matches insertGozioPlace apart from the spacing in VALUES, so both paths
    // store the same row for the same data. Keep the two column lists in step.
    driver.execute(926_048_401, """
        |INSERT OR REPLACE INTO GozioOnsitePoiItem(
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
        |departmentIds,
        |parentId,
        |displayAddress,
        |hours,
        |mapLocation,
        |media,
        |arrivalImageUrl,
        |priority,
        |navInstruction
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 19) {
          bindLong(0, GozioOnsitePoiItemAdapter.idAdapter.encode(GozioOnsitePoiItem.id))
          bindString(1, GozioOnsitePoiItem.type)
          bindString(2, GozioOnsitePoiItem.name)
          bindString(3, GozioOnsitePoiItem.shortName)
          bindString(4, GozioOnsitePoiItem.description)
          bindString(5, GozioOnsitePoiItemAdapter.searchableAdapter.encode(GozioOnsitePoiItem.searchable))
          bindString(6, GozioOnsitePoiItemAdapter.visibleAdapter.encode(GozioOnsitePoiItem.visible))
          bindString(7, GozioOnsitePoiItemAdapter.tagsAdapter.encode(GozioOnsitePoiItem.tags))
          bindString(8, GozioOnsitePoiItemAdapter.categoriesAdapter.encode(GozioOnsitePoiItem.categories))
          bindString(9, GozioOnsitePoiItemAdapter.actionsAdapter.encode(GozioOnsitePoiItem.actions))
          bindString(10, GozioOnsitePoiItemAdapter.departmentIdsAdapter.encode(GozioOnsitePoiItem.departmentIds))
          bindLong(11, GozioOnsitePoiItemAdapter.parentIdAdapter.encode(GozioOnsitePoiItem.parentId))
          bindString(12, GozioOnsitePoiItem.displayAddress?.let {
            GozioOnsitePoiItemAdapter.displayAddressAdapter.encode(it)
          })
          bindString(13, GozioOnsitePoiItemAdapter.hoursAdapter.encode(GozioOnsitePoiItem.hours))
          bindString(14, GozioOnsitePoiItem.mapLocation?.let {
            GozioOnsitePoiItemAdapter.mapLocationAdapter.encode(it)
          })
          bindString(15, GozioOnsitePoiItemAdapter.mediaAdapter.encode(GozioOnsitePoiItem.media))
          bindString(16, GozioOnsitePoiItem.arrivalImageUrl)
          bindDouble(17, GozioOnsitePoiItemAdapter.priorityAdapter.encode(GozioOnsitePoiItem.priority))
          bindString(18, GozioOnsitePoiItem.navInstruction?.let {
            GozioOnsitePoiItemAdapter.navInstructionAdapter.encode(it)
          })
        }
    // Uses the same table notification as the other insert, so either write path refreshes both
    // selects.
    notifyQueries(926_048_401) { emit ->
      emit("GozioOnsitePoiItem")
    }
  }

  // Query bound to a single id, re-run whenever the GozioOnsitePoiItem table changes.
  private inner class SelectGozioOnsiteByIdQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the table name rather than on this id, so a write to any row re-runs this
     * query, even a write that cannot change its result.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("GozioOnsitePoiItem", listener = listener)
    }

    /**
     * Uses the same table key as addListener, so each registration made there is undone here.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("GozioOnsitePoiItem", listener = listener)
    }

    /**
     * Runs each time the query is executed, or re-run after a notification. It reads the id
     * property captured at construction, so a Query object always targets one id; a different id
     * needs a new selectGozioOnsiteById call. The mapper is the row lambda from
     * selectGozioOnsiteById, and the single parameter (count 1) is bound at index 0. No matching
     * row gives an empty result.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_191_796_522,
        """
    |SELECT GozioOnsitePoiItem.id, GozioOnsitePoiItem.type, GozioOnsitePoiItem.name, GozioOnsitePoiItem.shortName, GozioOnsitePoiItem.description, GozioOnsitePoiItem.searchable, GozioOnsitePoiItem.visible, GozioOnsitePoiItem.tags, GozioOnsitePoiItem.categories, GozioOnsitePoiItem.actions, GozioOnsitePoiItem.departmentIds, GozioOnsitePoiItem.parentId, GozioOnsitePoiItem.displayAddress, GozioOnsitePoiItem.hours, GozioOnsitePoiItem.mapLocation, GozioOnsitePoiItem.media, GozioOnsitePoiItem.arrivalImageUrl, GozioOnsitePoiItem.priority, GozioOnsitePoiItem.navInstruction
    |FROM GozioOnsitePoiItem
    |WHERE id=?
    """.trimMargin(), mapper, 1) {
      // The id is encoded the same way the inserts encode it, so this comparison matches stored
      // values only while idAdapter encodes the same way at write time and read time.
      bindLong(0, GozioOnsitePoiItemAdapter.idAdapter.encode(id))
    }

    /**
     * Names the source file and query label when the query is printed, which helps tell queries
     * apart in logs.
     */
    override fun toString(): String = "GozioOnsitePoiItem.sq:selectGozioOnsiteById"
  }
}
