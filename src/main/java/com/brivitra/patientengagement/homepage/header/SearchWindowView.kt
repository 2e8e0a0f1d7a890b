/*
 * Shows a search window: a web view container beneath a loading overlay with an enlarged pulsing
 * heart, all painted in the given color. Creating it announces the loading message for
 * accessibility. hideLoadingOverlay later fades the overlay out, and updateBottomMargin sets the
 * bottom margins of the overlay and the container.
 */
package com.brivitra.patientengagement.homepage.header

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.ui.PulsingHeartView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.homepage.QuickLinkLayout
import com.brivitra.patientengagement.homepage.R

class SearchWindowView (context: Context, color: Int) : FrameLayout(context) {

    private var webviewContainer: FrameLayout? = null
    private var loadingIndicator: PulsingHeartView? = null
    private var loadingOverlay: FrameLayout? = null
    init{
        val view = LayoutInflater.from(context).inflate(R.layout.wp_hmp_search_window, null)
        addView(view)
        webviewContainer = view.findViewById(R.id.wp_search_webview_container)

        loadingOverlay = view.findViewById(R.id.wp_search_loading_overlay)
        loadingIndicator = view.findViewById(R.id.wp_search_loading_indicator)

        setBackgroundColor(color)
        webviewContainer?.setBackgroundColor(color)
        loadingOverlay?.setBackgroundColor(color)

        loadingIndicator?.scaleX = 1.25F
        loadingIndicator?.scaleY = 1.25F

        AccessibilityUtil.announceResId(context, R.string.wp_loadingdialog_general)

        loadingIndicator?.contentDescription = resources.getString(R.string.wp_loadingdialog_general)
    }

    fun hideLoadingOverlay(){
        // Starts from the overlay's current alpha, so a repeated call does not jump back to
        // opaque. After a 300 ms delay it fades over 500 ms, and the overlay stays in the layout
        // at alpha 0.
        val fade = ObjectAnimator.ofFloat(loadingOverlay, "alpha", loadingOverlay?.alpha?:1F, 0F)
        fade.startDelay = 300
        fade.duration = 500
        fade.start()
    }
    /**
     * A null newMargin keeps the overlay's margin but still reassigns its params. With
     * hideMarginForKeyboard the container copies the overlay's margin. Otherwise it takes the
     * keyboard (IME) inset's bottom, or 0 when either value is unavailable.
     */
    fun updateBottomMargin(newMargin: Int?, hideMarginForKeyboard:Boolean){
        val params = loadingOverlay?.layoutParams as android.widget.FrameLayout.LayoutParams
        if(newMargin != null){
            params.bottomMargin = newMargin
        }
        loadingOverlay?.layoutParams = params

        val webviewParams = webviewContainer?.layoutParams as android.widget.FrameLayout.LayoutParams
        if(hideMarginForKeyboard){
            webviewParams.bottomMargin = params.bottomMargin
        } else {
            val insets = QuickLinkLayout.getWindowInsets()
            val keyboard = insets?.getInsets(WindowInsetsCompat.Type.ime())
            webviewParams.bottomMargin = if(insets != null && keyboard!= null) keyboard.bottom else 0
        }
        webviewContainer?.layoutParams = webviewParams
    }
}
