/*
 * Shows a drawer icon whose badge colour, text and visibility follow a view model's state stream.
 * Attaching to a window hides the badge and subscribes. Each state goes through updateState, which
 * tints the badge, sets its text and text colour, and shows or hides it. Detaching drops the
 * subscription. Showing scales the badge in, hiding zeroes alpha at once, and alpha is the only
 * record of whether the badge is shown.
 */
package com.ixlato.lib.homescreen.ui.drawer.icon

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixlato.lib.homescreen.R
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2

import io.reactivex.disposables.CompositeDisposable

import kotlin.LazyThreadSafetyMode.NONE

import org.koin.androidx.viewmodel.ext.android.getViewModel

import timber.log.Timber

/**
 * This is a kotlin class implementation of our DrawerIconWithBadge
 */
class DrawerIconWithBadge(context: Context) : FrameLayout(context) {

    /*
     * Variables
     */

    // MARK: Views

    private val viewBadgeContainer by lazy(NONE) {
        findViewById<FrameLayout>(R.id.homescreenDrawerCustomIconFrameLayoutBadgeContainer)!!
    }

    private val viewBadgeTextView by lazy(NONE) {
        findViewById<TextView>(R.id.homescreenDrawerCustomIconTvBadgeText)!!
    }

    // MARK: View Model

    // The view model is scoped to the hosting activity, which has to be an AppCompatActivity
    private val viewModel by lazy(NONE) {
        // The view model is fetched on first use, in onAttachedToWindow; a context that is not an
        // AppCompatActivity makes require throw IllegalArgumentException there.
        require(context is AppCompatActivity) {
            Timber.e("The context needs to be an instance of the app compat activity")
        }
        context.getViewModel<DrawerIconViewModel>()
    }

    // MARK: Rx Helpers

    private val compositeDisposable by lazy(NONE) { CompositeDisposable() }
    /**
     * Applied through compose, so each state is delivered on the Android main thread, where the
     * views may be touched.
     */
    private val scheduler = IObservableSchedulerRx2.subscribeComputationObserveAndroidMain()

    /*
     * Callbacks
     */

    var onClickCallback: (() -> Unit)? = null

    /*
     * Init
     */

    init {
        // This is our custom way of setting things up for our view
        View.inflate(context, R.layout.homescreen_drawer_custom_icon, this)
            .setOnClickListener { onClickCallback?.invoke() }
    }

    /*
     * Setup
     */

    private fun updateState(state: DrawerIconViewModel.State) {
        // Create hack usage
        var needToDoHack = false

        // Configure badge colors
        viewBadgeContainer.background.setTint(state.badgeColor)
        viewBadgeTextView.apply {

            // Check if we need to do hack
            if (this.text != state.badgeText) {
                // The old text is compared before it is overwritten, so this flags only a real
                // text change.
                needToDoHack = true
            }

            // Update color and text to prepare for update
            setTextColor(state.textColor)
            this.text = state.badgeText
        }

        // Update visibility of the badge
        updateBadgeVisibility(state.showBadge)

        // On a text change the colour is set again 25 ms later through a Handler bound to the
        // calling thread's looper.
        if (needToDoHack) {
            // We re-set the text color to fix messed up dynamic text color
            Handler().postDelayed({
                needToDoHack = false
                viewBadgeTextView.setTextColor(state.textColor)
            }, 25)
        }
    }

    /*
     * Lifecycle
     */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Ensure everything is hidden from the start
        updateBadgeVisibility(false)

        // Observe for state changes on the state view model
        compositeDisposable.add(viewModel.stateObservable
                .compose(scheduler.schedule())
                .subscribe({ updateState(it) }, { Timber.e(it) }))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear disposes the subscription but leaves the container usable, so a reattach can add a
        // new one.
        compositeDisposable.clear()
    }

    /*
     * Animations
     */

    private fun updateBadgeVisibility(show: Boolean) = with(viewBadgeContainer) {
        // Alpha acts as a flag: showing at alpha 1.0 does nothing, so repeated states never replay
        // the animation.
        if (show && alpha < 0.01f) {
            animateInBadge()
        } else if (!show && alpha > 0.01f) {
            alpha = 0.0f
        }
    }

    private fun animateInBadge() = with(viewBadgeContainer) {
        // Setup the animation via the initial state then animate to end state
        scaleX = 0.0f
        scaleY = 0.0f
        // Scale starts at zero while alpha jumps to 1, so the badge grows to full size over 200 ms
        // and is already marked visible.
        alpha = 1.0f
        animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
    }
}
