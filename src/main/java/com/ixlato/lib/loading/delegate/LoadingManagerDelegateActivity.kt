package com.ixlato.lib.loading.delegate

import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.loading.LoadingType

/**
 * Activity loading facade with lifecycle hooks and explicit stop-all by tag.
 */
interface LoadingManagerDelegateActivity : LoadingManagerDelegate {

    /**
     * Binds activity and toolbar loading callbacks to this manager.
     */
    fun onCreate(activity: AppCompatActivity, toolbarLoadingCallback: ToolbarLoadingCallback)

    /**
     * Stops all activity loading state and clears callback references.
     */
    fun onDestroy()

    /**
     * Stops loading for an original source tag; useful when Fragment/ViewGroup events delegate to the Activity.
     */
    fun stopAllLoading(tagToStop: String, loadingTypeToStop: LoadingType? = null)
}
