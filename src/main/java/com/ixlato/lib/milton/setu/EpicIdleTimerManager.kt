/*
 * Contract for the idle countdown. Start, stop and reset drive the timer, and setTimeoutListener
 * installs callbacks for when the timer expires and for when cleanup after the timeout ends.
 */
package com.ixlato.lib.milton.setu

interface EpicIdleTimerManager {

    /**
     * starts the idle timer
     */
    fun startTimer()

    /**
     * stops the timer from ticking
     */
    fun stopTimer()


    /**
     * resets timer back to full countdown
     */
    fun resetTimer()

    /**
     * updates the timers timeout callback functions
     * @param onIdleTimeout the lamda that will be executed at the time of timout
     * @param onIdleTimeoutComplete the lamda that will be executed upon finishing timeout clean up
     */
    fun setTimeoutListener(onIdleTimeout: (() -> Unit)? = null, onIdleTimeoutComplete: (() -> Unit)? = null)
}
