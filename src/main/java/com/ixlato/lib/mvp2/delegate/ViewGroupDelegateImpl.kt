/*
 * Drives a presenter and alert and loading helpers from a ViewGroup's window attach and detach and
 * its saved-state hooks. Restore comes before attach. onRestoreInstanceState unwraps an
 * MvpViewSavedState, passes the inner state to the superclass and keeps the presenter bundle in a
 * field. onAttachedToWindow later hands that bundle to the presenter before attaching the view.
 * onSaveInstanceState wraps the superclass state together with a bundle the presenter fills.
 * Detach stops the presenter and helpers but keeps all of these objects for a later reattach.
 */
package com.ixlato.lib.mvp2.delegate

import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateViewGroup
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateViewGroupImpl
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateViewGroup
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateViewGroupImpl
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.mvp2.view.MvpViewSavedState

/**
 * Delegate logic implementation for mvp view group
 */
internal class ViewGroupDelegateImpl<V : Mvp.View, P : Mvp.Presenter<V>>(callback: ViewGroupMvpDelegateCallback<out V, out P>) : ViewMvpDelegate<V, P> {
    /**
     * The unchecked cast removes the out-projection so createPresenter and getMvpView can be used
     * as P and V; it is erased at runtime.
     */
    private val callback: ViewGroupMvpDelegateCallback<V, P> = callback as ViewGroupMvpDelegateCallback<V, P>
    private var presenter: P? = null
    /**
     * Holds the bundle from the last restore until attach, which passes it to restoreState once
     * and then clears it.
     */
    private var savedInstanceState: Bundle? = null
    private var alertDelegate: AlertHandlerDelegateViewGroup? = null
    private var loadingManager: LoadingManagerDelegateViewGroup? = null

    override fun onAttachedToWindow() {
        if (alertDelegate == null) {
            alertDelegate = AlertHandlerDelegateViewGroupImpl()
        }

        alertDelegate?.onAttachedToWindow(callback.alertErrorView)

        if (loadingManager == null) {
            loadingManager = LoadingManagerDelegateViewGroupImpl()
        }

        // The callback must be the host ViewGroup itself, otherwise this cast throws
        // ClassCastException.
        loadingManager?.onAttachedToWindow(callback as ViewGroup)

        if (presenter == null) {
            presenter = this.callback.createPresenter()
        }

        // Unlike the activity and fragment delegates, state is restored before attachView, so the
        // presenter has no view while restoring.
        savedInstanceState?.let {
            presenter?.restoreState(it)
            savedInstanceState = null
        }

        presenter?.attachView(callback.mvpView)
    }

    override fun onDetachedFromWindow() {
        presenter?.detachView()
        alertDelegate?.onDetachedFromWindow()
        loadingManager?.onDetachedFromWindow()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = callback.superOnSaveInstanceState()
        // When the superclass saves nothing, this returns null and the presenter's state is not
        // saved at all.
        if (superState != null) {
            val savedState = MvpViewSavedState(superState)
            val bundle = Bundle()
            savedState.state = bundle
            presenter?.saveState(bundle)
            return savedState
        }
        return null
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // A state not produced by this delegate goes straight to the superclass and leaves the
        // held bundle unchanged.
        if (state !is MvpViewSavedState) {
            callback.superOnRestoreInstanceState(state)
            return
        }

        val ss: MvpViewSavedState = state
        callback.superOnRestoreInstanceState(ss.superState)
        savedInstanceState = ss.state
    }

    override fun getPresenter(): P {
        // Stricter than the other delegates: it also throws when a presenter exists but
        // getNullableView() returns null, for example after onDetachedFromWindow has called
        // detachView.
        if (presenter == null || presenter?.getNullableView() == null) {
            throw IllegalStateException("Alert need to call after super.onAttachedToWindow() " +
                    "in the host View so that the View.createPresenter() has been called.")
        } else {
            return presenter!!
        }
    }

    override fun displayAlert(alert: Alert<*>) {
        alertDelegate?.displayError(alert) ?: throw IllegalStateException("Alert need to call " +
                "after super.onAttachedToWindow() " +
                "in the host View.")
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        // Throws before the first onAttachedToWindow. After a detach, the loading manager still
        // exists, so the call is passed on.
        loadingManager?.toggleLoading(loadingType, show)
                ?: throw IllegalStateException("Calling the loading manager should" +
                        " only be after super.onAttachedToWindow() in the host view")
    }
}
