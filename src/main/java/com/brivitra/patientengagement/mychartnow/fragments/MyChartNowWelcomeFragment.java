/*
 * Shows a welcome screen for a patient's encounter. showWelcomePopup launches a popup activity for
 * a result. The fragment, built with a patient context and now-info in its arguments, fills a
 * greeting, a header and onboarding text, applies the organization's theme background and plays a
 * header reveal animation. The Done button reports through the WelcomeDismissListener that the
 * hosting Context implements, and the video button opens an onboarding video as a dialog;
 * onDestroy stops the animation.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class MyChartNowWelcomeFragment extends Fragment {

    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_NOW_INFO";

    /**
     * Nothing starts without a fragment and a patient context that has a user. The result returns
     * to the fragment under requestCode; the slide-in animation applies to the entering activity,
     * and 0 gives the leaving one no animation.
     */
    public static void showWelcomePopup(Fragment fragment, PatientContext pc, NowInfo nowInfo, int requestCode) {
        if (fragment != null && pc != null && pc.getUser() != null) {
            fragment.startActivityForResult(MyChartNowWelcomePopupActivity.newIntent(fragment.getContext(),
                    pc, nowInfo), requestCode);
            if (fragment.getActivity() != null) {
                fragment.getActivity().overridePendingTransition(R.anim.slide_in, 0);
            }
        }
    }

    /**
     * Implemented by the hosting Context, which onAttach checks, to learn when the Done button is
     * tapped.
     */
    public interface WelcomeDismissListener {
        void onWelcomeDone();
    }

    /**
     * Set in onAttach only when the Context implements the listener and cleared in onDetach; Done
     * taps are ignored while it is null.
     */
    private WelcomeDismissListener callbacks;
    private MyChartTextView greetingLabel, welcomeLabel;
    private GifView revealAnimation;

    /**
     * Reads the arguments on every call rather than caching; null when the key is absent.
     */
    private NowInfo getNowInfo() {
        if (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return getArguments().getParcelable(KEY_NOW_INFO);
        }
        return null;
    }

    private NowEncounter getEncounter() {
        return getNowInfo() != null ? getNowInfo().getEncounter() : null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo) {
        MyChartNowWelcomeFragment fragment =  new MyChartNowWelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        bundle.putParcelable(KEY_NOW_INFO, nowInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelcomeDismissListener) {
            callbacks = (WelcomeDismissListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so a Done tap afterwards calls nothing.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_mychart_now_welcome_fragment, container, false);
        greetingLabel = root.findViewById(R.id.greetingLabel);
        welcomeLabel = root.findViewById(R.id.welcomeLabel);
        MyChartTextView onboardingLabel = root.findViewById(R.id.onboardingLabel);
        CoreButton doneButton = root.findViewById(R.id.doneButton);
        CoreButton videoButton = root.findViewById(R.id.videoButton);

        NowInfo nowInfo = getNowInfo();
        NowEncounter encounter = getEncounter();
        PatientContext pc = getPatientContext();
        // All content and listeners depend on these three values; if any is missing, the layout is
        // returned with no text, no button handlers and no animation.
        if (encounter != null && pc != null && nowInfo != null) {
            CharSequence greeting = encounter.getWelcomeGreeting(getContext(), pc);
            // A null greeting hides its label instead of leaving it empty; the welcome header
            // below follows the same rule.
            if (greeting != null) {
                greetingLabel.setText(greeting);
                greetingLabel.setVisibility(View.VISIBLE);
            } else {
                greetingLabel.setVisibility(View.GONE);
            }

            CharSequence welcomeMessage = encounter.getWelcomeHeader(getContext(), pc);
            if (welcomeMessage != null) {
                welcomeLabel.setText(welcomeMessage);
                welcomeLabel.setVisibility(View.VISIBLE);
            } else {
                welcomeLabel.setVisibility(View.GONE);
            }

            applyThemeBackground(pc, root);
            onboardingLabel.setText(nowInfo.getOnboardingMessage());
            doneButton.setOnClickListener(this::onDoneClicked);

            // The MyChart Now component API's title decides whether the video button shows, and a
            // blank title hides it. The click listener is attached either way.
            IMyChartNowComponentAPI myNowAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            assert myNowAPI != null;
            if (StringUtils.isBlank(myNowAPI.getTitle())) {
                videoButton.setVisibility(View.GONE);
            }
            videoButton.setOnClickListener(((View v) -> onVideoClicked(pc, v)));

            // The animation view is looked up only on this path, so revealAnimation stays null
            // when required data is missing, and onDestroy checks for that.
            revealAnimation = root.findViewById(R.id.headerRevealAnimation);
            int animationResource = nowInfo.getContextId().getWelcomeHeaderAnimation();
            revealAnimation.setGifResources(new int[]{animationResource});
            revealAnimation.startAnimation(animationResource, 0);
        }

        return root;
    }

    /**
     * Without an organization or a theme, the layout keeps its own background.
     */
    private void applyThemeBackground(PatientContext pc, View root) {
        IPETheme theme = pc.getOrganization() != null ? pc.getOrganization().getTheme() : null;
        if (theme == null) {
            return;
        }
        root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    private void onDoneClicked(View v) {
        if (callbacks != null) {
            callbacks.onWelcomeDone();
        }
    }

    /**
     * Builds a bedside context from the organization, user and patient plus the encounter
     * identifier, then shows the onboarding video fragment as a dialog on this fragment's manager.
     * Nothing happens when the organization, the encounter identifier or the Context is missing.
     */
    private void onVideoClicked(PatientContext pc, View v) {
        if (getPatientContext().getOrganization() != null && getEncounter() != null &&
            getEncounter().getIdentifier() != null && getContext() != null) {
            BedsideContext bc = ContextProvider.getInstance().getBedsideContext(getPatientContext().getOrganization(),
                    getPatientContext().getUser(), getPatientContext().getPatient(), getEncounter());
            Fragment videoFragment = MyChartNowFeatureType.OnboardingVideo.getLaunchFragment(pc, bc, getContext(), "");
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                ((EmbeddedVideoFragment) videoFragment).show(manager, "");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the reveal animation before super.onDestroy; the field is null when onCreateView
        // skipped setting up content.
        if (revealAnimation != null) {
            revealAnimation.stopAnimation();
        }
        super.onDestroy();
    }
}
