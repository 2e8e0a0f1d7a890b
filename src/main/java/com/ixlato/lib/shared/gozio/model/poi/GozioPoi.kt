/*
 * Describes a place record from a JSON API and the value types it carries, with JSON keys mapped
 * through SerialName where they differ from the Kotlin names. GozioPoi is a sealed interface, so
 * it is encoded and decoded polymorphically. The companion's serializersModule registers the four
 * concrete kinds. The companion's serializer() only works when a Json instance is built with that
 * module, because it resolves the concrete kind from the class discriminator at runtime.
 * The extension properties at the end read a field from any of the four kinds without a cast.
 */
package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.ActionLink
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Discoverability
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayAddress
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayGeo

sealed interface GozioPoi {
    val id: Int

    val name: String

    val shortName: String?

    val description: String

    val poiType: PoiType?

    val searchable: Discoverability

    /**
     * Each kind is paired with a lowercase key string held in apiKey.
     */
    enum class PoiType(val apiKey: String) {
        Site("site"),
        Building("building"),
        Onsite("onsite"),
        Landmark("landmark"),
    }

    @Serializable
    data class Media(
        @SerialName("image_url")
        val imageUrl: String,
        @SerialName("video_url")
        val videoUrl: String?
    ) {
        /**
         * True only for a non-empty URL, so a null videoUrl and an empty string both give false.
         */
        val isVideo = !videoUrl.isNullOrEmpty()
    }

    @Serializable
    data class DisplayAddress(
        val street: String,
        val building: String?,
        val floor: String?,
        val suite: String?,
        val city: String,
        val state: String,
        val zipcode: String,
    ) {
        companion object {
            /**
             * Sentinel address: required text fields are empty and optional ones null. Detect it
             * by data-class equality with INVALID.
             */
            val INVALID = DisplayAddress("", null, null, null, "", "", "")
        }
    }

    @Serializable
    enum class ParkingType {
        @SerialName("none")
        None,
        @SerialName("level")
        Level,
        @SerialName("spot")
        Spot,
    }

    @Serializable
    data class DestinationGeo(
        val lat: Double,
        val lon: Double
    ) {
        companion object {
            /**
             * Both coordinates are Double.MAX_VALUE, far outside the latitude range of -90 to 90
             * and the longitude range of -180 to 180, so no real position equals this sentinel.
             */
            val INVALID = DestinationGeo(Double.MAX_VALUE, Double.MAX_VALUE)
        }
    }

    @Serializable
    data class DisplayGeo(
        val lat: Double,
        val lon: Double
    ) {
        companion object {
            /**
             * Same sentinel as DestinationGeo's, kept on a separate type so display and
             * destination points cannot be swapped.
             */
            val INVALID = DisplayGeo(Double.MAX_VALUE, Double.MAX_VALUE)
        }
    }

    @Serializable
    enum class Discoverability {
        @SerialName("always")
        Always,
        @SerialName("never")
        Never,
        @SerialName("onsite")
        OnSite,
    }

    /**
     * The subtypes are encoded with their SerialName as the class discriminator. Each TYPE
     * constant feeds that annotation, so the string lives in one place.
     */
    @Serializable
    sealed class Hours {

        @Serializable
        @SerialName(Daylight.TYPE)
        public object Daylight : Hours() {
            const val TYPE = "daylight"
        }

        @Serializable
        @SerialName(None.TYPE)
        public object None : Hours() {
            const val TYPE = "none"
        }

        @Serializable
        @SerialName(Closed.TYPE)
        public object Closed : Hours() {
            const val TYPE = "closed"
        }

        @Serializable
        @SerialName(AlwaysOpen.TYPE)
        public object AlwaysOpen : Hours() {
            const val TYPE = "always_open"
        }

        /**
         * A missing days key decodes to an empty list. days is private, yet it still takes part in
         * equals, hashCode and copy.
         */
        @Serializable
        @SerialName(Defined.TYPE)
        public data class Defined(
            private val days: List<Day> = emptyList()
        ) : Hours() {
            companion object {
                const val TYPE = "defined"
            }

            @Serializable
            data class Day(
                val day: String, // TODO: should day be an enumerated value?
                val hours: List<OpenClose>
            ) {
                @Serializable
                data class OpenClose(
                    val open: String,
                    val close: String
                )
            }

            /**
             * type is itself an Hours value, so one exception can mark a span as Closed or carry
             * its own days. The dates stay raw strings.
             */
            @Serializable
            data class Exception(
                val name: String,
                val description: String,
                @SerialName("start_date")
                val startDate: String, // TODO: change type & probably create custom serializer
                @SerialName("end_date")
                val endDate: String, // TODO: change type & probably create custom serializer
                val type: Hours,
                val days: List<Day>
            )
        }
    }

    @Serializable
    data class ActionLink(
        val label: String,
        @SerialName("short_label")
        val shortLabel: String?, // TODO: Possibly make this an enum?
        @SerialName("icon_image_url")
        val iconImageUrl: String?,
        @SerialName("icon_tint_color")
        val iconTintColor: String?,
        val url: String,
    ) {
        /**
         * Case-insensitive check, so "Call" and "CALL" both give true. A null shortLabel gives
         * false.
         */
        val isCallItem = shortLabel?.lowercase() == "call"
    }

    companion object {
        /**
         * A getter, so every access builds a new module.
         */
        val serializersModule
            get() = SerializersModule {
                polymorphic(GozioPoi::class) {
                    subclass(GozioSitePoi::class, GozioSitePoi.serializer())
                    subclass(GozioBuildingPoi::class, GozioBuildingPoi.serializer())
                    subclass(GozioOnsitePoi::class, GozioOnsitePoi.serializer())
                    subclass(GozioLandmarkPoi::class, GozioLandmarkPoi.serializer())
                }
            }

        /**
         * Decoding fails unless serializersModule is installed in the Json instance that uses this
         * serializer.
         */
        fun serializer(): KSerializer<GozioPoi> {
            return PolymorphicSerializer(GozioPoi::class)
        }
    }
}

/**
 * Returns this POI cast to T. Every branch casts the same way, so the when only makes the subtype
 * check exhaustive. Because T is reified, the cast is checked and throws ClassCastException when T
 * is not the runtime subtype. For example, a GozioBuildingPoi read with toModel<GozioSitePoi>()
 * throws.
 */
inline fun <reified T : GozioPoi> GozioPoi.toModel(): T =
    when (this) {
        is GozioSitePoi -> this as T
        is GozioBuildingPoi -> this as T
        is GozioOnsitePoi -> this as T
        is GozioLandmarkPoi -> this as T
    }

/**
 * Inside each branch the smart cast makes the subtype's own member displayAddress win over this
 * extension, since members take precedence, so the getter does not call itself. Landmarks always
 * give null.
 */
val GozioPoi.displayAddress: DisplayAddress?
    get() =
        when (this) {
            is GozioSitePoi -> displayAddress
            is GozioBuildingPoi -> displayAddress
            is GozioOnsitePoi -> displayAddress
            is GozioLandmarkPoi -> null
        }

/**
 * Only sites and buildings supply a formatted address. ifEmpty turns an empty string into null, so
 * callers need only a null check.
 */
val GozioPoi.formattedDisplayAddress: String?
    get() = when (this) {
        is GozioSitePoi -> formattedDisplayAddress
        is GozioBuildingPoi -> formattedDisplayAddress
        is GozioOnsitePoi -> null
        is GozioLandmarkPoi -> null
    }?.ifEmpty { null }

/**
 * Display coordinates come only from sites and buildings; onsite and landmark POIs always give
 * null.
 */
val GozioPoi.displayGeo: DisplayGeo?
    get() =
        when (this) {
            is GozioSitePoi -> displayGeo
            is GozioBuildingPoi -> displayGeo
            is GozioOnsitePoi -> null
            is GozioLandmarkPoi -> null
        }

/**
 * Only sites and buildings carry a default destination place; the other subtypes give null.
 */
val GozioPoi.defaultDestinationPlaceId: Int?
    get() =
        when (this) {
            is GozioSitePoi -> defaultDestinationPlaceId
            is GozioBuildingPoi -> defaultDestinationPlaceId
            is GozioOnsitePoi -> null
            is GozioLandmarkPoi -> null
        }

val GozioPoi.detailImageUrl: String?
    get() {
        // Collects the media image URLs in their list order and drops null and empty entries. The
        // four branches are identical because media has to be read from each smart-cast subtype.
        val detailPoiImageUrlList = when (this) {
            is GozioSitePoi -> {
                media.mapNotNull {
                    when (it.imageUrl) {
                        null -> null
                        "" -> null
                        else -> it.imageUrl
                    }
                }
            }
            is GozioBuildingPoi -> {
                media.mapNotNull {
                    when (it.imageUrl) {
                        null -> null
                        "" -> null
                        else -> it.imageUrl
                    }
                }
            }
            is GozioOnsitePoi -> {
                media.mapNotNull {
                    when (it.imageUrl) {
                        null -> null
                        "" -> null
                        else -> it.imageUrl
                    }
                }
            }
            is GozioLandmarkPoi -> {
                media.mapNotNull {
                    when (it.imageUrl) {
                        null -> null
                        "" -> null
                        else -> it.imageUrl
                    }
                }
            }
        }
        // Takes the first usable URL, so the order of media decides which image is shown. For
        // example, URLs null, empty, then two real ones give the third entry. Empty media, or
        // media with no usable URL, gives null.
        return if (detailPoiImageUrlList.isNotEmpty()) {
            detailPoiImageUrlList.first()
        } else {
            null
        }
    }

/**
 * A site never reports a parent here; every other subtype returns its own parentId.
 */
val GozioPoi.parentId: Int?
    get() = when (this) {
        is GozioSitePoi -> null
        is GozioBuildingPoi -> parentId
        is GozioOnsitePoi -> parentId
        is GozioLandmarkPoi -> parentId
    }

/**
 * Landmarks get an empty list rather than null, so callers can iterate without a check.
 */
val GozioPoi.actionLinkList: List<ActionLink>
    get() = when (this) {
        is GozioSitePoi -> actions
        is GozioBuildingPoi -> actions
        is GozioOnsitePoi -> actions
        is GozioLandmarkPoi -> listOf()
    }

/**
 * Each mapLocation getter gives null when the POI has no mapLocation. The site id is read for
 * every subtype.
 */
val GozioPoi.mapLocationSiteId: Int?
    get() = when (this) {
        is GozioSitePoi -> mapLocation?.mapSiteId
        is GozioBuildingPoi -> mapLocation?.mapSiteId
        is GozioOnsitePoi -> mapLocation?.mapSiteId
        is GozioLandmarkPoi -> mapLocation?.mapSiteId
    }

/**
 * Sites never report a building id, even if their mapLocation carries one.
 */
val GozioPoi.mapLocationBuildingId: Int?
    get() = when (this) {
        is GozioSitePoi -> null
        is GozioBuildingPoi -> mapLocation?.mapBuildingId
        is GozioOnsitePoi -> mapLocation?.mapBuildingId
        is GozioLandmarkPoi -> mapLocation?.mapBuildingId
    }

/**
 * Only onsite and landmark POIs give a floor id.
 */
val GozioPoi.mapLocationFloorId: Int?
    get() = when (this) {
        is GozioSitePoi -> null
        is GozioBuildingPoi -> null
        is GozioOnsitePoi -> mapLocation?.mapFloorId
        is GozioLandmarkPoi -> mapLocation?.mapFloorId
    }

/**
 * Uses the same subtype split as the floor id: only onsite and landmark POIs give a map key.
 */
val GozioPoi.mapLocationKey: String?
    get() = when (this) {
        is GozioSitePoi -> null
        is GozioBuildingPoi -> null
        is GozioOnsitePoi -> mapLocation?.mapKey
        is GozioLandmarkPoi -> mapLocation?.mapKey
    }

/**
 * Landmarks have no discoverability setting and return null.
 */
val GozioPoi.visible: Discoverability?
    get() = when (this) {
        is GozioSitePoi -> visible
        is GozioBuildingPoi -> visible
        is GozioOnsitePoi -> visible
        is GozioLandmarkPoi -> null
    }

/**
 * Landmarks get an empty category list, like actionLinkList.
 */
val GozioPoi.categories: List<String>
    get() = when (this) {
        is GozioSitePoi -> categories
        is GozioBuildingPoi -> categories
        is GozioOnsitePoi -> categories
        is GozioLandmarkPoi -> listOf()
    }
