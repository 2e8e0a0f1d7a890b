/*
 * Holds shared styling helpers for Compose and views. switchColors builds Material switch colors
 * from the theme's branded tint, and setMargins converts dp values to pixels and applies each
 * non-null one to a view's margin layout params.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.brivitra.patientengagement.core.session.IPETheme

object UiUtils {

    @Composable
    fun switchColors(context: Context?, theme: IPETheme): SwitchColors {
        // The branded color value from the theme is wrapped in a Compose Color; context may be
        // null and is passed through as is.
        val tintColor = Color(
            theme.getBrandedColor(
                context,
                IPETheme.BrandedColor.TINT_COLOR
            )
        )
        // The checked thumb and track share the tint, and the unchecked ones share black. The
        // track alphas make each track a see-through version of its thumb color.
        return SwitchDefaults.colors(
            checkedThumbColor = tintColor,
            checkedTrackColor = tintColor,
            checkedTrackAlpha = 0.2509804f,
            uncheckedThumbColor = Color.Black,
            uncheckedTrackColor = Color.Black,
            uncheckedTrackAlpha = 0.5019608f
        )
    }

    /**
     * Applies the provided margins (in DP) to the provided view, if the layout params support margins
     */
    @JvmStatic
    fun setMargins(
        context: Context?, v: View,
        dpTop: Float?, dpRight: Float?, dpBottom: Float?, dpLeft: Float?,
        dpStart: Float?, dpEnd: Float?
    ) {
        // A view whose layout params have no margins is left unchanged, with no error.
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            // A null dimension keeps the view's current margin. Each value is converted by
            // UiUtil.convertDpToPixel and truncated by toInt, so 1.5 px becomes 1.
            dpTop?.let { marginLayoutParams.topMargin =
                UiUtil.convertDpToPixel(context, it).toInt() }
            dpRight?.let { marginLayoutParams.rightMargin =
                UiUtil.convertDpToPixel(context, it).toInt() }
            dpBottom?.let { marginLayoutParams.bottomMargin =
                UiUtil.convertDpToPixel(context, it).toInt() }
            dpLeft?.let { marginLayoutParams.leftMargin =
                UiUtil.convertDpToPixel(context, it).toInt() }
            // Start and end are set apart from left and right; when both pairs are given,
            // MarginLayoutParams decides which takes effect as layout direction resolves.
            dpStart?.let { marginLayoutParams.marginStart =
                UiUtil.convertDpToPixel(context, it).toInt() }
            dpEnd?.let { marginLayoutParams.marginEnd =
                UiUtil.convertDpToPixel(context, it).toInt() }
        }
    }
}
