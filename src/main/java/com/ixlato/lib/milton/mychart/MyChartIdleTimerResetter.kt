/*
 * Single-method callback for resetting an idle timer; usable as a lambda.
 */
package com.ixlato.lib.milton.mychart

fun interface MyChartIdleTimerResetter {
    fun reset()
}
