/*
 * Builds the SQLDelight column adapters that let the Gozio point-of-interest and history tables
 * store Kotlin model values in plain database columns. Integer fields go through the primitive
 * `IntColumnAdapter`. Structured fields are saved as JSON text by `sqlDelightGenericAdapter`, and
 * list fields by `sqlDelightGenericListAdapter`, which wraps the element serializer in a list
 * serializer and reuses the same adapter. Every factory call builds fresh adapter objects that
 * hold no shared state, so database setup can call them in any order.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.adapter.primitive.FloatColumnAdapter
import app.cash.sqldelight.adapter.primitive.IntColumnAdapter
import com.ixlato.lib.shared.gozio.model.poi.GozioBuildingPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioLandmarkPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi
import com.ixlato.lib.shared.gozio.model.poi.GozioSitePoi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The history table needs an adapter only for its id, which `IntColumnAdapter` keeps as a Kotlin
 * `Int` in a SQLite integer column, where SQLDelight works with `Long`.
 */
val gozioHistoryAdapter: GozioHistory.Adapter get() = GozioHistory.Adapter(
    idAdapter = IntColumnAdapter
)

/**
 * Each named argument matches a column that has a custom type in the generated adapter, so a new
 * column of that kind in the schema needs a matching argument here. Malformed hours read back as
 * `Hours.None`, and malformed media reads back as an empty list.
 */
fun gozioLandmarkPoiItemAdapter(): GozioLandmarkPoiItem.Adapter = GozioLandmarkPoiItem.Adapter(
    idAdapter = IntColumnAdapter,
    parentIdAdapter = IntColumnAdapter,
    hoursAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.Hours.serializer(),
        defaultOnDecodeFailure = GozioPoi.Hours.None,
    ),
    mapLocationAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioLandmarkPoi.MapLocation.serializer(),
        defaultOnDecodeFailure = GozioLandmarkPoi.MapLocation.INVALID,
    ),
    mediaAdapter = sqlDelightGenericListAdapter(
        serializerStrategy = GozioPoi.Media.serializer(),
    ),
)

/**
 * Both discoverability columns fall back to `Discoverability.Never` when their JSON cannot be
 * decoded, so a corrupt row reads as never discoverable rather than throwing. Tags, categories
 * and department ids are stored as JSON string arrays such as `["A","B"]`, and the place id lists
 * as integer arrays such as `[3,7]`.
 */
fun gozioSitePoiItemAdapter(): GozioSitePoiItem.Adapter = GozioSitePoiItem.Adapter(
    idAdapter = IntColumnAdapter,
    searchableAdapter = discoverabilityAdapter(),
    visibleAdapter = discoverabilityAdapter(),
    tagsAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    categoriesAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    actionsAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioPoi.ActionLink.serializer()),
    buildingPlaceIdsAdapter = sqlDelightGenericListAdapter(serializerStrategy = Int.serializer()),
    defaultDestinationPlaceIdAdapter = IntColumnAdapter,
    departmentIdsAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    destinationGeoAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DestinationGeo.serializer(),
        defaultOnDecodeFailure = GozioPoi.DestinationGeo.INVALID,
    ),
    displayAddressAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DisplayAddress.serializer(),
        defaultOnDecodeFailure = GozioPoi.DisplayAddress.INVALID,
    ),
    displayGeoAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DisplayGeo.serializer(),
        defaultOnDecodeFailure = GozioPoi.DisplayGeo.INVALID,
    ),
    geofenceAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioSitePoi.Geofence.serializer(),
        defaultOnDecodeFailure = GozioSitePoi.Geofence.INVALID,
    ),
    hoursAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.Hours.serializer(),
        defaultOnDecodeFailure = GozioPoi.Hours.None,
    ),
    mapLocationAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioSitePoi.MapLocation.serializer(),
        defaultOnDecodeFailure = GozioSitePoi.MapLocation.INVALID,
    ),
    mediaAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioPoi.Media.serializer()),
    parkingPlaceIdsAdapter = sqlDelightGenericListAdapter(serializerStrategy = Int.serializer()),
    parkingTypeAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.ParkingType.serializer(),
        defaultOnDecodeFailure = GozioPoi.ParkingType.None,
    )
)

/**
 * Building rows keep `parentId` and `mapDefaultFloorId` as integer columns. `mapFloors` is a JSON
 * array of `MapFloor` objects, so a single undecodable floor empties the whole list, because the
 * list decodes all or nothing.
 */
fun gozioBuildingPoiItemAdapter(): GozioBuildingPoiItem.Adapter = GozioBuildingPoiItem.Adapter(
    idAdapter = IntColumnAdapter,
    searchableAdapter = discoverabilityAdapter(),
    visibleAdapter = discoverabilityAdapter(),
    tagsAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    categoriesAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    actionsAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioPoi.ActionLink.serializer()),
    defaultDestinationPlaceIdAdapter = IntColumnAdapter,
    departmentIdsAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    destinationGeoAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DestinationGeo.serializer(),
        defaultOnDecodeFailure = GozioPoi.DestinationGeo.INVALID,
    ),
    displayGeoAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DisplayGeo.serializer(),
        defaultOnDecodeFailure = GozioPoi.DisplayGeo.INVALID,
    ),
    displayAddressAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DisplayAddress.serializer(),
        defaultOnDecodeFailure = GozioPoi.DisplayAddress.INVALID,
    ),
    hoursAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.Hours.serializer(),
        defaultOnDecodeFailure = GozioPoi.Hours.None,
    ),
    mapDefaultFloorIdAdapter = IntColumnAdapter,
    mapFloorsAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioBuildingPoi.MapFloor.serializer()),
    mapLocationAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioBuildingPoi.MapLocation.serializer(),
        defaultOnDecodeFailure = GozioBuildingPoi.MapLocation.INVALID,
    ),
    mediaAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioPoi.Media.serializer()),
    parentIdAdapter = IntColumnAdapter,
)

/**
 * Onsite rows keep `priority` as a single `Float` in a real column through `FloatColumnAdapter`.
 * `navInstruction` falls back to `NavInstruction.INVALID` when it cannot be decoded.
 */
fun gozioOnsitePoiItemAdapter(): GozioOnsitePoiItem.Adapter = GozioOnsitePoiItem.Adapter(
    idAdapter = IntColumnAdapter,
    searchableAdapter = discoverabilityAdapter(),
    visibleAdapter = discoverabilityAdapter(),
    tagsAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    categoriesAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    actionsAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioPoi.ActionLink.serializer()),
    departmentIdsAdapter = sqlDelightGenericListAdapter(serializerStrategy = String.serializer()),
    parentIdAdapter = IntColumnAdapter,
    displayAddressAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.DisplayAddress.serializer(),
        defaultOnDecodeFailure = GozioPoi.DisplayAddress.INVALID,
    ),
    hoursAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioPoi.Hours.serializer(),
        defaultOnDecodeFailure = GozioPoi.Hours.None,
    ),
    mapLocationAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioOnsitePoi.MapLocation.serializer(),
        defaultOnDecodeFailure = GozioOnsitePoi.MapLocation.INVALID,
    ),
    mediaAdapter = sqlDelightGenericListAdapter(serializerStrategy = GozioPoi.Media.serializer()),
    priorityAdapter = FloatColumnAdapter,
    navInstructionAdapter = sqlDelightGenericAdapter(
        serializerStrategy = GozioOnsitePoi.NavInstruction.serializer(),
        defaultOnDecodeFailure = GozioOnsitePoi.NavInstruction.INVALID,
    ),
)

/** Searchable and visible flags; an undecodable value reads as never discoverable. */
fun discoverabilityAdapter(): ColumnAdapter<GozioPoi.Discoverability, String> = sqlDelightGenericAdapter(
    serializerStrategy = GozioPoi.Discoverability.serializer(),
    defaultOnDecodeFailure = GozioPoi.Discoverability.Never,
)

/**
 * Stores a value as JSON text; a column that cannot be decoded yields [defaultOnDecodeFailure],
 * a value that cannot be encoded is stored as an empty string.
 */
inline fun <reified T : Any> sqlDelightGenericAdapter(
    serializerStrategy: KSerializer<T>,
    defaultOnDecodeFailure: T,
): ColumnAdapter<T, String> = object : ColumnAdapter<T, String> {

    // Any exception from decoding, such as malformed text or a missing required field, is replaced
    // by the fallback value. The default `Json` instance also rejects keys it does not know, so
    // JSON containing a field the model lacks decodes to the fallback. For example,
    // `{"x":1,"extra":2}` would yield the fallback for a model with only `x`.
    override fun decode(databaseValue: String): T = runCatching {
        Json.decodeFromString(serializerStrategy, databaseValue)
    }.getOrElse { defaultOnDecodeFailure }

    // When encoding fails, an empty string is written. Decoding that empty string later fails, so
    // the value comes back as the fallback. For a list column, that means an empty list.
    override fun encode(value: T): String = runCatching {
        Json.encodeToString(serializerStrategy, value)
    }.getOrDefault("")
}

/**
 * Wraps the element serializer in `ListSerializer` so the column holds one JSON array, then uses
 * the single-value adapter for it. The fallback is an empty list unless a caller passes another
 * list. No factory in this file passes one, so every list column here decodes bad or empty text to
 * `emptyList()`.
 */
inline fun <reified T : Any> sqlDelightGenericListAdapter(
    serializerStrategy: KSerializer<T>,
    defaultOnDecodeFailure: List<T> = emptyList(),
): ColumnAdapter<List<T>, String> = sqlDelightGenericAdapter(
    serializerStrategy = ListSerializer(serializerStrategy),
    defaultOnDecodeFailure = defaultOnDecodeFailure,
)
