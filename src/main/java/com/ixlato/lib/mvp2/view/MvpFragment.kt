/*
 * Base fragment that is its own MVP view and forwards its lifecycle callbacks (view created,
 * start, stop, save state, destroy view) to a FragmentDelegate. The same delegate supplies the
 * presenter and handles alert and loading requests. The delegate is created lazily on first use.
 * The hosting context is held as a DhBaseActionListener only between onAttach and onDetach. Rx
 * subscriptions are handed, together with the lifecycle state current at the time of the call, to
 * a RxLifecycleAutoDispose built on this fragment's lifecycle.
 */
package com.ixlato.lib.mvp2.view

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.mvp2.delegate.FragmentDelegate
import com.ixlato.lib.mvp2.delegate.FragmentDelegateCallback
import com.ixlato.lib.mvp2.delegate.FragmentDelegateImpl

import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * MVP Fragment base class
 */
abstract class MvpFragment<V : Mvp.View, P : Mvp.Presenter<V>> : Fragment(),
    Mvp.View, FragmentDelegateCallback<V, P> {

    /**
     * Backing field for mvpDelegate; stays null until that getter is first read, which creates the
     * delegate from this fragment.
     */
    private var fragmentDelegate: FragmentDelegate<V, P>? = null

    /**
     * Set only in onAttach when the context implements DhBaseActionListener and cleared in
     * onDetach, so it is null outside that window and whenever the host does not implement the
     * interface.
     */
    protected var baseActionListener: DhBaseActionListener? = null
        private set


    /**
     * Built at construction from this fragment's lifecycle; both disposable helpers below add to
     * it.
     */
    private val rxLifecycleAutoDispose: RxLifecycleAutoDispose =
        RxLifecycleAutoDispose(lifecycle)


    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is told after super has run and receives the same bundle, which is null on
        // a first creation.
        mvpDelegate.onViewCreated(savedInstanceState)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mvpDelegate.onSaveInstanceState(outState)
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        mvpDelegate.onDestroyView()
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is only logged; the fragment still
        // attaches, with a null listener.
        if (context is DhBaseActionListener) {
            this.baseActionListener = context
        } else {
            Timber.e("Error baseActionListener is null since $context does not implement DhBaseActionListener")
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        mvpDelegate.onStart()
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        mvpDelegate.onStop()
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        // Dropped here so the fragment keeps no reference to the host context after detaching.
        baseActionListener = null
    }

    override val presenter: P
        get() = mvpDelegate.getPresenter()

    override val mvpView: V
        get() = this as V


    /**
     * Creates the delegate on first read and reuses it afterwards, so every lifecycle callback and
     * presenter read reaches the same instance; the check and assignment are not synchronized.
     */
    override val mvpDelegate: FragmentDelegate<V, P>
        get() {
            if (fragmentDelegate == null) {
                fragmentDelegate = FragmentDelegateImpl(this)
            }
            return fragmentDelegate!!
        }

    /**
     * The state read at the moment of the call goes in with the disposable, so the same call made
     * in onViewCreated and in onStart is recorded with different states.
     */
    protected fun addToDisposables(disposable: Disposable) =
        rxLifecycleAutoDispose.add(disposable, lifecycle.currentState)

    /**
     * Extension form of addToDisposables for subclasses, e.g.
     * someSource.subscribe().addDisposableKt().
     */
    protected fun Disposable.addDisposableKt() =
        rxLifecycleAutoDispose.add(this, lifecycle.currentState)


    /** Pass in a message to have it display in a Snackbar
     * displays a snackbar with the error message
     */
    override fun displayError(error: String) {
        displayAlert(Alert.SnackbarMessage(error))
    }

    /**
     * Show an alert of type on the view that is returned in getAlertErrorView
     */
    override fun displayAlert(alert: Alert<*>) {
        mvpDelegate.displayAlert(alert)
    }

    /**
     * Show the toolbar loading indicator
     * @param show true to show, false to hide
     */
    override fun showProgress(show: Boolean) {
        // Routes through showLoading, so a subclass overriding showLoading also changes this
        // toolbar indicator.
        showLoading(LoadingType.ToolbarLoading, show)
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        mvpDelegate.showLoading(loadingType, show)
    }

    /**
     * Defines what view to display snackbar and other error messages
     */
    override val alertErrorView: View
        get() = view ?: throw
        /**
         * view is null before onCreateView returns and after onDestroyView, so reading this
         * property at those times throws.
         */
        IllegalStateException("Error need to call after onCreateView")
}
