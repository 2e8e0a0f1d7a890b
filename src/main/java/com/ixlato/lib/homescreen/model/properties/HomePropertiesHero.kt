/*
 * Hero block for the home screen, parsed by Moshi and parcelable, holding a background, a ratio
 * and a nested BottomItem. The BottomItem's HomePropertiesDefault supplies the name and tap
 * analytic. The raw type and visibility strings stay private and are read through derived
 * properties, and createView hands drawing to HomeScreenHero.
 */
package com.ixlato.lib.homescreen.model.properties

import android.os.Parcelable

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.ui.main.compose.HomeScreenHero
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class HomePropertiesHero(
    @Json(name = "type")
    private val _type: String? = null,
    @Json(name = "background")
    val background: CommonBackground? = null,
    @Json(name = "item")
    val homeItem: BottomItem? = null,
    @Json(name = "ratio")
    val ratio: String? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : HomeProperties {

    /**
     * A missing JSON type falls back to "hero", so this is never null.
     */
    override val type: String
        get() = _type ?: TYPE

    override val name: String
        get() = homeItem?.properties?.name ?: ""

    override val tapAnalytic: DhTracker.Event?
        get() = homeItem?.properties?.tapAnalytic

    /**
     * Always null at this level.
     */
    override val commonAction: CommonAction?
        get() = null

    /**
     * Not written to the parcel, so it is null again after unparceling until it is set.
     */
    @IgnoredOnParcel
    override var id: String? = null

    /**
     * Not parcelled; the initializer runs again from _visibilityMode when the object is rebuilt.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode =
        PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    @Composable
    override fun createView(modifier: Modifier, homeItem: HomeItem, onClick: (CommonAction, DhTracker.Event?) -> Unit) {
        HomeScreenHero(
            modifier = modifier,
            properties = homeItem.properties as HomePropertiesHero,
            onClick = onClick
        )
    }

    companion object {
        const val TYPE = "hero"
    }

    @Parcelize
    data class BottomItem(
        @Json(name = "action")
        val action: CommonAction? = null,
        @Json(name = "properties")
        val properties: HomePropertiesDefault? = null
    ) : Parcelable

    /**
     * Only this object's own visibility settings decide whether it is shown.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)
}
