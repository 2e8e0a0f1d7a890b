/*
 * Base AppCompatActivity that implements Mvp.View by passing lifecycle events, alerts and loading
 * requests to a lazily created ActivityDelegateImpl, which supplies the presenter and the loading
 * manager. Each lifecycle override calls super first and then the delegate. Errors become snackbar
 * alerts over the content view. showProgress maps to toolbar loading, whose toggleToolbarLoading
 * here only logs until a subclass overrides it. Disposables from addToDisposables are handed to
 * RxLifecycleAutoDispose together with the lifecycle state current at that moment.
 */
package com.ixlato.lib.mvp2.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivity
import com.ixlato.lib.loading.delegate.ToolbarLoadingCallback
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.mvp2.delegate.ActivityDelegate
import com.ixlato.lib.mvp2.delegate.ActivityDelegateCallback
import com.ixlato.lib.mvp2.delegate.ActivityDelegateImpl
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Base MVPActivity, which should be used on all Activities.
 * The only change here the delegate is used for the implementation of abstract function
 */
abstract class MvpAppCompatActivity<V : Mvp.View, P : Mvp.Presenter<V>> :
        AppCompatActivity(), Mvp.View, ActivityDelegateCallback<V, P>, ToolbarLoadingCallback {

    /**
     * Null until getMvpDelegate first runs; every hook reads it through mvpDelegate, so onCreate
     * normally creates it.
     */
    private var activityDelegate: ActivityDelegate<in V, out P>? = null

    // region: disposables
    private val rxLifecycleAutoDispose = RxLifecycleAutoDispose(lifecycle)
    // endregion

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
        // Unchecked cast: a subclass must also implement V, or the error shows up only where the
        // returned view is used.
        @Suppress("UNCHECKED_CAST")
        return this as V
    }

    override val mvpDelegate: ActivityDelegate<*, P> get() {
        // Built on first access and reused afterwards.
        if (activityDelegate == null) {
            activityDelegate = ActivityDelegateImpl(this)
        }
        @Suppress("UNCHECKED_CAST")
        return activityDelegate as ActivityDelegate<*, P>
    }

    protected fun addToDisposables(disposable: Disposable) {
        rxLifecycleAutoDispose.add(disposable, lifecycle.currentState)
    }

    //region: Kotlin support aliases
    protected fun addDisposableKt(disposable: Disposable) {
        rxLifecycleAutoDispose.add(disposable, lifecycle.currentState)
    }
    //endregion

    // region: Mvp.View implementation
    override fun displayError(error: String) {
        // Every error message becomes a snackbar alert through displayAlert, so overriding
        // displayAlert also changes how errors look.
        displayAlert(Alert.SnackbarMessage(error))
    }

    override fun displayAlert(alert: Alert<*>) {
        mvpDelegate.displayAlert(alert)
    }

    override fun showProgress(show: Boolean) {
        // Generic progress always means toolbar loading, and getLoadingManagerToolbarCallback
        // offers this activity as the toolbar callback.
        showLoading(LoadingType.ToolbarLoading, show)
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        mvpDelegate.showLoading(loadingType, show)
    }

    override fun toggleToolbarLoading(show: Boolean) {
        // The default only logs an error; a subclass with a toolbar indicator overrides this to
        // show or hide it.
        Timber.e("Error need to override the toggleToolbarLoading in the MvpAppCompatActivity to show toolbar loading")
    }
    // endregion

    // region: MvpDelegateCallback implementation
    override fun getActivityLoadingManager(): LoadingManagerDelegateActivity {
        return mvpDelegate.getLoadingManager()
    }

    override fun getLoadingManagerToolbarCallback(): ToolbarLoadingCallback {
        return this
    }

    override fun getAlertErrorView(): View {
        // Looks up the content frame through the activity first, then directly on the window's
        // decor view.
        return findViewById<View>(android.R.id.content)
                ?: window.decorView.findViewById<View>(android.R.id.content)!!
    }
    // endregion
}
