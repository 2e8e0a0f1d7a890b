package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivitra.patientengagement.core.R;

/** Helper methods for animating views */
public final class AnimationUtil {

    private AnimationUtil() {
    }

    private static void animateView(Context context, final View v, long startTime, Animation.AnimationListener animationListener, int animationResId, int targetVisibility) {
        // The resource id in the tag records which animation was last queued on this view, whether
        // or not it has started.
        Animation existingAnimation = v.getAnimation();
        Integer viewAnimationResId = (Integer)v.getTag(R.id.wp_ViewTagAnimationRes);

        // A new animation starts only when the view is idle and not already at the target
        // visibility, or when a different animation is queued. Repeated calls for the same fade
        // therefore do nothing.
        if (((existingAnimation == null || existingAnimation.hasEnded()) // The current animation has already ended (or no animation was defined before)
                && (v.getVisibility() != targetVisibility)) // AND the view isn't already in the desired visibility state
                || (viewAnimationResId != null && !viewAnimationResId.equals(animationResId))) { // Or the currently queued animation isn't what we're trying to play now

            // Define what happens when the animation is complete
            Animation animation = AnimationUtils.loadAnimation(context, animationResId);
            animation.setAnimationListener(animationListener);
            // Clearing the current animation stops a running fade before the opposite one is
            // installed, so the two cannot overlap.
            v.clearAnimation();
            v.setTag(R.id.wp_ViewTagAnimationRes, animationResId);
            // The delay is added to the current animation time and passed to setStartTime; a
            // negative delay (-1) starts it on its first frame. setAnimation does not run the
            // animation; it runs once the view is next drawn.
            animation.setStartTime(startTime < 0 ? Animation.START_ON_FIRST_FRAME
                    : AnimationUtils.currentAnimationTimeMillis() + startTime);
            v.setAnimation(animation);
        }
    }

    /**
     * Animates a view from INVISIBLE to VISIBLE.
     * @param context the context for loading the animation xml file
     * @param v the view to make visible
     * @param startTime The amount of time after calling 'startAnimation' before the animation will start, in milliseconds
     */
    public static void fadeIn(Context context, final View v, long startTime) {
        // Make element clickable immediately (it will be fully visible as soon as the animation completes)
        v.setClickable(true);

        animateView(context, v, startTime, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // Visibility is set at the start so the fade-in can be seen. Keeping the fade-in in the
                // tag lets a later fadeOut queue even while this animation runs.
                v.setVisibility(View.VISIBLE);
                v.setTag(R.id.wp_ViewTagAnimationRes, R.anim.wp_appear);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {}
        }, R.anim.wp_appear, View.VISIBLE);
    }

    /**
     * Animates a view to INVISIBLE.
     * @param context the context for loading the animation xml file
     * @param v the view to make invisible
     * @param startTime The amount of time after calling 'startAnimation' before the animation will start, in milliseconds
     */
    public static void fadeOut(Context context, final View v, long startTime) {
        // Make element unclickable immediately (so that the elements behind it can be interacted with)
        v.setClickable(false);

        animateView(context, v, startTime, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The view is hidden only once the fade-out has finished. Until then it stays
                // visible but, since it was made unclickable, it does not take input.
                v.setVisibility(View.INVISIBLE);
                v.setTag(R.id.wp_ViewTagAnimationRes, null);
            }
        }, R.anim.wp_disappear, View.INVISIBLE);
    }

}
