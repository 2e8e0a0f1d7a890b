/*
 * Describes a home screen section of alerts, read from JSON by Moshi and passed between components
 * as a Parcelable. Null or missing JSON fields fall back to defaults through the derived
 * properties rather than through the raw constructor values. When the section is drawn, createView
 * takes the style from the given HomeItem's properties and hands it to EpicAlertSectionContainer,
 * along with a click callback that sends no analytics event.
 */
package com.ixlato.app.enterprise.ui.alerts

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixlato.app.enterprise.ui.alerts.compose.EpicAlertSectionContainer
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.model.properties.HomeProperties
import com.ixlato.lib.milton.common.badge.CommonBadgeStyle
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

@Parcelize
data class AlertSectionStyle(
    @Json(name = "type") private val _type: String? = TYPE,
    @Json(name = "id") override val id: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "padding") val padding: CommonPadding? = null,
    @Json(name = "section_title") val sectionTitle: CommonText? = null,
    @Json(name = "contextual_button") val contextualButton: CommonButton? = null,
    @Json(name = "no_alerts_message") val noAlertsMessage: CommonText? = null,
    @Json(name = "badge_style") val badgeStyle: CommonBadgeStyle? = null,
    @Json(name = "alerts") private val _alerts: List<AlertStyle>? = null,
    @Json(name = "footer_button") val footerButton: CommonButton? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : HomeProperties {

    /**
     * Parcelize rebuilds the object through its constructor, so this value is parsed again from
     * _visibilityMode rather than read from the parcel.
     */
    @IgnoredOnParcel
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The section has no action or tap event of its own. Taps reach onClick through the container.
     */
    override val commonAction: CommonAction?
        get() = null

    override val tapAnalytic: DhTracker.Event?
        get() = null

    /**
     * This uses no synchronization, so the first read should happen on one thread. A null alert
     * list becomes an empty list.
     */
    @IgnoredOnParcel
    val alerts: List<AlertStyle> by lazy(LazyThreadSafetyMode.NONE) { _alerts.orEmpty() }

    /**
     * An explicit JSON null for type still reports TYPE.
     */
    override val type: String
        get() = _type ?: TYPE

    override val name: String
        get() = sectionTitle?.value.orEmpty()

    @Composable
    override fun createView(
        modifier: Modifier,
        homeItem: HomeItem,
        onClick: (CommonAction, DhTracker.Event?) -> Unit,
    ) {
        // The style comes from homeItem.properties, not from this. If that value is some other
        // type, the error is logged and nothing is drawn.
        val style = when (val properties = homeItem.properties) {
            is AlertSectionStyle -> properties
            else -> {
                Timber.e(IllegalStateException("Unexpected properties. Expected type: AlertSectionStyle but found ${homeItem.properties}"))
                return
            }
        }

        EpicAlertSectionContainer(
            modifier = modifier,
            alertSectionStyle = style,
            onClick = remember(onClick) { { action: CommonAction -> onClick(action, null) } },
        )
    }

    /**
     * Visibility depends only on this section's own visibilityMode.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    @Parcelize
    data class AlertStyle(
        @Json(name = "identifiers") val identifiers: List<String>? = null,
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "description_style") val descriptionStyle: CommonTextStyle? = null,
        @Json(name = "action") val action: CommonAction? = null,
    ) : Parcelable

    companion object {
        const val TYPE = "mychart_alerts"
    }
}
