/*
 * Hosts a content container above a tint or blurred-snapshot overlay, and animates the pair in and
 * out. Callers attach the container with attachContainer and add an overlay with addTintView or
 * addBlurView. The overlay is inserted at child index 0, so it sits beneath the container. fadeIn
 * fades the overlay in and slides the container down into place. slideOut slides the container up,
 * removes the children, then fades out and releases the overlay. The animating flag is shared with
 * the private listeners: each animation sets it, calls made while it is set are ignored, and the
 * listener chain clears it at the end.
 */
package com.brivitra.patientengagement.homepage.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Transformation
import android.widget.FrameLayout
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

class OverlayWindow : FrameLayout {

    /**
     * Stays true from the start of slideOut or fadeIn until the listeners clear it. Overlapping
     * calls are silently dropped.
     */
    @JvmField
    var animating = false
    /** Whether the header over this window takes clicks (set by its controller). */
    @JvmField
    var isActive = false
    /**
     * The current tint or blur view. It is cleared once slide-out cleanup finishes.
     */
    private var overlay: View? = null
    private var container: ViewGroup? = null
    /**
     * Applied as the container's top padding, and read on every frame of the fadeIn slide.
     */
    private var topOffset: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun slideOut(duration: Int, listener: Animation.AnimationListener?, blurAnimationDuration: Int) {
        if (animating) {
            return
        }

        animating = true

        // If the animation is disabled via the accessibility Remove Animation setting
        // set the duration to 0 so all listeners get called and the clean up happens exactly
        // as it would when normal animations are used
        val durationValue = if (duration > 0 && AccessibilityUtil.isAnimationDisabled(context)) 0 else duration

        if (durationValue == 0) {
            // If an animation duration of 0 is specified execute the animation end callbacks
            // manually.
            removeAllViews()
            // Both callbacks fire synchronously and receive null instead of an Animation object.
            listener?.onAnimationStart(null)
            listener?.onAnimationEnd(null)
            // Cleanup the overlay
            val v = overlay
            if (v != null) {
                // Bitmaps are recycled before the overlay reference is dropped, because nothing
                // else can reach them afterwards.
                if (v is BlurredSnapshotView) {
                    v.recycleBitmaps()
                }
                removeView(overlay)
            }
            overlay = null
            animating = false
            return
        }

        // Requires attachContainer to have run with FrameLayout layout params.
        val lp = container?.layoutParams as FrameLayout.LayoutParams
        // Captured once at the start. For example, topMargin 20 and height 400 give -420, which
        // moves the container fully above its original top.
        val transY = -(lp.topMargin+(container?.height ?: 0))
        val slideOutAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
                val lp = container?.layoutParams as FrameLayout.LayoutParams
                // The margin runs from 0 to transY regardless of the starting margin. With -420,
                // the halfway point is -210.
                lp.topMargin = (transY*(interpolatedTime)).toInt()
                container?.layoutParams = lp
            }
        }
        slideOutAnimation.duration = durationValue.toLong()

        // After the slide, this listener clears the children and fades the overlay out over
        // blurAnimationDuration.
        val slideAnimListener = SlideOutListener(listener, this, blurAnimationDuration)
        slideOutAnimation.setAnimationListener(slideAnimListener)
        container?.startAnimation(slideOutAnimation)
    }

    fun fadeIn(duration: Int, listener: Animation.AnimationListener?, animateBackgroundView: Boolean) {
        if (animating) {
            return
        }

        animating = true

        // If the animation is disabled via the accessibility Remove Animation setting
        // set the duration to 0 so all listeners get called and the clean up happens exactly
        // as it would when normal animations are used
        val durationValue = if (duration > 0 && AccessibilityUtil.isAnimationDisabled(context)) 0 else duration

        // Uses the raw duration, so the accessibility setting does not shorten the overlay fade.
        // When animateBackgroundView is false, the overlay jumps straight to full alpha.
        val anim = ObjectAnimator.ofFloat(overlay, View.ALPHA, 0f, 1f)
        anim.duration = (if (animateBackgroundView) duration else 0).toLong()
        anim.start()
        val fadeInAnimation = AlphaAnimation(0f, 1f)
        fadeInAnimation.duration = durationValue.toLong()
        // transY is recomputed on every frame from topOffset and the current height, so size
        // changes are followed. The margin goes from transY to 0. For example, topOffset 50 and
        // height 400 start at -450 and reach -225 halfway.
        val slideInAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
                val transY = -(topOffset+(container?.height ?: 0))
                val lp = container?.layoutParams as FrameLayout.LayoutParams
                lp.topMargin = (transY*(1-interpolatedTime)).toInt()
                container?.layoutParams = lp
            }
        }
        slideInAnimation.duration = durationValue.toLong()
        // AnimationSet(true) shares the set's interpolator across both children, so the fade and
        // the slide stay in step.
        val animSet = AnimationSet(true)
        animSet.addAnimation(fadeInAnimation)
        animSet.addAnimation(slideInAnimation)
        animSet.setAnimationListener(FadeInListener(listener, this))
        // Unlike slideOut, there is no zero-duration shortcut here. The set still runs, and
        // FadeInListener clears animating when it ends.
        container?.startAnimation(animSet)

    }

    fun addTintView(tintClickListener: View.OnClickListener?, viewTint: Int) {
        overlay = View(context)
        overlay!!.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        overlay!!.setBackgroundColor(viewTint)
        // Hidden from accessibility services, so screen readers skip the tint.
        overlay!!.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        addView(overlay, 0)

        if (tintClickListener != null) {
            overlay!!.setOnClickListener(tintClickListener)
        }
    }

    fun addBlurView(viewToBlur: View?, blurAmount: Float, blurColor: Int, blurClickListener: View.OnClickListener?) {
        // Added at index 0 before the capture, so the snapshot view sits beneath the container.
        overlay = BlurredSnapshotView(context)
        addView(overlay, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        if (overlay is BlurredSnapshotView) {
            (overlay as BlurredSnapshotView).capture(viewToBlur, blurAmount, blurColor)
        }

        // While touch exploration is on, no click listener is set, so tapping the blur does
        // nothing.
        if (!AccessibilityUtil.isTouchExplorationEnabled(context) && blurClickListener != null) {
            overlay!!.setOnClickListener(blurClickListener)
        }
    }

    fun attachContainer(view: ViewGroup?, params: FrameLayout.LayoutParams?, topOffset: Int) {
        container = view
        // The padding is set before addView, so it is already in place at the container's first
        // layout.
        setTopOffset(topOffset)
        addView(container, params)
    }

    fun setTopOffset(topOffset: Int) {
        this.topOffset = topOffset
        // Can be called again later. It updates both the padding and the offset that the fadeIn
        // slide reads on each frame.
        container?.setPadding(0, topOffset, 0, 0)
    }

    /**
     * An animation listener that forwards start and end to the provided listener and, on end,
     * starts a fade-out animation on the overlay.
     * @param listener the listener to be executed
     */
    private class SlideOutListener internal constructor(private val listener: Animation.AnimationListener?, private val window: OverlayWindow, private val blurAnimationDuration: Int) : Animation.AnimationListener {

        /**
         * Last step of the slide-out chain, run when the overlay's alpha reaches 0.
         */
        internal class FadeOutListener(private val window: OverlayWindow) : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animator: Animator) {
                // Cleanup the blurred bitmaps
                val overlay = window.overlay
                if (overlay != null) {
                    if (overlay is BlurredSnapshotView) {
                        overlay.recycleBitmaps()
                    }
                    window.removeView(overlay)
                }
                window.overlay = null
                // Cleared only here, after cleanup, so a new fadeIn or slideOut cannot start while
                // the overlay is still fading.
                window.animating = false
            }

        }

        override fun onAnimationEnd(animation: Animation) {
            // Clears the children before notifying the caller. The overlay reference is kept so
            // that its fade-out can still be started.
            window.removeAllViews()
            if (listener != null) {
                // The caller receives null rather than the container's Animation.
                listener.onAnimationEnd(null)
            }
            // Without an overlay there is nothing left to fade, so the flag must be cleared here
            // or later calls would be ignored.
            if (window.overlay != null) {
                val anim = ObjectAnimator.ofFloat(window.overlay, View.ALPHA, 1f, 0f)
                anim.duration = blurAnimationDuration.toLong()
                anim.addListener(FadeOutListener(window))
                anim.start()
            } else {
                window.animating = false
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationStart(animation: Animation) {
            if (listener != null) {
                // Forwarded with null, matching the zero-duration path in slideOut.
                listener.onAnimationStart(null)
            }
        }

    }

    /**
     * An animation listener that clears the animating flag and forwards start and end to the
     * provided listener.
     * @param listener the listener to be executed
     */
    private class FadeInListener internal constructor(private val listener: Animation.AnimationListener?, private val window: OverlayWindow) : Animation.AnimationListener {

        override fun onAnimationEnd(animation: Animation) {
            // The flag is cleared before notifying the caller, so the caller's onAnimationEnd can
            // start slideOut right away.
            window.animating = false
            if (listener != null) {
                listener.onAnimationEnd(null)
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationStart(animation: Animation) {
            if (listener != null) {
                // Forwarded with null, consistent with SlideOutListener.
                listener.onAnimationStart(null)
            }
        }
    }

}
