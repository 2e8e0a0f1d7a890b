/*
 * Shows a parcelable header row in a Compose lazy list. The title comes either from a literal
 * string or from a string resource. It is drawn in the theme's primary color at 22sp, medium
 * weight. Padding is large on the start, top and end sides, with a default-sized bottom.
 */
package com.ixlato.lib.wayfinding.ui.select.list

import android.os.Parcelable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.StringResourceText
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class TitleItem(val titleText: String?, val titleResId: Int) : CommonLazyItem, Parcelable {
    @Composable
    override fun createComposable(
        modifier: Modifier, onClick: (CommonAction) -> Unit
    ) {
        val primary = MaterialTheme.colors.primary
        // A non-null titleText always wins, and titleResId is read only when titleText is null.
        // Both branches repeat the same padding, color and size so the two kinds of header look
        // alike.
        if (titleText == null) {
            StringResourceText(
                titleResId,
                modifier = modifier.padding(
                    start = CommonSize.large, top = CommonSize.large, end = CommonSize.large, bottom = CommonSize.default
                ),
                color = primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium
            )
        } else {
            // Only the literal title goes through toSentenceCase; the resource branch does not.
            Text(
                text = titleText.toSentenceCase(),
                modifier = modifier.padding(
                    start = CommonSize.large, top = CommonSize.large, end = CommonSize.large, bottom = CommonSize.default
                ),
                color = primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
