/*
 * Registers JSON adapters on a Moshi builder, builds hashed Compose test tags, and checks and
 * explains location and Bluetooth permissions. addCommonJsonAdapters chains every registration on
 * one builder, mapping the "type" field of search fields, filter items and list items to concrete
 * classes. The list item labels come from LIST_ITEM_TYPES and are added through withSubtypes.
 * addSemanticsTestTag depends on generateChecksum, so every tag it sets is a hex digest of the id
 * passed in. The permission helpers take a nullable Activity: with null they return false or show
 * nothing.
 */
package com.ixlato.lib.milton.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.core.content.ContextCompat
import com.ixlato.lib.common.action.addCommonActionsSubtypes
import com.ixlato.lib.component.permissions.DhPermissionUtils
import com.ixlato.lib.milton.common.badge.CommonBadge
import com.ixlato.lib.milton.common.badge.CommonBadgeStyle
import com.ixlato.lib.milton.common.filter.CommonFilterItem
import com.ixlato.lib.milton.common.filter.CommonFilterMultiSelect
import com.ixlato.lib.milton.common.filter.CommonFilterNested
import com.ixlato.lib.milton.common.filter.CommonFilterSegmented
import com.ixlato.lib.milton.common.filter.CommonFilterSingleSelect
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.list.ListItemBulletList
import com.ixlato.lib.milton.common.list.ListItemButtonContent
import com.ixlato.lib.milton.common.list.ListItemFallback
import com.ixlato.lib.milton.common.list.ListItemHeroImage
import com.ixlato.lib.milton.common.list.ListItemHours
import com.ixlato.lib.milton.common.list.ListItemIconTextContent
import com.ixlato.lib.milton.common.list.ListItemLocation
import com.ixlato.lib.milton.common.list.ListItemProvider
import com.ixlato.lib.milton.common.list.ListItemRating
import com.ixlato.lib.milton.common.list.ListItemTextContent
import com.ixlato.lib.milton.common.list.ListItemVideoThumbnail
import com.ixlato.lib.milton.common.list.ListItemWeb
import com.ixlato.lib.milton.common.search.CommonSearchDate
import com.ixlato.lib.milton.common.search.CommonSearchDropdown
import com.ixlato.lib.milton.common.search.CommonSearchField
import com.ixlato.lib.milton.common.search.CommonSearchFieldText
import com.ixlato.lib.milton.common.search.CommonSearchFieldTextSortByLocation
import com.ixlato.lib.milton.paramvalue.FilterParamValueAdapter
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi
import java.security.MessageDigest

/**
 * Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so both NIGHT_NO
 * and NIGHT_UNDEFINED count as not dark. The infix `and` binds tighter than `==`, so the mask is
 * applied before the comparison.
 */
internal fun Context.isDarkMode(): Boolean = resources.configuration.uiMode and
        Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Returns the same builder after all adapters are added (`apply`), so callers can keep chaining.
 * useDeserializationFallbackItems only affects the list item factory.
 */
fun Moshi.Builder.addCommonJsonAdapters(
    useDeserializationFallbackItems: Boolean,
    featureFlagsRepository: SharedFeatureFlagsRepository
): Moshi.Builder = apply {
    addCommonActionsSubtypes()

    CommonBadgeStyle.addMoshiAdapters(this)

    CommonBadge.addMoshiAdapters(this)

    add(FilterParamValueAdapter())

    // Each label is matched against the JSON "type" property of a CommonSearchField. The label
    // passed to withSubtype is the second argument and the class is the first.
    add(
        SemiSafePolymorphicJsonAdapterFactory.of(CommonSearchField::class.java, "type")
            .withSubtype(
                CommonSearchFieldText::class.java,
                "text_search"
            )
            .withSubtype(
                CommonSearchFieldTextSortByLocation::class.java,
                "text_search_location_sort"
            )
            .withSubtype(
                CommonSearchDropdown::class.java,
                "dropdown"
            )
            .withSubtype(
                CommonSearchDate::class.java,
                "date",
            )
    )

    // Same pattern for CommonFilterItem: four labels, each mapped to one filter class.
    add(
        SemiSafePolymorphicJsonAdapterFactory.of(CommonFilterItem::class.java, "type")
            .withSubtype(
                CommonFilterSegmented::class.java,
                "segmented"
            )
            .withSubtype(
                CommonFilterSingleSelect::class.java,
                "single_select"
            )
            .withSubtype(
                CommonFilterMultiSelect::class.java,
                "multi_select"
            )
            .withSubtype(
                CommonFilterNested::class.java,
                "nested"
            )
    )

    // Registers every entry of LIST_ITEM_TYPES, then hands the factory the useDeserializationFallbackItems flag
    // along with a ListItemFallback instance as its default value.
    add(
        SemiSafePolymorphicJsonAdapterFactory.of(CommonListItem::class.java, "type")
            .withSubtypes(LIST_ITEM_TYPES)
            .withDefaultValue(useDeserializationFallbackItems, ListItemFallback())
    )
}

/**
 * Keys are the JSON "type" labels and values are the classes they decode to. mapOf keeps insertion
 * order, so withSubtypes registers them in the order listed.
 */
val LIST_ITEM_TYPES = mapOf(
    "text_content_bullet_list" to ListItemBulletList::class.java,
    "hero_image" to ListItemHeroImage::class.java,
    "hours" to ListItemHours::class.java,
    "icon_text_content" to ListItemIconTextContent::class.java,
    "text_content" to ListItemTextContent::class.java,
    "location" to ListItemLocation::class.java,
    "button_content" to ListItemButtonContent::class.java,
    "video_thumbnail" to ListItemVideoThumbnail::class.java,
    "provider" to ListItemProvider::class.java,
    "web" to ListItemWeb::class.java,
    "rating" to ListItemRating::class.java,
)

/**
 * Helps build a chain conditionally. When add is false, the factory is returned unchanged and the
 * label is never registered.
 */
fun <T> SemiSafePolymorphicJsonAdapterFactory<T>.withOptionalSubtype(add: Boolean, subtype: Class<out T>, label: String) =
    if (add) this.withSubtype(subtype, label) else this

// Each withSubtype call yields the factory to continue from
fun <T> SemiSafePolymorphicJsonAdapterFactory<T>.withSubtypes(types: Map<String, Class<out T>>): SemiSafePolymorphicJsonAdapterFactory<T> =
    types.entries.fold(this) { factory, (typeName, type) -> factory.withSubtype(type, typeName) }

/**
 * A replacement for [Modifier.testTag] and [Modifier.semantics]
 * @param id The identifier for the test tag
 * @param additionalSemanticsBlock Defaults to nothing
 * */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.addSemanticsTestTag(
    id: String?,
    mergeDescendants: Boolean = false,
    additionalSemanticsBlock: SemanticsPropertyReceiver.() -> Unit = {}
): Modifier {
    // mergeDescendants is passed straight through, so a caller can merge child semantics into this
    // node.
    return semantics(mergeDescendants = mergeDescendants) {
        // The tag is the uppercase SHA-512 hex of id, not id itself. A test must hash the same id
        // with generateChecksum to find the node.
        this.testTag = generateChecksum(id)
        // Exposes test tags as resource ids, so tools that query by resource id can see them.
        this.testTagsAsResourceId = true
        // Runs last, so a caller's block can overwrite testTag or the resource-id flag set above.
        additionalSemanticsBlock()
    }
}

/**
 * Hashes the string's UTF-8 bytes and returns uppercase hex. SHA-512 gives 64 bytes, which become
 * 128 characters; with sha512 = false, SHA-256 gives 32 bytes, which become 64 characters.
 */
fun generateChecksum(stringToHash: String?, sha512: Boolean = true): String {
    // Null or empty input skips hashing and returns this fixed sentence. Every empty or null id
    // therefore maps to the same tag.
    var hashedString = "No Data to create checksum"
    if (!stringToHash.isNullOrEmpty()) {
        val digest = MessageDigest.getInstance(if (sha512) "SHA-512" else "SHA-256")
        val bytes = digest.digest(stringToHash.toByteArray())
        hashedString = ""
        for (i in bytes.indices) {
            // Formats each byte as exactly two hex digits. A negative byte such as -1 is formatted
            // unsigned as "ff", then uppercased to "FF".
            val hexString = String.format("%02x", bytes[i]).uppercase()
            hashedString += hexString
        }
    }
    return hashedString
}

/**
 * Only ACCESS_FINE_LOCATION is checked. If only coarse location has been granted, or activity is
 * null, the result is false.
 */
internal fun hasLocationPermission(
    activity: Activity?
): Boolean {
    return when {
        activity == null -> false
        ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED -> true

        else -> false
    }
}

internal fun showLocationPermissionDisclosure(
    activity: Activity?,
    onAllow: () -> Unit,
    onDeny: () -> Unit
) {
    // With a null activity, no dialog is shown and neither callback ever runs.
    activity?.let {
        // The message is filled in with the app's name. The negative button and cancelling the
        // dialog (for example with Back) both call onDeny, so the caller gets a deny result
        // whenever Allow is not pressed.
        AlertDialog.Builder(it)
            .setTitle(R.string.common_location_permission_title)
            .setMessage(
                it.getString(
                    R.string.common_location_permission_message,
                    DhPermissionUtils.getApplicationName(it)
                )
            )
            .setNegativeButton(R.string.common_prominent_btn_negative) { _, _ -> onDeny() }
            .setPositiveButton(R.string.common_prominent_btn_positive) { _, _ -> onAllow() }
            .setOnCancelListener { onDeny() }
            .show()
    }
}

internal fun showBluetoothAndLocationPermissionDisclosure(
    activity: Activity?,
    onAllow: () -> Unit,
    onDeny: () -> Unit
) {
    // Works the same way as the location disclosure, with Bluetooth and location strings. A null
    // activity shows nothing, and cancelling calls onDeny.
    activity?.let {
        AlertDialog.Builder(it)
            .setTitle(R.string.common_location_and_bluetooth_permission_title)
            .setMessage(
                it.getString(
                    R.string.common_location_and_bluetooth_permission_message,
                    DhPermissionUtils.getApplicationName(it)
                )
            )
            .setNegativeButton(R.string.common_prominent_btn_negative) { _, _ -> onDeny() }
            .setPositiveButton(R.string.common_prominent_btn_positive) { _, _ -> onAllow() }
            .setOnCancelListener { onDeny() }
            .show()
    }
}
