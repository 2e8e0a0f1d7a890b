/*
 * Shows or hides the toolbar's progress indicator for LoadingType.ToolbarLoading.
 */
package com.ixlato.lib.loading.delegate

interface ToolbarLoadingCallback {

    fun toggleToolbarLoading(show: Boolean)
}
