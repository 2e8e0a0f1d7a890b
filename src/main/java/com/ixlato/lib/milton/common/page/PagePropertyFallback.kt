/*
 * Keeps a raw JSON string and shows it as body text in a box with a fixed background color. It has
 * a null id, the default visibility mode, no properties affecting visibility and a null action, so
 * containsId always returns false for it.
 */
package com.ixlato.lib.milton.common.page

import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.mvvm.Mvvm
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class PagePropertyFallback(
    val json: String,
) : PageProperty {
    /**
     * Only json is parceled, because these fields are marked as ignored. After unparceling, the
     * initializers set them again to the same constants.
     */
    @IgnoredOnParcel
    override val id: String? = null
    @IgnoredOnParcel
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.DEFAULT
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = emptyList()

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: PageChildOnClick
    ) {
        // The onFlow and childOnClick callbacks are never invoked here.
        Box(
            modifier = modifier.backgroundFromCommonColor(commonColor = CommonColor("#ff00ff")),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = json,
                style = MaterialTheme.typography.body1
            )
        }
    }

    override val commonAction: CommonAction?
        get() = null

    companion object {
        const val TYPE: String = ""
    }
}
