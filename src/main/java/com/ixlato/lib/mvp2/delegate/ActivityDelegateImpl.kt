/*
 * Binds an MVP presenter and alert and loading helpers to a host activity's lifecycle. onCreate
 * must run first: it creates the helpers once, gives the loading helper the host activity, creates
 * the presenter once, attaches the view and restores state from a non-null bundle. onStart and
 * onStop start and stop the alert helper against the callback's error view. onSaveInstanceState
 * forwards the bundle to the presenter, and onDestroy detaches the view and tears down the loading
 * helper. The accessors throw IllegalStateException if called before onCreate has created their
 * object.
 */
package com.ixlato.lib.mvp2.delegate

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateActivity
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateActivityImpl
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivity
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateActivityImpl
import com.ixlato.lib.mvp2.Mvp

internal class ActivityDelegateImpl <V : Mvp.View, P : Mvp.Presenter<V>>
(delegateCallback: ActivityDelegateCallback<out V, out P>) : ActivityDelegate<V, P> {

    /**
     * The unchecked cast removes the out-projection so the callback's results can be stored as V
     * and P; it is erased at runtime, so nothing is checked here.
     */
    private val delegateCallback: ActivityDelegateCallback<V, P> = delegateCallback as ActivityDelegateCallback<V, P>

    private var presenter: P? = null
    private var alertDelegate: AlertHandlerDelegateActivity? = null

    private var loadingManager: LoadingManagerDelegateActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (alertDelegate == null) {
            alertDelegate = AlertHandlerDelegateActivityImpl()
        }

        if (loadingManager == null) {
            loadingManager = LoadingManagerDelegateActivityImpl()
        }

        // The callback must itself be the host AppCompatActivity, otherwise this cast throws
        // ClassCastException.
        loadingManager?.onCreate(delegateCallback as AppCompatActivity, delegateCallback.getLoadingManagerToolbarCallback())

        // A presenter that already exists is kept, so a repeated onCreate on the same delegate
        // only reattaches the view.
        if (presenter == null) {
            presenter = delegateCallback.createPresenter()
        }
        presenter?.attachView(delegateCallback.getMvpView())

        // State is restored only when the bundle is non-null, and after attachView, so the
        // presenter already has its view while restoring.
        savedInstanceState?.let {
            presenter?.restoreState(it)
        }
    }

    override fun onStart() {
        alertDelegate?.onStart(delegateCallback.getAlertErrorView())
    }

    override fun onStop() {
        alertDelegate?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.let { presenter?.saveState(it) }
    }

    override fun onDestroy() {
        presenter?.detachView()

        loadingManager?.onDestroy()
    }

    override fun getPresenter(): P {
        return presenter
                ?: throw IllegalStateException("Alert need to call after Activity super.onCreate(savedInstanceState: Bundle?) " +
                        "in the host Activity so that the Activity.createPresenter() has been called.")
    }

    override fun displayAlert(alert: Alert<*>) {
        // Throws when the alert helper has not yet been created by onCreate.
        alertDelegate?.displayError(alert) ?: throw IllegalStateException("Alert need to call after Activity " +
                "super.onCreate(savedInstanceState: Bundle?) in the host Activity")
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        // Goes through getLoadingManager, so it fails with the same exception before onCreate.
        getLoadingManager().toggleLoading(loadingType, show)
    }

    override fun getLoadingManager(): LoadingManagerDelegateActivity {
        return loadingManager ?: throw IllegalStateException("LoadingManager need to call " +
                "after Activity super.onCreate(savedInstanceState: Bundle?) in the host Activity")
    }

}
