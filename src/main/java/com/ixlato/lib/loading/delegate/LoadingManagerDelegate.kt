/*
 * Shows or hides a loading indicator of a given type, counted per tag (the owner's default tag
 * when none is given).
 */
package com.ixlato.lib.loading.delegate

import com.ixlato.lib.loading.LoadingType

interface LoadingManagerDelegate {

    fun toggleLoading(loadingType: LoadingType, show: Boolean, tag: String? = null)
}
