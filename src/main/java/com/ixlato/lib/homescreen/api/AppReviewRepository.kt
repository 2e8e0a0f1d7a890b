/*
 * Decides whether the in-app review prompt should be displayed.
 */
package com.ixlato.lib.homescreen.api

interface AppReviewRepository {
    fun shouldReviewDisplay(): Boolean
}
