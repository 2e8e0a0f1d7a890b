package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * When the person-switch cross-fade ends, it applies the new person and then removes the temporary
 * overlay views.
 */
class PersonSwitchCleanupListener extends AnimatorListenerAdapter {
    final PersonSwitchAnimationListener animationListener; final CollapsiblePersonImageView personImage;
    final CoreButton button; final CoreButton secondaryButton;


    PersonSwitchCleanupListener(PersonSwitchAnimationListener animationListener,
             CollapsiblePersonImageView personImage,
             CoreButton button,
             CoreButton secondaryButton) {
        this.animationListener = animationListener;
        this.personImage = personImage;
        this.button = button;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only set the person when the animation has completed
        // This triggers updating the person image and the menu button
        animationListener.headerView.updatePerson(animationListener.person);
        ((ViewGroup) personImage.getParent()).removeView(personImage);
        ((ViewGroup) button.getParent()).removeView(button);
        // The secondary button only exists when the search bar had both buttons.
        if(secondaryButton != null) { //remove secondary button.
            ((ViewGroup) secondaryButton.getParent()).removeView(secondaryButton);
        }
        // move accessibility focus back to the header
        animationListener.headerView.requestHeaderAccessibilityFocus();
    }
}
