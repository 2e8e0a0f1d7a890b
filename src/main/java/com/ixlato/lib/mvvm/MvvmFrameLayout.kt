/*
 * FrameLayout counterpart of the fragment base, binding a view model while the view is attached to
 * a window. Attaching starts the alert and loading delegates and then binds the view model, using
 * a CompositeDisposable to hold subscriptions. Detaching notifies the delegates and clears the
 * view model bindings. Subscriptions from addToDisposables stay in their composite until
 * disposeDisposables clears it. Flow events require the
 * view's context to be an AppCompatActivity, and the flow handler gets an action listener only
 * when that context implements DhBaseActionListener.
 */
package com.ixlato.lib.mvvm

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.ixlato.lib.alert.delegate.AlertHandlerDelegateViewGroup
import com.ixlato.lib.alert.delegate.AlertHandlerDelegateViewGroupImpl
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateViewGroup
import com.ixlato.lib.loading.delegate.LoadingManagerDelegateViewGroupImpl
import com.ixlato.lib.mvvm.flowhandler.DhFlowHandler
import com.ixlato.lib.mvvm.flowhandler.FlowHandler
import com.ixlato.lib.mvvm.flowhandler.handleMvvmFlow
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.koin.core.annotation.KoinInternalApi
import org.koin.mp.KoinPlatformTools

import timber.log.Timber

abstract class MvvmFrameLayout<VM : DhBaseViewModel<*>> : FrameLayout {

    /**
     * The one- and two-argument constructors chain to the three-argument one with defStyleAttr 0,
     * so every path calls init exactly once.
     */
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // With no primary constructor, the property initializers run before this body.
        // compositeDisposable, the delegates and rootScope are therefore already set when init
        // runs.
        init(context)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes) {
        init(context)
    }

    protected abstract fun init(context: Context)

    abstract fun onStateChange(state: Mvvm.State)

    abstract val viewModel: VM

    /**
     * Holds subscriptions from addToDisposables.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Holds subscriptions from bindViewModel while the view is attached.
     */
    private val bindingDisposable = CompositeDisposable()

    protected val alertDelegate: AlertHandlerDelegateViewGroup =
        AlertHandlerDelegateViewGroupImpl()

    protected val loadingManager: LoadingManagerDelegateViewGroup =
        LoadingManagerDelegateViewGroupImpl()

    @OptIn(KoinInternalApi::class)
    private val rootScope = getKoin().scopeRegistry.rootScope

    /**
     * Resolved from the Koin root scope on first access, which is normally the first attach.
     */
    protected val scheduler by lazy(KoinPlatformTools.defaultLazyMode()) { rootScope.get<IObservableSchedulerRx2>() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        alertDelegate.onAttachedToWindow(this)
        loadingManager.onAttachedToWindow(this)

        // Runs on every attach, so a view added to a window again is bound again; detaching
        // clears the previous bindings.
        bindViewModel(
            alertDelegate, loadingManager, scheduler, bindingDisposable, viewModel,
            onState = ::onStateChange, onFlow = { onFlowChange(it) }
        )
    }

    protected fun addToDisposables(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    protected fun disposeDisposables() {
        // clear() disposes every held subscription but leaves the composite usable for later
        // additions, unlike dispose().
        compositeDisposable.clear()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        alertDelegate.onDetachedFromWindow()
        loadingManager.onDetachedFromWindow()
        bindingDisposable.clear()
    }

    open fun onFlowChange(flow: Mvvm.Flow, flowHandler: FlowHandler = DhFlowHandler()) {
        // When the context is not a listener, the error is logged and null is passed on.
        val dhBaseActionListener: DhBaseActionListener? = if (context is DhBaseActionListener) {
            context as DhBaseActionListener
        } else {
            Timber.e("Error the context/activity: $context is not a DhBaseActionListener the flow will not work right")
            null
        }

        // Precondition: the view's context must be an AppCompatActivity. Any other context, such
        // as a wrapping ContextThemeWrapper, makes this cast throw ClassCastException.
        val activity: AppCompatActivity = context as AppCompatActivity

        // Returns normally when handled, and otherwise throws, so subclasses with custom flows
        // must override this method.
        if (handleMvvmFlow(flowHandler, dhBaseActionListener, flow, activity)) {
        } else {
            throw IllegalArgumentException("Error with ViewGroup Mvvm.Flow, $flow was not handled. Override and do it")
        }
    }
}
