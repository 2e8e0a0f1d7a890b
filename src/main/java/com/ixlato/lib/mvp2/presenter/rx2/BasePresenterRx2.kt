/*
 * Keeps the attached view and one CompositeDisposable for a presenter's Rx2 subscriptions, next to
 * the injected scheduler and errorHandler that subclasses use. attachView stores the view.
 * detachView first clears every subscription added since the last detach, then drops the view.
 * Subclasses register each subscription with addDisposable or addDisposableKt. They reach the view
 * through getView, which throws once detached, or through getNullableView, which returns null
 * instead.
 */
package com.ixlato.lib.mvp2.presenter.rx2

import android.os.Bundle
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base presenter building handling view control and maintaining scheduler and errorHandler
 *
 * Create this class and override the presenter with your classes presenter type
 */
abstract class BasePresenterRx2<V : Mvp.View>(
        protected val scheduler: IObservableSchedulerRx2,
        val errorHandler: Mvp.ErrorHandler
) : Mvp.Presenter<V> {

    private val compositeDisposable = CompositeDisposable()
    private var view: V? = null

    /**
     * Attach the View, for most pages this will be called in onResume but can be called whenever
     * the page is ready to show the data/fetch data to display
     */
    override fun attachView(view: V) {
        this.view = view
    }

    /**
     * detach the View, for most pages this will be called in onPause or onStop. This will
     * prevent the page from trying to do too many actions when the page is fragmented or hidden
     * typically you would dispose and view interaction from the views here
     */
    override fun detachView() {
        // Clearing the subscriptions before nulling the view keeps running calls from reaching a
        // view that is gone.
        disposeDisposables()
        this.view = null
    }

    /**
     * add a api disposable to the composite disposable for this screen
     */
    protected fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Works like addDisposable but passes back whether the composite accepted the disposable.
     */
    protected fun addDisposableKt(disposable: Disposable): Boolean {
        return compositeDisposable.add(disposable)
    }

    /**
     * Dispose all outstanding api calls that this presenter may have running
     */
    protected fun disposeDisposables() {
        // clear() disposes the added subscriptions but leaves the composite open, so new ones can
        // be added after the next attachView; dispose() would make later additions dispose at
        // once.
        compositeDisposable.clear()
    }

    /**
     * Type cast the view to the given view type, this should always be done
     * in the presenter pages as the attach view method can be called multiple
     * time typically in the onResume if you need to turn off interaction
     * in onPause disable it then re enable it in onResume
     */
    override fun getView(): V {
        // Throws IllegalStateException before attachView or after detachView; code that may run
        // while detached should use getNullableView.
        return view ?: throw IllegalStateException(
            "Error you cannot call `getView()` after super.detachView() has been called." +
                    " There is no view to do things to anymore."
        )
    }

    override fun getNullableView(): V? = view


    /**
     * restore the state for the presentation and view, this can be used
     * instead of the view model
     */
    override fun restoreState(savedState: Bundle) {
    }

    /**
     * save the state for the presentation and view to the bundle.
     * this can be used instead of the view model
     */
    override fun saveState(outState: Bundle) {
    }
}
