/*
 * Renders the homescreen drawer in Compose from a view model shared with the host activity, and
 * passes navigation and sign-out events on to that activity. On attach it subscribes to the view
 * model's state, navigation, alert and loading streams, each subscribed on IO and observed on the
 * Android main thread. On detach it drops those subscriptions, so attach and detach must stay
 * paired.
 */
package com.ixlato.lib.homescreen.ui.drawer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView

import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2

import io.reactivex.disposables.CompositeDisposable

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class HomescreenDrawerViewLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The view must be built with an AppCompatActivity as its direct context; any other context
     * fails the cast and construction throws.
     */
    private val activity = context as? AppCompatActivity
            ?: throw IllegalStateException("Error getting ViewModel")
    /**
     * Koin scopes this to the activity, so the drawer shares one view model instance with other
     * views of the same activity.
     */
    internal val viewModel: DrawerViewModel by activity.viewModel()
    private val scheduler by lazy(LazyThreadSafetyMode.NONE) { IObservableSchedulerRx2.subscribeIoObserveAndroidMain() }
    private val compositeDisposable = CompositeDisposable()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // distinctUntilChanged skips a state equal to the one before it; each distinct state
        // replaces the ComposeView child of this layout with a new one.
        compositeDisposable.add(
            viewModel.stateObservable
                .distinctUntilChanged()
                .compose(scheduler.schedule())
                .subscribe(
                    { state ->
                        removeAllViews()
                        addView(ComposeView(context).apply {
                            setContent {
                                CommonMdcTheme {
                                    HomescreenDrawerView(
                                        color = state.background?.color,
                                        scrollingItems = state.scrolling,
                                        bottomItems = state.bottom,
                                        onActionClicked = viewModel::onActionClicked,
                                        divider = state.divider
                                    )
                                }
                            }
                        })
                    },
                    { Timber.e(it) }))

        // Navigation flows reach the activity only if it implements
        // BottomNavigationFlowActionListener; otherwise they are dropped without notice.
        compositeDisposable.add(
            viewModel.navigationObservable
                .compose(scheduler.schedule())
                .subscribe(
                        {
                            (context as? HomescreenMainFragment.BottomNavigationFlowActionListener)?.onFlowUpdated(it)
                        },
                        { Timber.e(it) }))

        // Every alert emission is handled as a sign-out request, and the emitted value is not
        // read.
        compositeDisposable.add(
            viewModel.alertObservable
                .compose(scheduler.schedule())
                .subscribe(
                        {
                            (context as? HomescreenMainFragment.BottomNavigationFlowActionListener)?.onSignOutClicked(
                                    onAllow = { viewModel.getFlowForAction() },
                                    onDeny = {})
                        },
                        { Timber.e(it) }))

        compositeDisposable.add(
            viewModel.loadingObservable
                .compose(scheduler.schedule())
                .subscribe(
                        {
                        },
                        { Timber.e(it) }))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the current subscriptions but keeps the container usable, so a later
        // reattach can subscribe again.
        compositeDisposable.clear()
    }
}
