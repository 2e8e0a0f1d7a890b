// The button bar of an onboarding page: back, an optional action button and next, reported to the page.
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * A vertical bar whose buttons stack top to bottom in the order they are added: the action button,
 * then next, then back. Each click goes to the listener given to setUp, if there is one.
 */
public class OnboardingNavigationControlView extends LinearLayout {

    /**
     * Which button leads the bar: next (filled) or the page's action (filled, next as secondary).
     */
    public enum OnboardingNavButtonType {
        NEXT,
        ACTION
    }

    private final CoreButton backButton;
    private final CoreButton actionButton;
    private final CoreButton nextButton;
    @Nullable
    private IOnboardingNavigationListener listener;

    public OnboardingNavigationControlView(Context context) {
        // Delegates with no attributes, so the bar is built the same way whether it is made in
        // code or inflated.
        this(context, null);
    }

    public OnboardingNavigationControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The action and next buttons both start as PRIMARY. setPrimaryButton and setButtonStyle
        // can change that later.
        actionButton = addButton(context, ButtonPriority.PRIMARY);
        nextButton = addButton(context, ButtonPriority.PRIMARY);
        backButton = addButton(context, ButtonPriority.TERTIARY);
        backButton.setText(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_back);
        nextButton.setText(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_next);
        // The action button stays hidden until showActionButton is called, so a page without an
        // action shows only next and back.
        actionButton.setVisibility(GONE);
        // A click before setUp, or after setUp was given a null listener, is ignored and does not
        // throw.
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackButtonTapped();
            }
        });
        actionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionButtonTapped();
            }
        });
        nextButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNextButtonTapped();
            }
        });
    }

    /**
     * Appends a full-width, wrap-height button at the bottom of the bar. Call order therefore
     * fixes the stacking order.
     */
    private CoreButton addButton(Context context, ButtonPriority priority) {
        CoreButton button = new CoreButton(context);
        button.setPriority(priority);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Hooks the buttons to the page and themes them for the patient's organization.
     */
    public void setUp(@Nullable PatientContext patientContext, @Nullable IOnboardingNavigationListener listener) {
        // The listener is replaced even when null, which turns off all three buttons.
        this.listener = listener;
        // Without a patient context or organization, the buttons keep the theme they already have.
        if (patientContext != null && patientContext.getOrganization() != null) {
            backButton.setThemeOverride(patientContext.getOrganization().getTheme());
            actionButton.setThemeOverride(patientContext.getOrganization().getTheme());
            nextButton.setThemeOverride(patientContext.getOrganization().getTheme());
        }
    }

    public void setPrimaryButton(OnboardingNavButtonType type) {
        // For example, ACTION makes next SECONDARY while the action stays PRIMARY, and NEXT puts
        // both back to PRIMARY.
        nextButton.setPriority(type == OnboardingNavButtonType.ACTION ? ButtonPriority.SECONDARY : ButtonPriority.PRIMARY);
        actionButton.setPriority(ButtonPriority.PRIMARY);
    }

    public void setNextTitle(@Nullable String title) {
        nextButton.setText(title);
    }

    public void setActionTitle(@Nullable String title) {
        actionButton.setText(title);
    }

    public void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /**
     * Styles the next button.
     */
    public void setButtonStyle(ButtonPriority priority, ButtonTone tone) {
        // The last call wins, so this can override the priority that setPrimaryButton gave next.
        nextButton.setPriority(priority);
        nextButton.setTone(tone);
    }

    public void setActionButtonStyle(ButtonPriority priority, ButtonTone tone) {
        actionButton.setPriority(priority);
        actionButton.setTone(tone);
    }
}
