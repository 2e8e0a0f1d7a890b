/*
 * Routes loading requests for one activity through a LoadingTagManager and renders the results.
 * onCreate stores the activity and toolbar callback and registers this object as the manager's
 * callback. toggleLoading and stopAllLoading forward to the manager only while an activity is
 * held. toggleLoadingCallback sends toolbar loading to the toolbar callback and every other type
 * to the activity.
 */
package com.ixlato.lib.loading.delegate

import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.loading.LoadingTagManager
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.showLoadingExt

/**
 * Default Activity delegate backed by [LoadingTagManager].
 */
class LoadingManagerDelegateActivityImpl : LoadingManagerDelegateActivity, LoadingTagManager.LoadingCallback {

    private var activity: AppCompatActivity? = null
    private var toolbarLoadingCallback: ToolbarLoadingCallback? = null
    private val loadingManager = LoadingTagManager()

    /**
     * Default tag when a caller passes none: the activity's simple class name, or an empty string
     * once no activity is held.
     */
    private val activityTag: String
        get() = activity?.javaClass?.simpleName.orEmpty()

    override fun onCreate(activity: AppCompatActivity, toolbarLoadingCallback: ToolbarLoadingCallback) {
        this.activity = activity
        this.toolbarLoadingCallback = toolbarLoadingCallback
        loadingManager.setLoadingCallback(this)
    }

    override fun onDestroy() {
        // Stopping before unregistering lets any hide the manager reports still reach
        // toggleLoadingCallback while the activity is set.
        loadingManager.stopAllLoading()
        loadingManager.setLoadingCallback(null)
        activity = null
    }

    override fun toggleLoading(loadingType: LoadingType, show: Boolean, tag: String?) {
        // The activity value is unused; the let only gates the call, so requests before onCreate
        // or after onDestroy are dropped.
        activity?.let {
            loadingManager.toggleLoading(
                tag = tag ?: activityTag,
                type = loadingType,
                wantToShow = show
            )
        }
    }

    override fun stopAllLoading(tagToStop: String, loadingTypeToStop: LoadingType?) {
        activity?.let {
            loadingManager.stopLoadingByTag(tagToStop, loadingTypeToStop)
        }
    }

    override fun toggleLoadingCallback(loadingType: LoadingType, show: Boolean) {
        if (loadingType is LoadingType.ToolbarLoading) {
            toolbarLoadingCallback?.toggleToolbarLoading(show)
        } else {
            activity?.showLoadingExt(loadingType, show)
        }
    }
}
