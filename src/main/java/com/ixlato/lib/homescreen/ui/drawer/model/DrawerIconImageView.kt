/*
 * Parcelable lazy-list item for the drawer that carries an optional label, icon and action, and
 * draws itself through DrawerIconHorizontalView.
 */
package com.ixlato.lib.homescreen.ui.drawer.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.compose.GrayLoadingBox
import kotlinx.parcelize.Parcelize

@Parcelize
data class DrawerIconImageView(
        val name: String?,
        val icon: CommonImage? = null,
        val action: CommonAction? = null,
) : CommonLazyItem {
    @Composable
    override fun createComposable(
            modifier: Modifier,
            onClick: (CommonAction) -> Unit,
    ) {
        // Passes this instance so the view reads the icon and action from it; that view never
        // reads name.
        DrawerIconHorizontalView(
                modifier = modifier,
                item = this,
                onClick = onClick,
        )
    }
}

// Placeholder shown while the drawer icon image is loading.
internal val LogoLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    GrayLoadingBox()
}
