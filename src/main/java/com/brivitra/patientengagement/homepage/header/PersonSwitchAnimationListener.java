/*
 * Runs after the menu close animation during a person switch. It stacks a transparent person image
 * and recoloured button copies over the header, fades them in together over 300 ms, and hands them
 * to PersonSwitchCleanupListener, which applies updatePerson and removes the copies when the fade
 * ends. The header is expanded as well when the selected person differs from the previous one.
 * onAnimationEnd may receive a null animation, as finishClosingMenu passes when no menu is open.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.homepage.HomePageButtons;
import com.brivitra.patientengagement.homepage.R;

class PersonSwitchAnimationListener implements Animation.AnimationListener {
    /**
     * True when the selected person differs from the previous one; set by onPersonSelected.
     */
    final boolean expandHeaderWhenDone;
    final HeaderView headerView; final IPEPerson person;

    PersonSwitchAnimationListener(HeaderView headerView, IPEPerson person, boolean expandHeaderWhenDone) {
        this.headerView = headerView;
        this.person = person;
        this.expandHeaderWhenDone = expandHeaderWhenDone;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final CollapsiblePersonImageView personImage = HeaderView.addPersonImage(headerView, person);

        // Redraw the menu button icon colors based on tone color of selected person
        int white = androidx.core.content.ContextCompat.getColor(headerView.getContext(), R.color.wp_White);
        int personColor = person.getColor(headerView.getContext());
        final CoreButton button; final CoreButton secondaryButton;
        HeaderSearchBar searchBar = headerView.searchBar;
        // The search bar path needs both of its buttons; otherwise only HeaderView's menu button
        // is recoloured.
        if(searchBar != null && searchBar.getMenuButton() != null && searchBar.getSearchButton() != null) {
            button = HomePageButtons.createRecoloredButton(headerView.getContext(), searchBar.getMenuButton(), personColor, white);
            CoreButton oldSecondaryButton = headerView.searchBar.getSearchButton();
            // When the search button's tone is unset or white, the two colour arguments are passed
            // in swapped order.
            if(oldSecondaryButton.getToneColorOverride() == null || oldSecondaryButton.getToneColorOverride() == white) {
                secondaryButton = HomePageButtons.createRecoloredButton(headerView.getContext(), oldSecondaryButton, white, personColor);
            } else {
                secondaryButton = HomePageButtons.createRecoloredButton(headerView.getContext(), oldSecondaryButton, personColor, white);
            }
        } else {
            button = HomePageButtons.createRecoloredButton(headerView.getContext(), HeaderView.getMenuButton(headerView), personColor, white);
            secondaryButton = null;
        }

        AnimatorSet fade = new AnimatorSet();
        ObjectAnimator personImageFade = ObjectAnimator.ofFloat(personImage, "alpha", 0, 1);
        ObjectAnimator menuButtonFade = ObjectAnimator.ofFloat(button, "alpha", 0, 1);
        if(secondaryButton != null) {
            ObjectAnimator menuButtonSecondaryFade = ObjectAnimator.ofFloat(secondaryButton, "alpha", 0, 1);
            fade.play(personImageFade).with(menuButtonFade).with(menuButtonSecondaryFade);
        } else {
            fade.play(personImageFade).with(menuButtonFade);
        }
        fade.setDuration(300);
        // The cleanup listener removes the copies and applies the new person once the fade ends.
        fade.addListener(new PersonSwitchCleanupListener(this, personImage, button, secondaryButton));
        fade.start();


        // Expand the header only when a different person was selected
        if(expandHeaderWhenDone) {
            HeaderLayoutController controller = HeaderView.getHeaderListener(headerView);
            if (controller != null) {
                controller.expandHeader();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
