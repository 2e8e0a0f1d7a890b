/*
 * Error consumer for Rx2 subscriptions: it turns the Throwable into a message with errorHandler,
 * shows it through view.displayError, hides progress, and only then runs the optional
 * onErrorActions with the same Throwable. @JvmOverloads lets Java callers leave out that last
 * argument.
 */
package com.ixlato.lib.mvp2.presenter.rx2

import com.ixlato.lib.mvp2.Mvp
import io.reactivex.functions.Consumer

/**
 * OnError consumer for RX2, this will automatically display the error
 * to the view and turn off the progress indicator
 *
 * This works to translate the Throwable errorHandler to Strings unless a
 * custom implementation is given
 *
 * Works like the RX2 consumer, where you can register this within or without
 * the subscribe lambda
 */
class OnErrorRx2 @JvmOverloads constructor(
        private val view: Mvp.View,
        private val errorHandler: Mvp.ErrorHandler,
        private val onErrorActions: ((Throwable) -> Unit)? = null
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        view.displayError(errorHandler.onError(throwable))
        view.showProgress(false)
        onErrorActions?.invoke(throwable)
    }
}
