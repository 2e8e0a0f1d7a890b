package com.ixlato.lib.milton.common.list

import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.milton.analytic.ListItemWebExternalAnalytic
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.compose.HtmlWebViewData
import com.ixlato.lib.milton.compose.WebView
import com.ixlato.lib.webview.DhWebViewClient
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * All fields are optional. A missing "visibility_mode" key defaults to
 * PageVisibilityMode.DEFAULT's api value rather than null.
 */
@Parcelize
data class ListItemWeb(
    @Json(name = "type")
    override val type: String? = null,
    @Json(name = "divider")
    private val _divider: String? = null,
    @Json(name = "html")
    val html: String? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "padding")
    private val _padding: CommonPadding? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : CommonListItem {

    /**
     * Always null and excluded from the parcel, so this item never carries an id.
     */
    @IgnoredOnParcel
    override val id: String? = null

    override val divider: String?
        get() = _divider

    /**
     * Falls back to DEFAULT_PADDING when the payload has no "padding" object.
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    /**
     * Parsed once from _visibilityMode when the object is built. It is not parcelled, so an
     * unparcelled copy rebuilds it from the same raw string.
     */
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The item itself is the only property consulted when deciding its visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }
    /**
     * Null, so the row has no tap action of its own. Clicks reach onClick only through links
     * inside the HTML.
     */
    override val commonAction: CommonAction?
        get() = null

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        // The column adds large horizontal spacing with no vertical spacing. The item's own
        // padding is applied separately on the WebView.
        Column(
            modifier = modifier.padding(
                horizontal = CommonSize.large,
                vertical = 0.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Read here because composition locals are only available inside composable scope, and
            // the client below needs the context.
            val context = LocalContext.current
            WebView(
                modifier = Modifier
                    .clipToBounds()
                    .commonPadding(padding),
                data = HtmlWebViewData(html),
                additionalActionOnHandleUrl = { url ->
                    DhTrackerSingleton.sendEvent(
                        ListItemWebExternalAnalytic.CommonWebExternalAction(
                            commonActionWeb = CommonActionWeb.external(url)
                        )
                    )
                },
                client = object : DhWebViewClient(context, null) {
                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        // An empty URL returns false, so the WebView handles the load itself.
                        return if (url.isNotEmpty()) {
                            when {
                                URLUtil.isNetworkUrl(url) -> {
                                    onClick(
                                        CommonActionWeb.internal(url)
                                    )
                                    true
                                }

                                url.startsWith("app://") -> {
                                    onClick(CommonActionInternalAppLink.modal(url))
                                    true
                                }

                                else -> {
                                    // Every other scheme is delegated to DhWebViewClient. Its
                                    // result decides whether the WebView loads the URL.
                                    handleUrl(view, url)
                                }
                            }
                        } else {
                            false
                        }
                    }

                    // The request-based overload forwards to the string version, so both callback
                    // paths share the same routing.
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        return shouldOverrideUrlLoading(view, request.url.toString())
                    }
                }
            )

            // Empty 1dp-tall text below the web view
            Text(
                text = "",
                modifier = Modifier.height(1.dp)
            )
        }
    }

    /**
     * TYPE names this item kind. DEFAULT_PADDING is the padding read by the padding getter when
     * none is supplied.
     */
    companion object {
        const val TYPE = "web"
        val DEFAULT_PADDING = CommonPadding(8, 0)
    }
}
