/*
 * Carries an MVP activity's presenter, alerts and loading through the activity's lifecycle.
 */
package com.ixlato.lib.mvp2.delegate

import android.os.Bundle
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivity
import com.ixlato.lib.mvp2.Mvp

/**
 * V and P are bound together, so the presenter returned here is always one that accepts the
 * activity's view type.
 */
interface ActivityDelegate<V : Mvp.View, P : Mvp.Presenter<V>> {
    fun onCreate(savedInstanceState: Bundle?)

    fun onStart()

    fun onStop()

    /**
     * Here outState may be null, while the fragment delegate's onSaveInstanceState takes a
     * non-null Bundle.
     */
    fun onSaveInstanceState(outState: Bundle?)

    fun onDestroy()

    fun getPresenter(): P

    fun displayAlert(alert: Alert<*>)

    fun showLoading(loadingType: LoadingType, show: Boolean)

    fun getLoadingManager(): LoadingManagerDelegateActivity
}
