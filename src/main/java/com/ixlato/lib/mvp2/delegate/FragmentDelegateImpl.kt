/*
 * Ties a presenter and alert and loading helpers to a fragment's view lifecycle. onViewCreated
 * creates the helpers once, creates the presenter once, attaches the view and restores state.
 * onStart passes the host fragment to both helpers, and onStop stops them. onDestroyView detaches
 * the view but keeps the presenter, so the next onViewCreated reattaches the same instance. The
 * accessors throw IllegalStateException before onViewCreated has run.
 */
package com.ixlato.lib.mvp2.delegate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixlato.lib.alert.Alert
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragment
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateFragmentImpl
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragment
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateFragmentImpl
import com.ixlato.lib.mvp2.Mvp

internal class FragmentDelegateImpl <V : Mvp.View, P : Mvp.Presenter<V>>
(delegateCallback: FragmentDelegateCallback<out V, out P>) : FragmentDelegate<V, P> {

    /**
     * The unchecked cast removes the out-projection so the callback's results can be stored as V
     * and P; it is erased at runtime.
     */
    private val delegateCallback: FragmentDelegateCallback<V, P> = delegateCallback as FragmentDelegateCallback<V, P>
    private var presenter: P? = null

    private var alertDelegate: AlertHandlerDelegateFragment? = null
    private var loadingManager: LoadingManagerDelegateFragment? = null

    override fun onViewCreated(savedInstanceState: Bundle?) {
        if (alertDelegate == null) {
            alertDelegate = AlertHandlerDelegateFragmentImpl()
        }

        if (loadingManager == null) {
            this.loadingManager = LoadingManagerDelegateFragmentImpl()
        }

        // The presenter survives onDestroyView, so when a new view is created the same presenter
        // and its state are reattached.
        if (presenter == null) {
            presenter = delegateCallback.createPresenter()
        }
        presenter?.attachView(delegateCallback.mvpView)

        savedInstanceState?.let {
            presenter?.restoreState(it)
        }
    }

    override fun onStart() {
        // The callback must be the Fragment itself, otherwise every onStart throws
        // ClassCastException.
        val fragment = delegateCallback as Fragment
        alertDelegate?.onStart(fragment)
        loadingManager?.onStart(fragment)
    }

    override fun onStop() {
        alertDelegate?.onStop()
        loadingManager?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter?.saveState(outState)
    }

    override fun onDestroyView() {
        // Only the view is detached; the presenter field stays set, so the presenter outlives the
        // fragment's view.
        presenter?.detachView()
    }

    override fun getPresenter(): P {
        return presenter
                ?: throw IllegalStateException("Alert need to call after the Fragment super" +
                        ".onAttach(view: View, " +
                        "savedInstanceState: Bundle?) in the Host Fragment so that the Fragment.createPresenter() has been called.")
    }

    override fun displayAlert(alert: Alert<*>) {
        alertDelegate?.displayError(alert) ?: throw IllegalStateException("Alert need to call " +
                "after the Fragment super" +
                ".onAttach(view: View, " +
                "savedInstanceState: Bundle?) in the Host Fragment.")
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        // There is no public loading-manager getter here, so this is the only access path, and it
        // throws before onViewCreated.
        loadingManager?.toggleLoading(loadingType, show) ?: throw IllegalStateException(
                "LoadingManager needs to be call after the Fragment super" +
                ".onAttach(view: View, savedInstanceState: Bundle?) in the Host Fragment.")
    }
}
