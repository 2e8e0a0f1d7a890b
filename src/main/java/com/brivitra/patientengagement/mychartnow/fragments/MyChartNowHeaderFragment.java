/*
 * Builds the header shown at the top of an encounter's screen. It shows a title, an icon, start
 * and end dates and a looping background animation. When allowed, it also shows a summary of the
 * encounter's problems and a button that opens the problems workflow. All inputs live in the
 * arguments bundle: newInstance writes them, updateNowInfo replaces them, and every getter reads
 * them back from there, so a rebuilt view reflects the latest bundle. onCreateView fills the
 * layout only when the now info, its encounter, the patient context and a Context are all present;
 * otherwise it returns the bare layout. The animation view is kept in a field so that
 * onDestroyView can stop it.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;

public class MyChartNowHeaderFragment extends Fragment {
    /**
     * Keys for the arguments bundle. updateNowInfo overwrites the first two in place, so
     * getNowInfo and getProblemFeatures return the new values the next time the view is built.
     */
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_NOW_INFO";
    private static final String KEY_BUTTON_PLUS_FEATURES = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_BUTTON_PLUS_FEATURES";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartClassicNowHeaderFragment.KEY_PATIENT_CONTEXT";

    /**
     * Set only while a populated view exists. onDestroyView stops the animation and clears this
     * field, and a later onCreateView assigns the new view's animation.
     */
    private GifView headerAnimation;

    /**
     * A null nowInfo or feature list is still stored under its key, so the getters return null and
     * onCreateView leaves the views unpopulated.
     */
    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo, ArrayList<Feature> buttonPlusFeatures) {
        Fragment fragment = new MyChartNowHeaderFragment();
        Bundle infoBundle = new Bundle();
        infoBundle.putParcelable(KEY_NOW_INFO, nowInfo);
        infoBundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        infoBundle.putParcelableArrayList(KEY_BUTTON_PLUS_FEATURES, buttonPlusFeatures);
        fragment.setArguments(infoBundle);
        return fragment;
    }

    /**
     * A header whose encounter info arrives later, through updateNowInfo.
     */
    public static Fragment newInstance(PatientContext patientContext) {
        return newInstance(patientContext, null, null);
    }

    /**
     * Stores new encounter info in the arguments; once the view exists it is rebuilt by detaching
     * and re-attaching this fragment.
     */
    public void updateNowInfo(NowInfo nowInfo, ArrayList<Feature> buttonPlusFeatures) {
        Bundle args = getArguments();
        // Without arguments there is nowhere to store the update, so the call does nothing.
        if (args == null) {
            return;
        }
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        args.putParcelableArrayList(KEY_BUTTON_PLUS_FEATURES, buttonPlusFeatures);
        // The rebuild runs only when a view exists, the fragment is added and state is not saved,
        // because committing after state is saved throws. In any other case the stored values are
        // picked up the next time onCreateView runs.
        if (getView() != null && isAdded() && !isStateSaved()) {
            // Detaching destroys the view and attaching creates it again, which reruns
            // onCreateView against the updated arguments. commit schedules this rather than
            // running it immediately.
            getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * The view that shared-element transitions anchor to: the header's root view.
     */
    public View getAnchorView() {
        // Null before onCreateView has run and after onDestroyView.
        return getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_classic_header_fragment, container, false);
        NowInfo nowInfo = getNowInfo();
        NowEncounter encounter = getNowEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();

        // If any input is missing, the layout keeps its inflated defaults. For example, a header
        // made with the single-argument newInstance stays bare until updateNowInfo supplies the
        // info.
        if (nowInfo != null && encounter != null && patientContext != null && context != null) {
            //Set header text
            TextView headerText = ((MyChartTextView) view.findViewById(R.id.encounterTitle));
            // Balanced line breaking with normal hyphenation evens out the line lengths when a
            // long encounter title wraps.
            headerText.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
            headerText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL); // 1 = NORMAL
            headerText.setText(encounter.getShortDescription(context, getPatientContext()));

            //Set header icon
            ImageView headerIcon = ((ImageView) view.findViewById(R.id.nowHeaderImage));
            // A header icon of 0 hides the icon. Any other value shows the single icon from the
            // encounter's now context.
            if (nowInfo.getContextId().getHeaderIcon() != 0) {
                headerIcon.setImageResource(nowInfo.getContextId().getHeaderIcon());
            } else {
                headerIcon.setVisibility(View.GONE);
            }
            // The icon is tinted with the organization's header text color only when both the
            // organization and its theme exist; otherwise it keeps the drawable's own colors.
            if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
                headerIcon.setColorFilter(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }

            //Set start date image
            ImageView startDateImage = ((ImageView) view.findViewById(R.id.startDateImage));
            // The date icons are set even when the matching date text turns out empty, because
            // hiding the container below covers that case.
            startDateImage.setImageResource(nowInfo.getContextId().getStartDateIcon());
            //Set end date image
            ImageView endDateImage = ((ImageView) view.findViewById(R.id.endDateImage));
            endDateImage.setImageResource(nowInfo.getContextId().getEndDateIcon());

            //Set start date time
            View startTimeContainer = view.findViewById(R.id.startDateContainer);
            CharSequence startDateString = encounter.getStartDateText(getContext());
            // A null or empty start date hides the whole container, label and value together.
            // getStartDateLabel is called with false for the visible text and with true for the
            // content description used by accessibility services.
            if (!TextUtils.isEmpty(startDateString)) {
                MyChartTextView startDateHeader = (MyChartTextView)view.findViewById(R.id.startHeaderLabel);
                startDateHeader.setText(nowInfo.getContextId().getStartDateLabel(context, false));
                startDateHeader.setContentDescription(nowInfo.getContextId().getStartDateLabel(context, true));
                ((MyChartTextView)view.findViewById(R.id.startDateLabel)).setText(startDateString);
                startTimeContainer.setVisibility(View.VISIBLE);
            } else {
                startTimeContainer.setVisibility(View.GONE);
            }
            //Set end date time
            View endTimeContainer = view.findViewById(R.id.endDateContainer);
            CharSequence endDateString = encounter.getEndDateText(getContext());
            // Works the same way as the start-date block, using the end date text and end labels.
            if (!TextUtils.isEmpty(endDateString)) {
                MyChartTextView endDateHeader = (MyChartTextView)view.findViewById(R.id.endHeaderLabel);
                endDateHeader.setText(nowInfo.getContextId().getEndDateLabel(context, false));
                endDateHeader.setContentDescription(nowInfo.getContextId().getEndDateLabel(context, true));
                ((MyChartTextView)view.findViewById(R.id.endDateLabel)).setText(endDateString);
                endTimeContainer.setVisibility(View.VISIBLE);
            } else {
                endTimeContainer.setVisibility(View.GONE);
            }

            // The problem views are handled apart from the rest because they depend on the feature
            // list and on security as well as on the encounter.
            bindProblemViews(view, patientContext, encounter);

            //Set header background animation
            int id = encounter.getNowContextId().getHeaderBackgroundAnimation();
            int[] idList = {id};
            // Stored in the field so onDestroyView can stop this animation; the resource list
            // passed in holds only the one id.
            headerAnimation = (GifView) view.findViewById(R.id.headerBackgroundAnimation);
            headerAnimation.setAnimationResources(idList);
            headerAnimation.startAnimation(id, -1);
        }

        return view;
    }

    /**
     * Shows the problem labels and button only when three things hold: the feature list has a
     * Problems feature, the encounter context passes the Problems security check, and the
     * encounter has at least one reason. Otherwise all three views are hidden.
     */
    private void bindProblemViews(View container, PatientContext patientContext, NowEncounter encounter) {
        MyChartTextView primaryProblemLabel = (MyChartTextView) container.findViewById(R.id.primaryProblemLabel);
        MyChartTextView secondaryProblemLabel = (MyChartTextView) container.findViewById(R.id.secondaryProblemLabel);
        MyChartTextView problemButton = (MyChartTextView) container.findViewById(R.id.problemButton);

        EncounterContext encounterContext = getEncounterContext();
        ArrayList<Feature> features = getProblemFeatures();

        boolean problemsEnabled = false;
        if (features != null && encounterContext != null) {
            for (Feature feature :
                    features) {
                // The security check depends only on the encounter context, not on the feature.
                // Once a Problems entry passes, further entries cannot change the outcome.
                if (feature.getActivityType().equals(MyChartNowFeatureType.Problems) && MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext)) {
                    problemsEnabled = true;
                    break;
                }
            }
        }

        ArrayList<EncounterReason> reasons = encounter.getEncounterReasons();
        if (problemsEnabled && reasons != null && !reasons.isEmpty()) {
            problemButton.setVisibility(View.VISIBLE);
            problemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleProblemButtonClick(MyChartNowHeaderFragment.this);
                }
            });
            // label1 names one problem: the first principal reason, or the first reason in the
            // list if none is principal. A proxy user whose patient has a non-empty nickname gets
            // wording that includes that nickname.
            String label1, label2;
            IPEPerson patient = patientContext.getPatient();
            String nickname = null;
            if (patient != null) {
                nickname = patient.getNickname();
            }
            String principalName = null;
            for (EncounterReason reason : reasons) {
                if (reason.isPrincipal()) {
                    principalName = reason.getName();
                    break;
                }
            }
            if (principalName != null) {
                if (patientContext.isPatientProxy() && !StringUtils.isNullOrEmpty(nickname)) {
                    // With no Context attached, the proxy label is the empty string, which hides
                    // the primary label further down.
                    label1 = getContext() == null ? "" : StringUtils.getStringBidi(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, nickname, principalName);
                } else {
                    label1 = getString(R.string.wp_now_problem_label_one_problem_name, principalName);
                }

            } else {
                if (patientContext.isPatientProxy() && !StringUtils.isNullOrEmpty(nickname)) {
                    // The proxy case reuses the same string resource as the principal branch,
                    // filled with the first reason's name.
                    label1 = getContext() == null ? "" : StringUtils.getStringBidi(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, nickname, reasons.get(0).getName());
                } else {
                    label1 = getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, reasons.get(0).getName());
                }

            }
            // label2 counts the reasons not named in label1. With 3 reasons, the quantity 2
            // selects the plural form and "2" fills it. With a single reason label2 is empty, so
            // the secondary label is hidden.
            if (reasons.size() > 1) {
                label2 = getResources().getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, reasons.size() - 1, Integer.toString(reasons.size() - 1));
            } else {
                label2 = "";
            }

            // Each label's visibility follows whether its text is empty, so an empty proxy label1
            // leaves only the count and the button visible.
            primaryProblemLabel.setVisibility(StringUtils.isNullOrEmpty(label1) ? View.GONE : View.VISIBLE);
            secondaryProblemLabel.setVisibility(StringUtils.isNullOrEmpty(label2) ? View.GONE : View.VISIBLE);
            primaryProblemLabel.setText(label1);
            secondaryProblemLabel.setText(label2);
            problemButton.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
            problemButton.setText(R.string.wp_now_problem_button_label);

            // The accessibility hint uses the same proxy-and-nickname test as the labels, so it
            // names the patient whenever they do.
            if (patientContext.isPatientProxy() && !StringUtils.isNullOrEmpty(nickname)) {
                problemButton.setHint(getString(R.string.wp_now_problem_button_acc_hint_proxy, nickname));
            } else {
                problemButton.setHint(getString(R.string.wp_now_problem_button_acc_hint));
            }
        } else {
            primaryProblemLabel.setVisibility(View.GONE);
            secondaryProblemLabel.setVisibility(View.GONE);
            problemButton.setVisibility(View.GONE);
        }
    }

    /**
     * Built fresh on each call through the ContextProvider singleton. Returns null when the
     * patient context or the encounter is absent, which also disables the problem views and the
     * workflow launch.
     */
    private EncounterContext getEncounterContext() {
        PatientContext patientContext = getPatientContext();
        NowEncounter encounter = getNowEncounter();
        if (patientContext != null && encounter != null) {
            return ContextProvider.getInstance().getEncounterContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), getNowEncounter());
        }
        return null;
    }

    private NowEncounter getNowEncounter() {
        if (getNowInfo() != null) {
            return getNowInfo().getEncounter();
        }
        return null;
    }

    private NowInfo getNowInfo() {
        // The cast is unchecked, so whatever is stored under this key must be a NowInfo.
        if (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return (NowInfo) getArguments().getParcelable(KEY_NOW_INFO);
        }
        return null;
    }

    /**
     * Package-private, unlike the other argument getters. Returns null when no list was stored or
     * when a null list was put under the key.
     */
    ArrayList<Feature> getProblemFeatures() {
        if (getArguments() != null && getArguments().containsKey(KEY_BUTTON_PLUS_FEATURES)) {
            return getArguments().getParcelableArrayList(KEY_BUTTON_PLUS_FEATURES);
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here ends the animation whenever the view goes away, including during the
        // detach and attach rebuild done by updateNowInfo.
        if (headerAnimation != null) {
            headerAnimation.stopAnimation();
            headerAnimation = null;
        }
    }

    /**
     * Static entry point used by the button's click listener; it only forwards to the instance
     * method.
     */
    static void handleProblemButtonClick(MyChartNowHeaderFragment fragment) {
        fragment.launchProblemsWorkflow();
    }

    /**
     * Opens the Problems feature as a new workflow. The title starts as the feature type's default
     * name and is replaced by the display name of the first Problems feature in the list, if there
     * is one. The parent fragment is tried as host before the Context, and if neither is an
     * IComponentHost nothing is launched.
     */
    private void launchProblemsWorkflow() {
        PatientContext pContext = getPatientContext();
        EncounterContext eContext = getEncounterContext();
        Context context = getContext();
        // Returns without launching if the patient context, the encounter context or the Context
        // is missing when the click arrives.
        if (pContext == null || eContext == null || context == null) {
            return;
        }
        ArrayList<Feature> problemFeatures = getProblemFeatures();
        String problemTitle = MyChartNowFeatureType.Problems.getDefaultName(context, pContext);
        if (problemFeatures != null) {
            for (Feature feature : problemFeatures) {
                if (feature.getActivityType().equals(MyChartNowFeatureType.Problems)) {
                    problemTitle = feature.getDisplayName(context, pContext);
                    break;
                }
            }
        }
        // A null launch fragment means nothing is opened.
        Fragment problemFragment = MyChartNowFeatureType.Problems.getLaunchFragment(pContext, eContext, context, problemTitle);
        if (problemFragment != null) {
            if (this.getParentFragment() instanceof IComponentHost) {
                ((IComponentHost) this.getParentFragment()).launchComponent(problemFragment, NavigationType.NEW_WORKFLOW);
            } else if (getContext() instanceof IComponentHost) {
                ((IComponentHost) getContext()).launchComponent(problemFragment, NavigationType.NEW_WORKFLOW);
            }
        }
    }

    /**
     * Null when the key is absent; newInstance always stores it, though the stored value may
     * itself be null.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }
}
