/*
 * Handles loading requests for one fragment. Content-level loading stays in its own
 * LoadingTagManager, and every other level goes to the host activity's delegate. onStart binds the
 * fragment and registers this object as the manager's callback. onStop stops this fragment's tag
 * both locally and at the activity, then unregisters and drops the fragment. Requests that arrive
 * while no fragment is bound are ignored.
 */
package com.ixlato.lib.loading.delegate

import androidx.fragment.app.Fragment
import com.ixlato.lib.loading.LoadingTagManager
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.showLoadingExt
import timber.log.Timber

/**
 * Default Fragment delegate that owns content-level loading and delegates activity-level loading upward.
 */
class LoadingManagerDelegateFragmentImpl : LoadingManagerDelegateFragment, LoadingTagManager.LoadingCallback {
    private var fragment: Fragment? = null
    private val loadingManager = LoadingTagManager()

    /**
     * Fallback tag: the fragment's tag when it has one, otherwise its simple class name, and empty
     * when unbound. A fragment added with tag "list" uses "list".
     */
    private val fragmentTag: String
        get() = fragment?.let {
            if (it.tag.isNullOrEmpty()) it.javaClass.simpleName else it.tag
        }.orEmpty()

    override fun onStart(fragment: Fragment) {
        this.fragment = fragment
        loadingManager.setLoadingCallback(this)
    }

    override fun onStop() {
        // Only the default fragment tag is stopped, here and at the activity, so loading started
        // with a caller-supplied tag is not covered by these two calls.
        loadingManager.stopLoadingByTag(fragmentTag)
        getActivityLoadingManager()?.stopAllLoading(tagToStop = fragmentTag)
        loadingManager.setLoadingCallback(null)
        fragment = null
    }

    override fun toggleLoading(loadingType: LoadingType, show: Boolean, tag: String?) {
        if (fragment != null) {
            if (loadingType.isContentLevel()) {
                // Handle toggle Loading for content level on this Fragment
                loadingManager.toggleLoading(
                    tag = tag ?: fragmentTag,
                    type = loadingType,
                    wantToShow = show
                )
            } else {
                // Handle toggle Loading for other levels sending it to the Activity
                getActivityLoadingManager()?.toggleLoading(
                    loadingType = loadingType,
                    show = show,
                    tag = tag ?: fragmentTag
                )
            }
        }
    }

    private fun getActivityLoadingManager(): LoadingManagerDelegateActivity? =
        fragment?.activity?.let { activity ->
            if (activity is ActivityLoadingManagerProvider) {
                activity.getActivityLoadingManager()
            } else {
                // After logging, this returns null, so activity-level toggles and the activity
                // stop in onStop are skipped for such a host.
                Timber.e("Error cannot handle Activity level loading on Fragment: $activity")
                null
            }
        }

    override fun toggleLoadingCallback(loadingType: LoadingType, show: Boolean) {
        fragment?.showLoadingExt(loadingType, show)
    }
}
