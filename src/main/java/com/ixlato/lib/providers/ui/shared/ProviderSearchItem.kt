/*
 * Turns one provider search API record into a parcelable list row and draws it inside a lazy list.
 * The secondary constructor fills in defaults and builds the nested location from the API data.
 * The row's Composable then passes every click to the caller's handler as a
 * ProviderSearchItemAction that carries this item.
 */
package com.ixlato.lib.providers.ui.shared

import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.component.utils.DhAddressFormatter
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.milton.common.list.ListItemButtonContent
import com.ixlato.lib.milton.common.rating.CommonRating
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.providers.api.responses.ProvidersSearchDataItem
import com.ixlato.lib.providers.api.style.ProvidersMainStyle.ProviderMainScreen
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/** Provider information for an item in the provider search list */
@Parcelize
data class ProviderSearchItem(
    val name: String?,
    val commonAction: CommonAction?,
    val id: String,
    val imageUrl: String?,
    val phone: DhPhoneFormatter?,
    val specialties: String?,
    val buttons: List<ListItemButtonContent>?,
    val location: ProviderLocation?,
    val distanceDisplay: String?,
    val badge: CommonImage?,
    val rating: CommonRating?,
    val itemStyles: ProviderMainScreen.ProviderStyle? = null,
    val providerGroupDisplayName: String?,
    val analyticNameForAddressSearch: String,
) : CommonLazyItem {
    /**
     * This flag is excluded from the parcel but is rebuilt whenever the primary constructor runs,
     * including when the item is restored from a parcel, so it always follows imageUrl.
     */
    @IgnoredOnParcel
    val showImage: Boolean = !imageUrl.isNullOrEmpty()

    /**
     * Items built from API data use "" when there is no location or no distance, so this flag is
     * false for them rather than relying on null.
     */
    @IgnoredOnParcel
    val showDistance: Boolean = !distanceDisplay.isNullOrEmpty()

    /**
     * A null API id becomes "", so id is never null. A null location leaves location null and sets
     * distanceDisplay to "".
     */
    constructor(
        apiItem: ProvidersSearchDataItem,
        analyticNameForAddressSearch: String,
        itemStyles: ProviderMainScreen.ProviderStyle? = null,
    ) : this(
        name = apiItem.name,
        commonAction = apiItem.commonAction,
        id = apiItem.id ?: "",
        imageUrl = apiItem.imageUrl,
        phone = apiItem.phoneNumberFormatted(),
        specialties = apiItem.specialtiesString,
        buttons = apiItem.buttons,
        location = apiItem.location?.let(::ProviderLocation),
        distanceDisplay = apiItem.location?.distance ?: "",
        badge = apiItem.badge,
        rating = apiItem.rating,
        itemStyles = itemStyles,
        providerGroupDisplayName = apiItem.providerGroupDisplayName,
        analyticNameForAddressSearch = analyticNameForAddressSearch,
    )

    /**
     * Clicking the whole row emits Provider(this). A button action inside the row is wrapped as
     * ListAction(this, action), so one handler can tell which row it came from.
     */
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        ProviderSearchItemView(
            modifier = modifier.clickable { onClick(ProviderSearchItemAction.Provider(this)) },
            item = this,
            onClickActionInItem = { action ->
                onClick(ProviderSearchItemAction.ListAction(this, action))
            },
        )
    }

    /**
     * Holds the location data the row needs, with the address and phone already wrapped in
     * formatters.
     */
    @Parcelize
    data class ProviderLocation(
        val name: String,
        val address: DhAddressFormatter?,
        val locationPhone: DhPhoneFormatter?,
        val latitude: Double?,
        val longitude: Double?,
    ) : Parcelable {
        /**
         * A null name becomes "". A phone that is null or "" gives a null locationPhone. For
         * example, phone "" results in no formatter. Latitude and longitude are copied even when
         * no address is built.
         */
        constructor(apiItem: ProvidersSearchDataItem.Location) : this(
            name = apiItem.name ?: "",
            address =
                apiItem.takeIf(::hasAddress)?.let { apiItem ->
                    DhAddressFormatter(
                        name = apiItem.name,
                        street = apiItem.street,
                        city = apiItem.city,
                        state = apiItem.state,
                        zip = apiItem.postalCode,
                        latitude = apiItem.latitude,
                        longitude = apiItem.longitude,
                    )
                },
            locationPhone = apiItem.phone?.takeIf { it.isNotEmpty() }?.let { DhPhoneFormatter(it) },
            latitude = apiItem.latitude,
            longitude = apiItem.longitude,
        )

        /**
         * The constructor reaches hasAddress as a function reference inside its this(...)
         * delegation call, where instance members cannot be used yet, so the check lives in the
         * companion object.
         */
        companion object {
            // An address is only built when street, city, state and postal code are all present
            private fun hasAddress(apiItem: ProvidersSearchDataItem.Location): Boolean =
                !apiItem.street.isNullOrEmpty() && !apiItem.city.isNullOrEmpty() && !apiItem.state.isNullOrEmpty() && !apiItem.postalCode.isNullOrEmpty()
        }
    }
}
