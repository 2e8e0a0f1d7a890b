/*
 * Stands in for a list entry whose type matched no item class during deserialization, so the page
 * can still render something. It reports fixed values for divider, visibility, padding, id and
 * action, and draws a red, full-size text that names the unmatched type.
 */
package com.ixlato.lib.milton.common.list

import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.commonPadding
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/** Used when an unexpected type is encountered while deserializing. **/
@Parcelize
data class ListItemFallback(
    @Json(name = "type") override val type: String = "",
) : CommonListItem, Parcelable {

    /**
     * Always the same divider string, since the fallback carries no divider data of its own.
     */
    override val divider: String
        get() = "default"

    override val visibilityMode: PageVisibilityMode
        get() = PageVisibilityMode.DEFAULT
    override val padding: CommonPadding
        get() = DEFAULT_PADDING
    /**
     * No id and no action, and the composable never calls onClick, so this item cannot be clicked.
     */
    override val id: String?
        get() = null
    override val commonAction: CommonAction?
        get() = null

    /**
     * The item itself is the only property checked for visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        Text(
            "Failed to deserialize Type: $type",
            modifier = modifier
                .background(Color.Red)
                .fillMaxSize()
                .commonPadding(padding)
        )
    }

    companion object {
        /**
         * Built from 16 and applied to the error text through padding.
         */
        private val DEFAULT_PADDING: CommonPadding = CommonPadding(16)
    }
}
