package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.RestrictedAccessWebServiceFactory;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFragmentListener;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * TwoFactorReplacementFragment is a fragment that represents the final step of a two-factor opt-in, opt-out or
 * enrollment flow. It submits the workflow request once and displays a confirmation message to the user.
 */

public class TwoFactorReplacementFragment extends Fragment {
    private static final String USER_CONTEXT_KEY = "userContext";
    private static final String TWO_FACTOR_WORKFLOW_KEY = "twoFactorWorkflow";
    private static final int ANNOUNCEMENT_DELAY_MS = 500;
    /**
     * The image waits 300 ms after onStart, then scales to 1.33 over 333 ms and back to 1.0 over
     * another 333 ms, about 666 ms of motion.
     */
    private static final int PULSE_ANIMATION_DELAY_MS = 300;
    private static final float PULSE_SCALE_FACTOR = 1.33f;
    private static final long PULSE_ANIMATION_DURATION_MS = 333;
    

    private IComponentHost componentHost;
    private TwoFactorFragmentListener workflowListener;
    private MyChartTextView titleTextView;
    private ImageView imageView;
    private MyChartTextView subtitleTextView;
    private MyChartTextView reminderTextView;
    private CoreButton finishButton;

    /**
     * A static factory method to create an instance of {@link TwoFactorReplacementFragment}. This method is the preferred way 
     * to create a new fragment instance, as it ensures that all necessary arguments are properly set.
     *
     * @param userContext         The user context to be used by the fragment. This context provides access to the user's 
     *                           session and organizational information.
     * @param twoFactorWorkflow   The two-factor workflow to be used by the fragment.
     * @return A new instance of {@link TwoFactorReplacementFragment} with the provided arguments.
     */
    public static TwoFactorReplacementFragment newInstance(UserContext userContext, 
                                                           TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorReplacementFragment fragment = new TwoFactorReplacementFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT_KEY, userContext);
        bundle.putSerializable(TWO_FACTOR_WORKFLOW_KEY, twoFactorWorkflow);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both host interfaces are optional. Either field may stay null.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if(context instanceof TwoFactorFragmentListener) {
            workflowListener = (TwoFactorFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Post-login workflows report RESULT_OK as soon as this screen is created. This happens
        // before the request below completes and before the user taps finish, and again on every
        // recreation.
        if (getActivity()!= null && getTwoFactorWorkflow().isPostLoginWorkflow()) {
           getActivity().setResult(Activity.RESULT_OK);
        }
        // A restored instance does not submit again. The request goes out only on first creation.
        if (savedInstanceState != null) {
            return;    
        }
        // No completion or error listener is set. The confirmation shows whatever the result is.
        submitWorkflowRequest();    
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_opt_in_confirmation_fragment, container, false);
        titleTextView = view.findViewById(R.id.wp_title_text_view);
        imageView = view.findViewById(R.id.wp_image_view);
        subtitleTextView = view.findViewById(R.id.wp_subtitle_text_view);
        reminderTextView = view.findViewById(R.id.wp_reminder_text_view);
        finishButton = view.findViewById(R.id.wp_finish_button);

        bindContent();
        setupFinishButton();
        applyTheme(view);
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
        }
        // Enrollment and opt-out show the skipped icon. Opt-in and UNKNOWN show the check mark.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            imageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        } else {
            imageView.setImageResource(R.drawable.wp_icon_circle_check);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        announceViewDelayed(subtitleTextView);    
        // Both posts sit in onStart, so they repeat each time the fragment becomes visible again.
        imageView.postDelayed(this::pulseImage, PULSE_ANIMATION_DELAY_MS);
    }

    private void onFinishClicked(View view) {
       // Enrollment hands control back with onStateChanged(true, false). For other workflows, or
       // when there is no listener, the activity is finished.
       if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT && workflowListener != null) {
            workflowListener.onStateChanged(true, false);
        } else if (getActivity() != null) {
            getActivity().finish();
       }
    }

    private void setupFinishButton() {
        finishButton.setOnClickListener(this::onFinishClicked);
    }

    private void bindContent() {
        // Enrollment sets the title text. Other workflows send the confirmation title to the host,
        // and the title view keeps its layout text.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            titleTextView.setText(R.string.wp_two_factor_enrollment_title);
        }else if (componentHost != null) {
            componentHost.showTitle(getString(R.string.wp_two_factor_opt_in_confirm_title));
        } 
        // Enrollment shares the opt-out subtitle and reminder. UNKNOWN leaves both as inflated.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN) {
            subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        } else if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT ||
                   getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            subtitleTextView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            reminderTextView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        } 
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            finishButton.setText(getString(R.string.wp_two_factor_enrollment_continue_button));
        } else {        
            finishButton.setText(getString(R.string.wp_two_factor_opt_in_finish_button));
        }
    }

    private void submitWorkflowRequest() {
        // Without a user context nothing is submitted, and the confirmation still shows.
        if (getUserContext() == null) {
            return;
        }
        UserContext userContext = getUserContext();
        RestrictedAccessWebServiceFactory.getInstance()
            .confirmTwoFactorWorkflow(userContext)
            .run();
    }

    private UserContext getUserContext() {
        return getArguments() != null && getArguments().containsKey(USER_CONTEXT_KEY) ?
                (UserContext) getArguments().getParcelable(USER_CONTEXT_KEY) : null;
    }

    /**
     * A missing or null workflow maps to UNKNOWN so callers never get null.
     */
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_WORKFLOW_KEY)) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow) getArguments().getSerializable(TWO_FACTOR_WORKFLOW_KEY);
            return twoFactorWorkflow != null ? twoFactorWorkflow : TwoFactorWorkflow.UNKNOWN;
        }
        return TwoFactorWorkflow.UNKNOWN;
    }
        /**
     * Helper method to move accessibility focus to a view.
     * This method sends a view-focused accessibility event for the specified view.
     * This method queues a runnable delayed by {@value com.brivitra.patientengagement.authentication.fragments.TwoFactorReplacementFragment#ANNOUNCEMENT_DELAY_MS}ms to allow
     * the focus to shift to another view before announcing the content.
     * 
     * @param view The view to be announced to accessibility services.
     */
    private void announceViewDelayed(@Nullable final View view) {
        if (getView() == null) {
            return;
        }

        getView().postDelayed(() -> announceForAccessibility(view), ANNOUNCEMENT_DELAY_MS);
    }

    private static void announceForAccessibility(@Nullable final View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Creates a pulse animation effect on the image view by scaling it up briefly and then returning to normal size.
     * The animation uses an AccelerateDecelerateInterpolator for smooth scaling and executes resetImageScale() when complete.
     */
    private void pulseImage() {
        // The end action starts the scale back down, so both halves run in sequence.
        ViewPropertyAnimator animator = imageView.animate();
        animator.scaleX(PULSE_SCALE_FACTOR);
        animator.scaleY(PULSE_SCALE_FACTOR);
        animator.setDuration(PULSE_ANIMATION_DURATION_MS);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.withEndAction(this::resetImageScale);
    }

    /**
     * Resets the image view's scale back to its original size (1:1 scale) after the pulse animation completes.
     * Uses an AccelerateDecelerateInterpolator for smooth scaling transition.
     */
    private void resetImageScale() {
        ViewPropertyAnimator animator = imageView.animate();
        animator.scaleX(1.0f);
        animator.scaleY(1.0f);
        animator.setDuration(PULSE_ANIMATION_DURATION_MS);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void applyTheme(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }
        // Only post-login workflows take the branded background.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(backgroundColor);
        }
    }
}
