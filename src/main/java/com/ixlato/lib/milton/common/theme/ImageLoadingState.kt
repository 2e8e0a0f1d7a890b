/*
 * Constant text labels naming each state of an image load.
 */
package com.ixlato.lib.milton.common.theme

object ImageLoadingState {
    const val LOADING = "Loading Image"
    const val ERROR = "Image Load Failed"
    const val EMPTY = "Empty Image"
    const val SUCCESS = ""
}
