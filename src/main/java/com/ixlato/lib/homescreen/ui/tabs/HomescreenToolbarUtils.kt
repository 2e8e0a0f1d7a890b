/*
 * Configures the homescreen toolbar. The picker compose view is shown only when the style enables
 * it and the tab navigator is on a root home or page builder fragment. The logo, toolbar colors
 * and a matching status bar are then applied from the same CommonToolbar style.
 */
package com.ixlato.lib.homescreen.ui.tabs

import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment
import com.ixlato.lib.milton.common.R
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.milton.common.theme.getBackgroundColor
import com.ixlato.lib.milton.common.theme.getIconColor
import com.ixlato.lib.milton.common.theme.getTextColor
import com.ixlato.lib.milton.common.theme.loadLogoImage
import com.ixlato.lib.pagebuilder.ui.PageBuilderFragment

fun setupToolbar(toolbarHelper: DhToolbarHelper, activity: AppCompatActivity, toolbarStyle: CommonToolbar) = with(toolbarHelper) {
        val toolbarPickerComposeView = activity.findViewById<ComposeView>(R.id.dh_toolbar_compose_view_picker)!!
        // The picker is only shown on the root home or page builder screen
        val isPickerFragment = (activity as? BaseHomescreenTabsActivity)?.fragNavController?.run {
            if (isRootFragment) {
                val currentFragment = currentFrag
                (currentFragment is HomescreenMainFragment || currentFragment is PageBuilderFragment)
            } else
                false
        } ?: false
        // Both conditions must hold. GONE rather than INVISIBLE means the hidden picker takes no
        // layout space.
        if (toolbarStyle.showPicker && isPickerFragment) {
            toolbarPickerComposeView.visibility = View.VISIBLE
        } else {
            toolbarPickerComposeView.visibility = View.GONE
        }
        toolbarStyle.loadLogoImage(ivLogo)
        // Colors are resolved with the activity as context and passed in background, icon, text
        // order.
        setToolbarColors(
            toolbarStyle.getBackgroundColor(activity),
            toolbarStyle.getIconColor(activity),
            toolbarStyle.getTextColor(activity),
        )
        // Runs last, so the status bar takes the same background color the toolbar just received.
        toolbarStyle.setStatusBarColor(activity.window)
    }

    /**
     * Only an exact Color.WHITE counts as light, so an off-white such as 0xFFFEFEFE is treated as
     * dark.
     */
    private fun Window.isStatusBarLightColor() = statusBarColor == Color.WHITE

    private fun CommonToolbar.setStatusBarColor(window: Window) {
        window.statusBarColor = getBackgroundColor(window.context)
        // The color is assigned first because this check reads it back from the window. Assigning
        // the whole value replaces any other system UI flags: white gives LIGHT_STATUS_BAR (dark
        // icons), and any other color gives 0.
        window.decorView.systemUiVisibility = if (window.isStatusBarLightColor()) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            0
        }
    }
