/*
 * Hosts a three-page onboarding flow for exporting COVID records to a health wallet. newInstance
 * stores the patient context and the export data in the arguments, and onCreate reads the export
 * data back. setUpOnboardingView builds the pages in order: introduction, requirements, then
 * record selection, which receives all the export data and is the last page. Completing the flow
 * clears temporary files, and an unhandled back press finishes the flow.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Represents the wallet export onboarding flow, consisting of an introduction page, a "what is needed to export" page, and a "select records" page
 */
public class CovidWalletOnboardingFragment extends OnboardingHostFragment {
    private CovidStatus covidStatus;
    /**
     * Raw HashSet, so its element type is not checked here; it is passed unchanged to the
     * selection page.
     */
    private HashSet availableHealthCards;
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;

    /**
     * Creates a new instance of the fragment with the supplied arguments
     * @param patientContext The PatientContext
     * @param availableHealthCards The available health cards
     * @param vaccineOrg The vaccine organization info
     * @param testResultOrg The test result organization info
     * @param covidStatus    The original covid status
     * @return A new instance of this fragment
     */
    public static CovidWalletOnboardingFragment newInstance(PatientContext patientContext, HashSet availableHealthCards, PEOrganizationInfo vaccineOrg, PEOrganizationInfo testResultOrg, CovidStatus covidStatus) {
        CovidWalletOnboardingFragment fragment = new CovidWalletOnboardingFragment();
        Bundle args = new Bundle();
        // The patient context is not read back in onCreate; setUpOnboardingView uses the inherited
        // userContext instead.
        args.putParcelable("ONBOARDING.KEY_USER_CONTEXT", patientContext);
        args.putSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS", availableHealthCards);
        args.putParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG", vaccineOrg);
        args.putParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG", testResultOrg);
        args.putSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS", covidStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onOnboardingComplete(boolean b) {
        // Temporary files are cleared whatever the flag value, and before the base class completes
        // the flow.
        FileUtil.clearTemporaryFiles(getContext());
        super.onOnboardingComplete(b);
    }

    @Override
    public boolean handleBackPressed() {
        // When the base class does not consume back, the flow is finished with false. Returning
        // true in every case means the back press never reaches the caller unhandled.
        boolean didHandle = super.handleBackPressed();

        if (!didHandle) {
            onboardingView.finish(false);
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance always puts this key, even for a null org, so fragments it creates pass this
        // check; all four fields are read together or not at all.
        if (getArguments() != null && getArguments().containsKey(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG")) {
            vaccineOrg = getArguments().getParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG");
            testResultOrg = getArguments().getParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG");
            covidStatus = (CovidStatus) getArguments().getSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS");
            availableHealthCards = (HashSet) getArguments().getSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS");
        }
    }

    @Override
    protected void setUpOnboardingView(OnboardingView onboardingView) {

        ArrayList<Fragment> fragments = new ArrayList<>();

        // Introduction page: back allowed, not last. Unlike the other pages, it also gets the
        // host's page listener.
        OnboardingPageFragment introductionFragment = WalletExportOnboardingFragment.newInstance((PatientContext) userContext, true, false);
        introductionFragment.setPageListener(onboardingView);
        introductionFragment.setHostListener(getPageListener());
        fragments.add(introductionFragment);

        // covidStatus must be non-null at this point, because its health wallet link is read
        // directly.
        CovidWalletRequiredFragment requiredFragment = CovidWalletRequiredFragment.newInstance((PatientContext) userContext, true, false, covidStatus.getHealthWalletLink());
        // Setting the listener here means the page's own fallback to the parent host's listener in
        // onCreateView is not needed.
        requiredFragment.setListener(onboardingView);
        fragments.add(requiredFragment);

        // The selection page is created with isLast true, so its next action ends the flow.
        CovidWalletSelectionFragment selectionFragment = CovidWalletSelectionFragment.newInstance(
                (PatientContext) userContext,
                true,
                true,
                availableHealthCards,
                vaccineOrg,
                testResultOrg,
                covidStatus);
        selectionFragment.setPageListener(onboardingView);
        fragments.add(selectionFragment);
        // List order is the page order shown by the onboarding view.
        onboardingView.setAdapterFragmentList(fragments);
    }
}
