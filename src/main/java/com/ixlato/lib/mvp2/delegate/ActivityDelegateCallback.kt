/*
 * Implemented by the host activity of an ActivityDelegate: it creates the presenter and gives the
 * view, the alert view and the toolbar loading callback.
 */
package com.ixlato.lib.mvp2.delegate

import android.view.View
import com.ixlato.lib.loading.delegate.ActivityLoadingManagerProvider
import com.ixlato.lib.loading.delegate.ToolbarLoadingCallback
import com.ixlato.lib.mvp2.Mvp

interface ActivityDelegateCallback<V : Mvp.View, P : Mvp.Presenter<V>> : ActivityLoadingManagerProvider {
    val mvpDelegate: ActivityDelegate<*, P>

    fun createPresenter(): P

    fun getPresenter(): P

    fun getMvpView(): V

    fun getAlertErrorView(): View

    fun getLoadingManagerToolbarCallback(): ToolbarLoadingCallback
}
