/*
 * Base pager activity on DhBaseActivityPager that implements Mvp.View by passing lifecycle events,
 * alerts and loading requests to a lazily created ActivityDelegateImpl, which supplies the
 * presenter and the loading manager. Each lifecycle override lets the pager base run first, then
 * the delegate. Errors turn into snackbar alerts shown over rootView, and showProgress turns into
 * toolbar loading handled through this activity.
 */
package com.ixlato.lib.mvp2.view

import android.os.Bundle
import android.view.View
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.component.ui.DhBaseActivityPager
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
abstract class MvpDhBasePagerActivity<V : Mvp.View, P : Mvp.Presenter<V>> :
        DhBaseActivityPager(), Mvp.View, ActivityDelegateCallback<V, P> {

    /**
     * Null until the first getMvpDelegate call, which onCreate triggers through mvpDelegate.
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
        // The cast is unchecked, so a subclass that does not implement V fails only when the
        // returned view is used.
        @Suppress("UNCHECKED_CAST")
        return this as V
    }

    override val mvpDelegate: ActivityDelegate<*, P> get() {
        // Built once on first access; later calls return the same delegate.
        if (activityDelegate == null) {
            activityDelegate = ActivityDelegateImpl(this)
        }
        @Suppress("UNCHECKED_CAST")
        return activityDelegate as ActivityDelegate<*, P>
    }

    // region: Mvp.View implementation
    override fun displayError(error: String) {
        // All error text is shown as a snackbar alert via displayAlert, so one override there
        // covers both paths.
        displayAlert(Alert.SnackbarMessage(error))
    }

    override fun displayAlert(alert: Alert<*>) {
        mvpDelegate.displayAlert(alert)
    }

    override fun showProgress(show: Boolean) {
        // Plain progress is always mapped to toolbar loading.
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
        // Returning this works only because DhBaseActivityPager is a ToolbarLoadingCallback; this
        // class does not declare that interface itself.
        return this
    }

    override fun getAlertErrorView(): View {
        // Alerts are anchored on the pager base's rootView.
        return rootView
    }
    // endregion
}
