/*
 * Gives a ViewGroup the same loading routing as the fragment delegate. Content-level loading stays
 * in its own LoadingTagManager, and other levels go to the activity delegate. Binding happens in
 * onAttachedToWindow. onDetachedFromWindow stops this view's tag locally and at the activity
 * before it unregisters and drops the view. The activity delegate is found through the view's
 * context, and requests are ignored while no view is bound.
 */
package com.ixlato.lib.loading.delegate

import android.view.ViewGroup
import com.ixlato.lib.loading.LoadingTagManager
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.showLoadingExt
import timber.log.Timber

/**
 * Default ViewGroup delegate with the same bubbling behavior as the Fragment delegate.
 */
class LoadingManagerDelegateViewGroupImpl : LoadingManagerDelegateViewGroup, LoadingTagManager.LoadingCallback {
    private var viewGroup: ViewGroup? = null
    private val loadingManager = LoadingTagManager()

    /**
     * Fallback tag: a positive view id as decimal text, otherwise the class simple name, and empty
     * when unbound. A view with id 42 tags as "42". A view without an id (View.NO_ID is -1) uses
     * its class name.
     */
    private val viewGroupTag: String
        get() {
            // The value is copied to a local so the non-null smart cast holds, since a mutable
            // property cannot be smart-cast.
            val currentViewGroup = viewGroup
            return when {
                currentViewGroup == null -> ""
                currentViewGroup.id > 0 -> currentViewGroup.id.toString()
                else -> currentViewGroup.javaClass.simpleName
            }
        }

    override fun onAttachedToWindow(viewGroup: ViewGroup) {
        this.viewGroup = viewGroup
        loadingManager.setLoadingCallback(this)
    }

    override fun onDetachedFromWindow() {
        // As with the fragment delegate, only the default tag is stopped.
        loadingManager.stopLoadingByTag(tagToStop = viewGroupTag)
        getActivityLoadingManager()?.stopAllLoading(tagToStop = viewGroupTag)
        loadingManager.setLoadingCallback(null)
        viewGroup = null
    }

    override fun toggleLoading(loadingType: LoadingType, show: Boolean, tag: String?) {
        if (viewGroup != null) {
            if (loadingType.isContentLevel()) {
                // Handle toggle Loading for content level on this ViewGroup
                loadingManager.toggleLoading(
                    tag = tag ?: viewGroupTag,
                    type = loadingType,
                    wantToShow = show
                )
            } else {
                // Handle toggle Loading for other levels sending it to the Activity
                getActivityLoadingManager()?.toggleLoading(
                    loadingType = loadingType,
                    show = show,
                    tag = tag ?: viewGroupTag
                )
            }
        }
    }

    private fun getActivityLoadingManager(): LoadingManagerDelegateActivity? =
        viewGroup?.context?.let { context ->
            if (context is ActivityLoadingManagerProvider) {
                context.getActivityLoadingManager()
            } else {
                Timber.e("Error cannot handle Activity level loading on ViewGroup: $context")
                null
            }
        }

    override fun toggleLoadingCallback(loadingType: LoadingType, show: Boolean) {
        viewGroup?.showLoadingExt(loadingType, show)
    }
}
