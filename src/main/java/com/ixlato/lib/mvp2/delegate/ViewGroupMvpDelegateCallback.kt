/*
 * Implemented by the host view of a ViewMvpDelegate: it creates the presenter, gives the view and
 * the alert view, and exposes the framework's own state saving.
 */
package com.ixlato.lib.mvp2.delegate

import android.os.Parcelable
import android.view.View
import com.ixlato.lib.mvp2.Mvp

interface ViewGroupMvpDelegateCallback<V : Mvp.View, P : Mvp.Presenter<V>> {
    val presenter: P

    val mvpView: V

    val mvpDelegate: ViewMvpDelegate<V, P>

    val alertErrorView: View

    fun createPresenter(): P

    fun superOnSaveInstanceState(): Parcelable?

    fun superOnRestoreInstanceState(state: Parcelable)
}
