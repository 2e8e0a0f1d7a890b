/*
 * Counts app launches; popup and review timing are compared against this count.
 */
package com.ixlato.lib.homescreen.api

interface AppLaunchCounter {
    fun incrementAppLaunchCounter()
    fun currentAppLaunchCount(): Int
}
