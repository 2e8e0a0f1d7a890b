/*
 * Base FrameLayout that is its own MVP view and forwards window attach, detach and saved-state
 * handling to a lazily created ViewGroupDelegateImpl. That delegate also supplies the presenter
 * and handles alerts and loading indicators. Every constructor calls the abstract init after super
 * has run. The superOnSave and superOnRestore methods give the delegate access to FrameLayout's
 * own state handling, which the overrides here would otherwise hide. Rx subscriptions collect in a
 * CompositeDisposable that is cleared on each detach from the window.
 */
package com.ixlato.lib.mvp2.view

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.mvp2.delegate.ViewGroupDelegateImpl
import com.ixlato.lib.mvp2.delegate.ViewGroupMvpDelegateCallback
import com.ixlato.lib.mvp2.delegate.ViewMvpDelegate

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class MvpFrameLayout<V : Mvp.View, P : Mvp.Presenter<V>>
    : FrameLayout, Mvp.View, ViewGroupMvpDelegateCallback<V, P> {

    /**
     * Cleared rather than disposed on detach, so it stays usable and can collect new subscriptions
     * if the view is attached again.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Null until mvpDelegate is first read.
     */
    private var delegate: ViewMvpDelegate<V, P>? = null

    /**
     * Passes a null attribute set to the two-argument super constructor.
     */
    constructor(context: Context) : super(context, null) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(
        context: Context, attrs: AttributeSet,
        defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mvpDelegate.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mvpDelegate.onDetachedFromWindow()
        // Runs after the delegate's detach callback and disposes every subscription added since
        // the last clear.
        disposeDisposables()
    }

    /**
     * Super's state is not read here; the delegate can obtain it through superOnSaveInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable? {
        return mvpDelegate.onSaveInstanceState()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Receives whatever onSaveInstanceState returned; FrameLayout's own restore runs only if
        // the delegate calls superOnRestoreInstanceState.
        mvpDelegate.onRestoreInstanceState(state)
    }

    override val presenter: P
        get() = mvpDelegate.getPresenter()

    override val mvpView: V
        get() = this as V

    /**
     * Reaches FrameLayout's implementation directly, bypassing the override above that forwards to
     * the delegate.
     */
    override fun superOnSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()
    }

    override fun superOnRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(state)
    }


    /**
     * Created on first read and then reused, so the attach, detach and state callbacks all reach
     * the same delegate.
     */
    override val mvpDelegate: ViewMvpDelegate<V, P>
        get() {
            if (delegate == null) {
                delegate = ViewGroupDelegateImpl(this)
            }
            return delegate!!
        }

    protected fun addToDisposables(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Extension form of addToDisposables, e.g. source.subscribe().addDisposableKt(); it returns
     * the Boolean result of add.
     */
    @Suppress("UNUSED")
    protected fun Disposable.addDisposableKt() = compositeDisposable.add(this)


    /**
     * clears the composite disposable
     */
    protected fun disposeDisposables() {
        compositeDisposable.clear()
    }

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

    override fun showProgress(show: Boolean) {
        // Same effect as showLoading with ToolbarLoading, but calls the delegate directly, so
        // overriding showLoading does not change it.
        mvpDelegate.showLoading(
            LoadingType.ToolbarLoading,
            show
        )
    }

    override fun showLoading(loadingType: LoadingType, show: Boolean) {
        mvpDelegate.showLoading(loadingType, show)
    }

    /**
     * Defines what view to display snackbar and other error messages
     */
    override val alertErrorView: View
        get() = this

    /**
     * Called from every constructor, before subclass property initializers have run, so
     * implementations must not depend on those properties.
     */
    protected abstract fun init(context: Context)
}
