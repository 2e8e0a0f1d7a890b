/*
 * Implemented by the host fragment of a FragmentDelegate: it creates the presenter and gives the
 * view and the alert view.
 */
package com.ixlato.lib.mvp2.delegate

import android.view.View
import com.ixlato.lib.mvp2.Mvp

interface FragmentDelegateCallback<V : Mvp.View, P : Mvp.Presenter<V>> {
    val presenter: P

    val mvpView: V

    val mvpDelegate: FragmentDelegate<V, P>

    val alertErrorView: View

    fun createPresenter(): P
}
