/*
 * Builds the header card at the top of an encounter screen. onCreateView inflates the layout,
 * keeps its views, styles them from the patient's now-context id, and hooks listeners onto the
 * activity window's shared element enter and return transitions. Encounter data arrives through
 * bindNowInfo, which may run before or after the views exist. It always stores the data, and
 * onCreateView replays it, so either call order fills the date rows and the problems section. The
 * problems button opens the Problems feature through whichever IComponentHost hosts the fragment.
 * onDestroy stops the background animation and detaches the transition listeners.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Expects to be built through newInstance so its arguments carry a PatientContext; without one,
 * onCreateView skips all styling and bindNowInfo draws nothing.
 */
public class MyChartNowHeaderFragment extends Fragment {

    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowHeaderFragment.KEY_PATIENT_CONTEXT";

    /**
     * View references are filled in onCreateView and stay null before it runs, which is why
     * bindNowInfo, updateProblemsSection and both transition listeners null-check them before use.
     */
    private CardView headerCard;
    private PersonImageView profileImage;
    private View startDateContainer, endDateContainer;
    private MyChartTextView startHeaderLabel, startDateLabel, endHeaderLabel, endDateLabel, primaryProblemLabel, secondaryProblemLabel;
    private MyChartTextView problemButton;
    private GifView headerBackgroundAnimation;

    /**
     * Last data given to bindNowInfo, kept so onCreateView can render it when binding happened
     * before the views existed.
     */
    private NowInfo nowInfo;
    /**
     * Raw list whose elements are cast to Feature wherever it is read; a null list hides the
     * problems section and leaves the problems title at its default.
     */
    private ArrayList features;

    /**
     * Kept in fields so onDestroy can remove exactly these instances from the window transitions.
     */
    private EnterTransitionListener enterTransitionListener;
    private ReturnTransitionListener returnTransitionListener;

    private NowEncounter getEncounter() {
        return nowInfo != null ? nowInfo.getEncounter() : null;
    }

    /**
     * Null when the fragment was created without newInstance or the arguments lack the key.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Needs both the patient context and an encounter from bound data, so it returns null until
     * bindNowInfo has supplied an encounter; the context itself is obtained from the shared
     * ContextProvider.
     */
    private EncounterContext getEncounterContext() {
        PatientContext patientContext = getPatientContext();
        NowEncounter encounter = getEncounter();
        if (patientContext != null && encounter != null) {
            return ContextProvider.getInstance().getEncounterContext(patientContext.getOrganization(), patientContext.getUser(),
                    patientContext.getPatient(), getEncounter());
        } else {
            return null;
        }
    }

    /**
     * Does nothing unless a patient context, an encounter context and an attached Context are all
     * available. The title starts as the Problems type's default name and may be replaced by
     * spoeValueOverride before the launch fragment is built.
     */
    private void openProblemsFeature() {
        PatientContext pc = getPatientContext();
        EncounterContext ec = getEncounterContext();
        Context context = getContext();
        if (pc != null && ec != null && context != null) {
            ArrayList featuresList = this.features;
            String activityTitle = MyChartNowFeatureType.Problems.getDefaultName(context, pc);
            activityTitle = spoeValueOverride(context, pc, ec, featuresList, activityTitle);
            Fragment problemsFragment = MyChartNowFeatureType.Problems.getLaunchFragment(pc, ec, context, activityTitle);
            if (problemsFragment != null) {
                // The parent fragment is tried first as host, then the Context; if neither
                // implements IComponentHost, or no launch fragment is returned, the tap has no
                // effect.
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).navigateTo(problemsFragment, NavigationType.NEW_WORKFLOW);
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).navigateTo(problemsFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    /**
     * Returns the problems activity title: the ED problems title for encounters of type "2",
     * otherwise the display name of the Problems feature, if there is one.
     */
    private String spoeValueOverride(Context context, PatientContext pc, EncounterContext ec, ArrayList featuresList, String activityTitle) {
        // A null list returns the incoming title unchanged, as does a list without a Problems
        // entry. Only the first Problems entry counts; the break ignores any later duplicates.
        // Example: the first Problems feature with encounter type id "2" yields the resource
        // string; with any other type id, or no encounter, it yields that feature's display name.
        if (featuresList != null) {
            for (Object f : featuresList) {
                if (((Feature) f).getActivityType().equals(MyChartNowFeatureType.Problems)) {
                    // Objects.equals tolerates a null type id, which simply falls through to the
                    // feature's display name.
                    if (ec.getEncounter() != null && Objects.equals(ec.getEncounter().getEncounterTypeId(), "2")) {
                        activityTitle = context.getResources().getString(R.string.wp_now_ed_activity_name_problems);
                    } else {
                        activityTitle = ((Feature) f).getDisplayName(context, pc);
                    }
                    break;
                }
            }
        }
        return activityTitle;
    }

    /**
     * Fades the header in while the shared element enter transition runs.
     */
    private class EnterTransitionListener implements Transition.TransitionListener {

        /**
         * Acts only when all three views exist, that is, after onCreateView. The card and profile
         * image start fully transparent and animate to full opacity, while the background GIF is
         * hidden outright and stays hidden for the whole transition until onTransitionEnd restores
         * it.
         */
        @Override
        public void onTransitionStart(Transition transition) {
            View headerCardInstance = getHeaderCard(MyChartNowHeaderFragment.this);
            PersonImageView headerProfileImageInstance = getHeaderProfileImage(MyChartNowHeaderFragment.this);
            GifView headerBackgroundInstance = getHeaderBackground(MyChartNowHeaderFragment.this);
            if (headerCardInstance != null && headerProfileImageInstance != null && headerBackgroundInstance != null) {
                headerCardInstance.setAlpha(0);
                getHeaderCard(MyChartNowHeaderFragment.this).animate().alpha(1);

                getHeaderProfileImage(MyChartNowHeaderFragment.this).setAlpha(0);
                getHeaderProfileImage(MyChartNowHeaderFragment.this).animate().alpha(1);
                getHeaderBackground(MyChartNowHeaderFragment.this).setAlpha(0);
            }
        }

        /**
         * Restores the background hidden at transition start; this step checks only the background
         * view.
         */
        @Override
        public void onTransitionEnd(Transition transition) {
            View headerBackgroundInstance = getHeaderBackground(MyChartNowHeaderFragment.this);
            if (headerBackgroundInstance != null) {
                headerBackgroundInstance.setAlpha(1);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Fades the header out while the shared element return transition runs.
     */
    private class ReturnTransitionListener implements Transition.TransitionListener {

        /**
         * The card and profile image fade out through their view animators while the background
         * vanishes at once; onTransitionEnd is empty, so nothing here restores their opacity
         * afterwards.
         */
        @Override
        public void onTransitionStart(Transition transition) {
            View headerCardInstance = getHeaderCard(MyChartNowHeaderFragment.this);
            PersonImageView headerProfileImageInstance = getHeaderProfileImage(MyChartNowHeaderFragment.this);
            GifView headerBackgroundInstance = getHeaderBackground(MyChartNowHeaderFragment.this);
            if (headerCardInstance != null && headerProfileImageInstance != null && headerBackgroundInstance != null) {
                getHeaderCard(MyChartNowHeaderFragment.this).animate().alpha(0);
                getHeaderProfileImage(MyChartNowHeaderFragment.this).animate().alpha(0);
                getHeaderBackground(MyChartNowHeaderFragment.this).setAlpha(0);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Static accessors that hand the cached views to the listener classes; each returns null
     * before onCreateView has run.
     */
    static CardView getHeaderCard(MyChartNowHeaderFragment myNowHeaderFragment) {
        return myNowHeaderFragment.headerCard;
    }

    static PersonImageView getHeaderProfileImage(MyChartNowHeaderFragment myNowHeaderFragment) {
        return myNowHeaderFragment.profileImage;
    }

    static GifView getHeaderBackground(MyChartNowHeaderFragment myNowHeaderFragment) {
        return myNowHeaderFragment.headerBackgroundAnimation;
    }

    /**
     * Lets the anonymous click listener in updateProblemsSection reach the private
     * openProblemsFeature.
     */
    static void openProblemsFromListener(MyChartNowHeaderFragment myNowHeaderFragment) {
        myNowHeaderFragment.openProblemsFeature();
    }

    /**
     * The patient context is placed in the arguments bundle, which the framework restores when it
     * re-creates the fragment.
     */
    public static Fragment newInstance(PatientContext context) {
        MyChartNowHeaderFragment fragment = new MyChartNowHeaderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, context);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The data is stored first, even when the views are missing, so onCreateView can replay it.
     * Rendering needs the encounter, the patient context, an attached Context and every date view;
     * if any is missing, nothing is drawn and the problems section is left as it was.
     */
    void bindNowInfo(NowInfo nowInfo, ArrayList features) {
        this.nowInfo = nowInfo;
        this.features = features;

        NowEncounter encounter = getEncounter();
        PatientContext pc = getPatientContext();
        Context context = getContext();
        if (nowInfo != null && encounter != null && pc != null && context != null
                && startDateContainer != null && startHeaderLabel != null && startDateLabel != null
                && endDateContainer != null && endHeaderLabel != null && endDateLabel != null) {

            // A blank start date hides the whole start container instead of showing an empty
            // value.
            CharSequence startDate = encounter.getStartDateText(getContext());
            if (!StringUtils.isBlank(startDate)) {
                // The label is read twice from the now-context id: with false for the visible text
                // and with true for the content description.
                startHeaderLabel.setText(nowInfo.getContextId().getStartDateLabel(context, false));
                startHeaderLabel.setContentDescription(nowInfo.getContextId().getStartDateLabel(context, true));
                startDateLabel.setText(startDate);
                startDateContainer.setVisibility(View.VISIBLE);
            } else {
                startDateContainer.setVisibility(View.GONE);
            }

            // The end date follows the same rule: blank hides its container, otherwise the header,
            // description and value are set.
            CharSequence endDate = encounter.getEndDateText(getContext());
            if (!StringUtils.isBlank(endDate)) {
                endHeaderLabel.setText(nowInfo.getContextId().getEndDateLabel(context, false));
                endHeaderLabel.setContentDescription(nowInfo.getContextId().getEndDateLabel(context, true));
                endDateLabel.setText(endDate);
                endDateContainer.setVisibility(View.VISIBLE);
            } else {
                endDateContainer.setVisibility(View.GONE);
            }

            updateProblemsSection(pc, encounter, this.features);
        }
    }

    /***
     * Handles visibility of the problems section based on the specific problems context and whether or not there are any problem to show.
     */
    private void updateProblemsSection(PatientContext patientContext, NowEncounter encounter, ArrayList featuresList) {
        // Returns early until onCreateView has found these views.
        if (primaryProblemLabel == null || secondaryProblemLabel == null || problemButton == null) {
            return;
        }

        EncounterContext encounterContext = getEncounterContext();
        // The flag is reused: it first holds the Problems security check and is then narrowed to
        // also need at least one encounter reason. Example: security granted but
        // getEncounterReasons returns an empty list gives false, and all three problem views are
        // hidden.
        boolean userHasSecurity = false;
        if (featuresList != null && encounterContext != null) {
            // Security is checked only when a Problems feature is in the list, and the first match
            // decides.
            for (Object feature : featuresList) {
                if (((Feature) feature).getActivityType().equals(MyChartNowFeatureType.Problems)) {
                    userHasSecurity = MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext);
                    break;
                }
            }
        }

        ArrayList nowProblems = encounter.getEncounterReasons();
        userHasSecurity = userHasSecurity && nowProblems != null && !nowProblems.isEmpty();
        if (userHasSecurity) {
            // A missing now-context id always shows the button; otherwise the id decides from the
            // number of reasons.
            if (encounter.getNowContextId() == null || encounter.getNowContextId().shouldShowProblemsLearnMoreButtonInHeader(nowProblems.size())) {
                problemButton.setVisibility(View.VISIBLE);
                problemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProblemsFromListener(MyChartNowHeaderFragment.this);
                    }
                });
            } else {
                problemButton.setVisibility(View.GONE);
            }

            NowContextID nowContextId = encounter.getNowContextId();
            String primaryProblemText = nowContextId != null ? nowContextId.getPrimaryProblemText(nowProblems, getContext(), patientContext) : null;
            String secondaryProblemText = nowContextId != null ? nowContextId.getSecondaryProblemText(nowProblems, getContext(), getResources()) : null;
            int problemButtonTitle = nowContextId != null ? nowContextId.getProblemButtonTitle() : 0;
            // Each label is hidden when its text is blank, so for example a secondary text may be
            // absent while the primary one still shows.
            primaryProblemLabel.setVisibility(StringUtils.isBlank(primaryProblemText) ? View.GONE : View.VISIBLE);
            secondaryProblemLabel.setVisibility(StringUtils.isBlank(secondaryProblemText) ? View.GONE : View.VISIBLE);
            primaryProblemLabel.setText(primaryProblemText);
            secondaryProblemLabel.setText(secondaryProblemText);

            problemButton.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
            // A title of 0 means no resource id was given, so the default button label string is
            // used instead.
            problemButton.setText(problemButtonTitle == 0 ? R.string.wp_now_problem_button_label : problemButtonTitle);
            if (nowContextId != null) {
                problemButton.setHint(nowContextId.getProblemButtonAccessibilityHint(getContext(), patientContext));
            }

        } else {
            primaryProblemLabel.setVisibility(View.GONE);
            secondaryProblemLabel.setVisibility(View.GONE);
            problemButton.setVisibility(View.GONE);
        }
    }

    PersonImageView getProfileImage() {
        return profileImage;
    }

    /**
     * All views are looked up before any early return, so the accessors and bindNowInfo can use
     * them even when styling is skipped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_header_fragment, container, false);
        headerCard = view.findViewById(R.id.headerCard);
        profileImage = view.findViewById(R.id.nowHeaderProfileImage);
        startDateContainer = view.findViewById(R.id.startDateContainer);
        startHeaderLabel = view.findViewById(R.id.startHeaderLabel);
        startDateLabel = view.findViewById(R.id.startDateLabel);
        endDateContainer = view.findViewById(R.id.endDateContainer);
        endHeaderLabel = view.findViewById(R.id.endHeaderLabel);
        endDateLabel = view.findViewById(R.id.endDateLabel);
        primaryProblemLabel = view.findViewById(R.id.primaryProblemLabel);
        secondaryProblemLabel = view.findViewById(R.id.secondaryProblemLabel);
        problemButton = view.findViewById(R.id.problemButton);
        headerBackgroundAnimation = view.findViewById(R.id.headerBackgroundAnimation);


        PatientContext pc = getPatientContext();
        Context context = getContext();
        // Styling, the transition listeners and re-binding all need a patient with a now-context
        // id; otherwise the inflated layout is returned bare.
        if (context != null && pc != null && pc.getPatient() != null) {
            NowContextID nowContextId = NowContextID.getValueFromString(pc.getPatient().getNowContextId());
            // An id string that getValueFromString does not recognise returns the view without
            // registering transition listeners or replaying bound data.
            if (nowContextId == null) {
                return view;
            }
            TextView encounterTitle = (MyChartTextView) view.findViewById(R.id.encounterTitle);
            encounterTitle.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
            encounterTitle.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
            encounterTitle.setText(nowContextId.getShortDescription(getContext(), getPatientContext()));
            if (profileImage != null) {
                // The avatar size is 80 dp converted to pixels for the screen density, for example
                // 240 px on a 3x screen.
                profileImage.setPerson(pc.getPatient(), (int) UiUtil.convertDpToPixels(getContext(), 80));
            }
            ((ImageView) view.findViewById(R.id.startDateImage)).setImageResource(nowContextId.getStartDateIcon());
            ((ImageView) view.findViewById(R.id.endDateImage)).setImageResource(nowContextId.getEndDateIcon());

            if (headerBackgroundAnimation != null) {
                int animationResource = nowContextId.getHeaderBackgroundAnimation();
                headerBackgroundAnimation.setGifResources(new int[]{animationResource});
                headerBackgroundAnimation.startAnimation(animationResource, -1);
            }
            // The action bar spacer and the item feed background share the same color from the
            // now-context id, so the two areas match.
            view.findViewById(R.id.headerActionBarSpacer).setBackgroundColor(nowContextId.getHeaderBackgroundColor(getContext()));
            ImageView itemFeedHeaderBackgroundView = view.findViewById(R.id.headerBackgroundImagePlaceholder);
            itemFeedHeaderBackgroundView.setBackgroundColor(nowContextId.getHeaderBackgroundColor(getContext()));
            itemFeedHeaderBackgroundView.setImageDrawable(nowContextId.getItemFeedHeaderBackgroundImage(getContext()));

            ((ImageView) view.findViewById(R.id.headerStartImagePlaceholder)).setImageResource(nowContextId.getItemFeedStartBackgroundImage());
            ((ImageView) view.findViewById(R.id.headerEndImagePlaceholder)).setImageResource(nowContextId.getItemFeedEndBackgroundImage());

            // Listeners are added only when the fragment has an activity with a window.
            if (getActivity() != null && getActivity().getWindow() != null) {
                if (enterTransitionListener != null) {
                    getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                }
                if (returnTransitionListener != null) {
                    getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                }
                enterTransitionListener = new EnterTransitionListener();
                getActivity().getWindow().getSharedElementEnterTransition().addListener(enterTransitionListener);
                returnTransitionListener = new ReturnTransitionListener();
                getActivity().getWindow().getSharedElementReturnTransition().addListener(returnTransitionListener);
            }

            // Replays data bound before the view existed; when bindNowInfo ran earlier, this call
            // is what actually renders it.
            if (nowInfo != null) {
                bindNowInfo(nowInfo, features);
            }
        }
        return view;
    }

    /**
     * Stops the background animation and removes both listeners from the window transitions, so
     * those transitions stop calling into this fragment. The fields are then nulled, so a repeated
     * call skips the removal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (headerBackgroundAnimation != null) {
            headerBackgroundAnimation.stopAnimation();
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            if (enterTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                enterTransitionListener = null;
            }
            if (returnTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                returnTransitionListener = null;
            }
        }
    }
}
