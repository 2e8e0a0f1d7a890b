/*
 * Shows a home page in a web view behind a loading overlay given to the factory. The overlay fades
 * out once a page whose URL contains "central-home" finishes loading. Starting the first load, and
 * each later start of a central-home page, arms a 20-second Timer that calls onSessionTimeout on
 * the view's thread unless hideOverlay cancels it. showErrorState and unlockOverlay toggle a lock
 * that stops finished loads from hiding the overlay while the error state is shown.
 */
package com.brivitra.patientengagement.core.mychartcentral

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.cache.LockBoolean
import com.brivitra.patientengagement.core.utilities.checkOverlayReady
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

class MyChartCentralHomepageWebViewFragment : MyChartWebViewFragment() {
    interface IOnMyChartCentralHomepageErrorListener {
        fun onError()
    }

    private var loadingOverlay: FrameLayout? = null
    private var errorListener: IOnMyChartCentralHomepageErrorListener? = null
    private var hideTimer: Timer? = null
    /**
     * Delay before the pending timer calls onSessionTimeout: 20000 ms, that is 20 seconds after
     * the latest scheduleHide.
     */
    private val hideDelayMillis: Long = 20000 // set the automatic hide duration here (in milliseconds)
    private var firstLoad = true
    /**
     * True while the error state is shown; every read and write happens inside synchronized blocks
     * on this object.
     */
    private var overlayLock = LockBoolean(false)

    companion object WebViewFactory {
        fun newInstance(
            webViewArgs: MyChartWebArgs?,
            pageLoadedListener: MyChartCentralHomepageWebViewFragmentManager?,
            loadingOverlay: FrameLayout?, listener: IOnMyChartCentralHomepageErrorListener
        ): MyChartCentralHomepageWebViewFragment {
            val webViewFragment = MyChartCentralHomepageWebViewFragment()
            val bundle = Bundle()
            bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webViewArgs)

            putArguments(
                bundle, pageLoadedListener ?: MyChartCentralHomepageWebViewFragmentManager(), "",
                ButtonStyle.NONE, false, false
            )
            webViewFragment.arguments = bundle
            webViewFragment.manager = pageLoadedListener
            webViewFragment.loadingOverlay = loadingOverlay
            webViewFragment.errorListener = listener
            return webViewFragment
        }
    }

    override fun onPageLoadStarted(url: String?) {
        super.onPageLoadStarted(url)
        if (firstLoad) {
            firstLoad = false
            scheduleHide()
        }
        // A central-home start restores the overlay and restarts the timer. On the first load,
        // this replaces the timer just armed above.
        if(Objects.toString(url,"").contains("central-home")) {
            resetOverlay()
        }
    }

    override fun onPageLoadFinished(url: String?) {
        super.onPageLoadFinished(url)
        if (Objects.toString(url,"").contains("central-home")) {
            // Skipped while the error state holds the lock, so a late page finish cannot reveal
            // the web view over the error.
            synchronized(overlayLock) {
                if (!overlayLock.get()) {
                    webView?.visibility = View.VISIBLE
                    hideOverlay()
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        hideTimer?.cancel()
        hideTimer = null
    }

    private fun hideOverlay() {
        if(checkOverlayReady(loadingOverlay != null) != null) return
        hideTimer?.cancel()
        hideTimer = null
        // Fades from the current alpha to 0 after a 300 ms delay over 500 ms. Visibility is
        // untouched, so resetOverlay only sets alpha back to 1.
        val fadeOutAnimation = ObjectAnimator.ofFloat(loadingOverlay!!, "alpha", loadingOverlay!!.alpha, 0f)
        fadeOutAnimation.startDelay = 300
        fadeOutAnimation.duration = 500
        fadeOutAnimation.start()
    }

    private fun scheduleHide() {
        hideTimer?.cancel()
        // Cancelling first leaves at most one pending timer. TimerTask runs on the Timer's own
        // thread, so the timeout is posted to the view and dropped when there is no view.
        hideTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    view?.post {
                        onSessionTimeout()
                    }
                }
            }, hideDelayMillis)
        }
    }

    private fun resetOverlay() {
        if(checkOverlayReady(loadingOverlay != null) != null) return
        loadingOverlay!!.alpha = 1f // Reset to fully visible
        scheduleHide()
    }

    /**
     * Only the first call while unlocked notifies the listener; later failures are ignored until
     * unlockOverlay.
     */
    fun showErrorState() {
        webView?.visibility = View.INVISIBLE
        synchronized(overlayLock) {
            if (!overlayLock.get()) {
                overlayLock.set(true)
                errorListener?.onError()
                hideOverlay()
            }
        }
    }

    fun unlockOverlay() {
        webView?.visibility = View.INVISIBLE
        synchronized(overlayLock) {
            if (overlayLock.get()) {
                overlayLock.set(false)
                resetOverlay()
                requestLoginToken()
            }
        }
    }
}
