/*
 * Base DhBaseActivity that implements Mvp.View by passing lifecycle events, alerts and loading
 * requests to a lazily created ActivityDelegateImpl, which supplies the presenter and the loading
 * manager. Each lifecycle override runs super before the delegate. Errors become snackbar alerts
 * anchored on rootView, and showProgress becomes toolbar loading with this activity as the toolbar
 * callback.
 */
package com.ixlato.lib.mvp2.view

import android.os.Bundle
import android.view.View
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivity
import com.ixlato.lib.loading.delegate.ToolbarLoadingCallback
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.mvp2.delegate.ActivityDelegate
import com.ixlato.lib.mvp2.delegate.ActivityDelegateCallback
import com.ixlato.lib.mvp2.delegate.ActivityDelegateImpl

/**
 * Base MVPActivity, which should be used on all Activities.
 * The only change here the delegate is used for the implementation of abstract function
 */
abstract class MvpDhBaseActivity<V : Mvp.View, P : Mvp.Presenter<V>> :
        DhBaseActivity(), Mvp.View, ActivityDelegateCallback<V, P> {

    /**
     * Stays null until getMvpDelegate first runs, which normally happens in onCreate through
     * mvpDelegate.
     */
    private var activityDelegate: ActivityDelegate<in V, out P>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpDelegate.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        mvpDelegate.onStart()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mvpDelegate.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mvpDelegate.onDestroy()
    }

    override fun getPresenter(): P {
        return mvpDelegate.getPresenter()
    }

    override fun getMvpView(): V {
        // Unchecked cast: the concrete subclass must also implement V, or the failure appears
        // where the view is used.
        @Suppress("UNCHECKED_CAST")
        return this as V
    }

    override val mvpDelegate: ActivityDelegate<*, P> get() {
        // Created on first call and kept for the activity's life.
        if (activityDelegate == null) {
            activityDelegate = ActivityDelegateImpl(this)
        }
        @Suppress("UNCHECKED_CAST")
        return activityDelegate as ActivityDelegate<*, P>
    }

    // region: Mvp.View implementation
    override fun displayError(error: String) {
        // Errors always take the snackbar path through displayAlert, so overriding displayAlert
        // changes error display too.
        displayAlert(Alert.SnackbarMessage(error))
    }

    override fun displayAlert(alert: Alert<*>) {
        mvpDelegate.displayAlert(alert)
    }

    override fun showProgress(show: Boolean) {
        showLoading(LoadingType.ToolbarLoading, show)
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        mvpDelegate.showLoading(loadingType, show)
    }
    // endregion

    // region: MvpDelegateCallback implementation
    override fun getActivityLoadingManager(): LoadingManagerDelegateActivity {
        return mvpDelegate.getLoadingManager()
    }

    override fun getLoadingManagerToolbarCallback(): ToolbarLoadingCallback {
        // This class does not declare ToolbarLoadingCallback itself, so returning this relies on
        // DhBaseActivity being one; its toggleToolbarLoading decides what toolbar loading shows.
        return this
    }

    override fun getAlertErrorView(): View {
        // Alerts attach to the rootView provided by DhBaseActivity.
        return rootView
    }
    // endregion
}
