/*
 * Adapts the MyChart library's static WPAPIIdleTimer to EpicIdleTimerManager. Start, reset and
 * stop forward directly, and setTimeoutListener wraps two optional callbacks in a listener object.
 * Assigning the private property swaps the registration, so the previous listener is removed
 * before the new one is added.
 */
package com.ixlato.lib.milton.setu.version

import com.ixlato.lib.milton.setu.EpicIdleTimerManager

import epic.mychart.android.library.api.classes.WPAPIIdleTimer
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener

internal class EpicIdleTimerManagerImpl : EpicIdleTimerManager {

    /**
     * Property responsible for handling IdleTimeout.
     *
     * Only one listener is ever registered at a time.
     */
    private var timeoutListener: IWPOnIdleTimeoutListener? = null
        set(value) {
            // Removing the old listener first stops a replaced listener from still firing.
            // Assigning null only removes it.
            timeoutListener?.let(WPAPIIdleTimer::removeTimeoutListener)
            field = value
            value?.let(WPAPIIdleTimer::addTimeoutListener)
        }

    override fun startTimer() = WPAPIIdleTimer.startTimer()
    override fun resetTimer() = WPAPIIdleTimer.resetTimer()
    override fun stopTimer() = WPAPIIdleTimer.stopTimer()
    override fun setTimeoutListener(onIdleTimeout: (() -> Unit)?, onIdleTimeoutComplete: (() -> Unit)?) {
        // Each call builds a fresh listener, and a null callback is skipped when the timer fires.
        object : IWPOnIdleTimeoutListener {
            override fun onIdleTimeout() {
                onIdleTimeout?.invoke()
            }

            override fun onIdleTimeoutComplete() {
                onIdleTimeoutComplete?.invoke()
            }
        }.also { listener -> timeoutListener = listener }
    }
}
