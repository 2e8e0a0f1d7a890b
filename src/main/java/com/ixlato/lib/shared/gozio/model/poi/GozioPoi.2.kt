/*
 * Gives uniform read access to the four POI subtypes: each extension property switches on the
 * runtime type, reads the matching field where that subtype has one, and otherwise returns null or
 * an empty list. Each when has no else branch, so these are the only four direct subtypes of
 * GozioPoi. Adding a fifth subtype stops these getters from compiling until every one of them
 * handles it. Callers can therefore read any POI without casting it first.
 */
package com.ixlato.lib.shared.gozio.model.poi

import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.ActionLink
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Discoverability
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayAddress
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi.DisplayGeo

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
