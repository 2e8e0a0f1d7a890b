/*
 * Shows a patient's or an encounter's test results in a list that loads one page at a time from a
 * web service. The factory methods store a patient or encounter context in the arguments, and
 * resolvePatientContext reads it into fields the first time it is needed. The views are built
 * first, and onViewCreated then starts the first load. loadResults and handlePageResponse share
 * loadState, pageNumber, continuationToken and incrementalTrackers: each request records a page
 * number so that replies to older requests are dropped, and the tokens or trackers from one reply
 * drive the next request. A broadcast receiver is registered in onCreate and removed in onDestroy,
 * and it reloads the list or updates the community refresh banner.
 */
package com.brivitra.patientengagement.testresults.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.H2GListWebService;
import com.brivitra.patientengagement.testresults.TestResultsWebServiceHolder;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;
import com.brivitra.patientengagement.testresults.viewadapters.TestResultsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/**
 * Acts as the adapter's listener for load-more, pre-text taps and result taps, and as the
 * switcher's listener for context changes.
 */
public class TestResultsFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, TestResultListener, IRemoteOrganizationSupport {
    /**
     * Bundle keys written by the two factory methods and read by onCreate and
     * resolvePatientContext. Each factory sets exactly one of the two context keys.
     */
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_PATIENT_CONTEXT";
    protected static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ENCOUNTER_CONTEXT";
    protected static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ACTIVITY_TITLE";

    /**
     * Results from every page loaded so far, in arrival order. Reloads and context switches
     * replace this list with a new one instead of clearing it.
     */
    private List testResults;
    /**
     * Set in onCreate from the organization's HAPPY_TOGETHER feature. It chooses the tracker-based
     * patient service over the token-based one.
     */
    private boolean hasHappyTogether;
    /**
     * Starts from the type of the resolved context in onCreate and is then changed by
     * onContextSwitched. It chooses encounter or patient loading, siteId and banner behaviour.
     */
    private boolean isEncounterContext;
    /**
     * Becomes true the first time a patient-context reply reports loading more. Fresh loads set it
     * back to false, except when switching to the patient context.
     */
    private boolean showH2GBanner;
    private TestResultsAdapter resultsAdapter;
    private RecyclerView resultsList;
    private TextView emptyView;
    private View loadingView;
    /**
     * Next lab link from the last reply. For single-source loads, an empty value means there are
     * no more pages. resetState sets it to "".
     */
    private String continuationToken;
    private String preText, postText;
    /**
     * Per-source progress from the last multi-source reply. It is sent back as nextLabMaps and is
     * also read by hasMorePages and filterUnconnectedOrgs.
     */
    private List<IncrementalLoadingTracker> incrementalTrackers;
    private CommunityDataSourceRefreshView refreshBanner;
    private View h2gErrorBanner;
    /**
     * IN_PROGRESS and DONE block new loads. postText is shown only in DONE. The adapter's loading
     * footer shows in IN_PROGRESS and PARTIALLY_DONE.
     */
    private LoadState loadState;
    /**
     * Filled by resolvePatientContext. When only an encounter is supplied, patientContext refers
     * to the same encounter object.
     */
    private PatientContext patientContext;
    private EncounterContext encounterContext;
    /**
     * Starts at 1 and is incremented before each request, so the first request is tagged 2. A
     * reply is used only while its tag still equals this field.
     */
    private int pageNumber;
    private IMyChartNowComponentAPI.IMyChartNowSwitcher mychartNowSwitcher;
    private View switcherLayout;

    /**
     * Taken from the arguments in onCreate. onCreateView replaces it with the organization string
     * outside an encounter, then with the default resource if it is blank.
     */
    private String activityTitle;
    private IComponentHost componentHost;

    /**
     * ERROR leaves loading open, so a later load-more or refresh retries. PARTIALLY_DONE means
     * more pages can be requested.
     */
    private enum LoadState {
        NOT_LOADED,
        ERROR,
        IN_PROGRESS,
        DONE,
        PARTIALLY_DONE
    }

    /**
     * Fragments need a public no-argument constructor. Contexts arrive through the arguments set
     * by the factory methods.
     */
    public TestResultsFragment() {
        loadState = LoadState.NOT_LOADED;
        testResults = new ArrayList<>();
        incrementalTrackers = new ArrayList<>();
        pageNumber = 1;
    }

    /**
     * Runs before a fresh load and needs h2gErrorBanner, so only after onCreateView. testResults
     * and pageNumber are kept; callers that want an empty list replace it first.
     */
    private void resetState() {
        loadState = LoadState.NOT_LOADED;
        continuationToken = "";
        incrementalTrackers = new ArrayList<>();
        h2gErrorBanner.setVisibility(View.GONE);
    }

    /**
     * Only ever shows the banner. If no unconnected organizations remain, the visibility is left
     * as it was, and resetState is what hides it.
     */
    private void showH2GErrorBanner(List<PEOrganizationInfo> organizations) {
        List<PEOrganizationInfo> filteredOrgs = filterUnconnectedOrgs(organizations);
        if (filteredOrgs.size() != 0) {
            h2gErrorBanner.setVisibility(View.VISIBLE);
            TextView textView = h2gErrorBanner.findViewById(R.id.wp_testresults_h2g_error_banner);
            textView.setText(getString(R.string.wp_test_results_h2g_error));
            // The popup gets only the filtered organizations, the same ones used to decide whether
            // to show the banner.
            h2gErrorBanner.setOnClickListener((onView) -> showH2GErrorPopup(filteredOrgs, onView));
            // Right-to-left layouts align the banner text to the end edge through gravity.
            if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                textView.setGravity(Gravity.END);
                textView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
            }
        }
    }

    /**
     * Applies showH2GBanner to the refresh banner. It runs at view creation, at fresh loads, on
     * the first reply that reports loading more, and on refresh broadcasts.
     */
    private void updateHappyTogetherBanner() {
        IH2GManageMyAccountComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider()
            .getComponentAPI(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI.class);
        // The click action is set up once per banner view and keeps the component API found on
        // this first call, or null if none was found.
        if (!refreshBanner.isBannerSetUp()) {
            refreshBanner.setupBanner(() -> launchCommunityUpdate(componentAPI));
        }
        // When a refresh is requested, the banner is shown. Without a component API, the banner's
        // visibility is left unchanged.
        if (showH2GBanner) {
            if (componentAPI != null) {
                if (componentAPI.isManageAccountEnabled()) {
                    refreshBanner.resetRefreshState();
                    refreshBanner.setVisibility(View.VISIBLE);
                } else {
                    refreshBanner.resetRefreshState();
                    refreshBanner.setVisibility(View.VISIBLE);
                }
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the organization dialog through the org popup component. The dialog is shown only
     * while a fragment manager is available, under a fixed tag.
     */
    private void showH2GErrorPopup(List<PEOrganizationInfo> organizations, View v) {
        IH2GOrgPopupComponentAPI popupAPI =
                ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment newFragment = popupAPI.createOrgPopup(organizations, getString(R.string.wp_test_results_h2g_error_popup_title));
        FragmentManager fm = getFragmentManager();
        if (fm != null) newFragment.show(fm, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ERROR_ALERT");
    }

    /**
     * Only the patient key is set, so encounterContext stays null and the switcher layout is
     * hidden in onViewCreated.
     */
    public static TestResultsFragment newPatientInstance(PatientContext patientContext, String activityTitle) {
        TestResultsFragment frag = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Only the encounter key is set. resolvePatientContext then returns the encounter, which also
     * serves as the patient context.
     */
    public static TestResultsFragment newEncounterInstance(EncounterContext encounterContext, String activityTitle) {
        TestResultsFragment frag = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Titles go to componentHost when the host activity implements IComponentHost. Otherwise
     * updateActivityTitle sets the activity title directly.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }
    }

    /**
     * If no context is found in the arguments, this returns early: the receiver is not registered
     * and hasHappyTogether stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganizationContext organizationContext = resolvePatientContext();
        if (organizationContext == null) {
            return;
        }
        // resolvePatientContext prefers the encounter, so this is true exactly when an encounter
        // was supplied.
        isEncounterContext = organizationContext instanceof EncounterContext;
        if (getArguments() != null &&
                getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
        IPEOrganization organization = organizationContext.getOrganization();
        if (organization != null) {
            hasHappyTogether = organization.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
        }

        // The receiver is registered only when a Context is available. onDestroy removes it the
        // same way.
        Optional.ofNullable(getContext()).ifPresent(this::registerReceiver);

    }

    /**
     * Order matters here: resultsList must exist before setupResultsList, refreshBanner before
     * updateHappyTogetherBanner, and h2gErrorBanner before onViewCreated triggers resetState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_testresults_list_fragment, container, false);
        IPETheme theme = null;
        // The branded background applies only when the context has an organization, and the same
        // theme colours the list in setupResultsList.
        if (resolvePatientContext() != null && resolvePatientContext().getOrganization() != null) {
            theme = resolvePatientContext().getOrganization().getTheme();
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        resultsList = view.findViewById(R.id.wp_testreults_recyclerview);
        resultsList.setVisibility(View.GONE);
        // The adapter gets activityTitle as it stood after onCreate, because the title is resolved
        // further down this method.
        setupResultsList(theme);

        emptyView = view.findViewById(R.id.wp_testresults_empty_view);
        emptyView.setText(R.string.wp_test_results_no_data);
        emptyView.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.wp_testresults_loading);
        switcherLayout = view.findViewById(R.id.wp_testresults_parent_fragment_switcher_layout);

        refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        updateHappyTogetherBanner();

        h2gErrorBanner = view.findViewById(R.id.wp_testresults_h2g_error_banner_container);
        h2gErrorBanner.setVisibility(View.GONE);

        IPEOrganization organization = resolvePatientContext().getOrganization();
        if (organization != null) {
            preText = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS_PRE_TEXT);
            postText = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS_POST_TEXT);

            // Outside an encounter, the organization's configured title replaces the one passed in.
            if (!isEncounterContext) {
                // Outside an encounter, a missing custom string leaves the title blank, and the
                // check below then supplies the default.
                activityTitle = organization.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS);
            }
        }
        if (StringUtils.isBlank(activityTitle)) {
            activityTitle = getString(R.string.wp_test_results_activity_title);
        }

        return view;
    }

    /**
     * Mirrors the registration in onCreate, so broadcasts stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(context -> unregisterReceiver(context));
    }

    /**
     * Each return to the fragment reapplies the title and pushes the current list state into the
     * adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateActivityTitle();
        updateAdapter();
    }

    private void updateActivityTitle() {
        if (componentHost != null) {
            componentHost.showTitle(this.activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(this.activityTitle);
        }
    }

    /**
     * With an encounter, onContextSwitched already starts a load, and refreshResults below resets
     * the state and starts another. The second request takes the newer page number, so only its
     * reply is handled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (encounterContext != null) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                mychartNowSwitcher = myChartNowComponentAPI.createContextSwitcher(
                    encounterContext, "WB_RESULTS");
                if (mychartNowSwitcher != null) {
                    attachSwitcherFragment();
                    onContextSwitched(mychartNowSwitcher.getSwitcherContext());
                }
            }
        } else {
            switcherLayout.setVisibility(View.GONE);
        }
        refreshResults(true);
    }

    /**
     * The switcher fragment is placed in this fragment's own layout through the child manager.
     * Using replace means a repeat call does not stack copies.
     */
    private void attachSwitcherFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.wp_testresults_parent_fragment_switcher_layout, mychartNowSwitcher.getFragment());
        fragmentTransaction.commit();
    }

    /**
     * The list is emptied and the adapter refreshed before loading, so results from the old
     * context never mix with the new ones. isContextSwitch true keeps the refresh banner flag when
     * switching to the patient view.
     */
    @Override
    public void onContextSwitched(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext) {
        isEncounterContext = switcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
        testResults = new ArrayList<>();
        updateAdapter();
        loadResults(true, true);
    }

    /**
     * The alert uses the current organization context from ContextProvider, not this fragment's
     * context, and has only an OK button.
     */
    @Override
    public void onPreTextTapped(String message) {
        AlertUtil.AlertDialogFragment fragment =
                AlertUtil.createOrganizationAlert(getContext(), ContextProvider.getInstance().getCurrentOrganizationContext(), null, message, true);
        fragment.setOkButton(getContext(), null);
        FragmentManager fm = getFragmentManager();
        if (fm != null)
            fragment.show(fm, null);
    }

    /**
     * Returns before creating the adapter when there is no Context or no patient context.
     * resultsAdapter then stays null, which updateAdapter checks for.
     */
    private void setupResultsList(IPETheme theme) {
        if (getContext() == null || resolvePatientContext() == null) {
            return;
        }

        resultsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(layoutManager);

        String siteId = "";
        // siteId is filled only for encounters here; updateAdapter later supplies the patient URL
        // as well.
        if (isEncounterContext && encounterContext.getEncounter() != null) {
            siteId = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }

        // Lab details show only when the patient has the named security point. A missing patient
        // means no details.
        boolean showLabDetails = resolvePatientContext().getPatient() != null &&
                                 resolvePatientContext().getPatient().hasSecurityPoint("LABDETAILS");
        resultsAdapter = new TestResultsAdapter(resolvePatientContext(), encounterContext, new ArrayList<>(),
                siteId, showLabDetails, activityTitle, isEncounterContext);

        resultsList.setAdapter(resultsAdapter);
        resultsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        resultsAdapter.setListener(this);
        if (theme != null) {
            resultsList.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Chooses siteId from the encounter or the patient depending on the current mode. The state
     * decides whether postText and the loading footer are passed.
     */
    private void updateAdapter() {
        resultsList.setVisibility(View.VISIBLE);
        String siteId = "";
        if (isEncounterContext && encounterContext.getEncounter() != null) {
            siteId = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        } else if (!isEncounterContext && resolvePatientContext().getPatient() != null) {
            siteId = resolvePatientContext().getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (resultsAdapter != null) {
            resultsAdapter.setItems(preText, loadState == LoadState.DONE ? postText : null, testResults,
                    loadState == LoadState.IN_PROGRESS || loadState == LoadState.PARTIALLY_DONE, siteId, isEncounterContext);
        }
    }

    // Results may come from several sources with Happy Together or in an encounter context
    private boolean hasMultipleSources() {
        return hasHappyTogether || isEncounterContext;
    }

    /**
     * A plain refresh or load-more, never a context switch. Its only effect on loadResults is the
     * banner branch.
     */
    private void refreshResults(boolean showLoading) {
        loadResults(showLoading, false);
    }

    /**
     * When showLoading is true, the state is reset first; without that, a DONE state would block
     * the request below. A fresh load or a switch into an encounter hides the refresh banner,
     * while a switch to the patient view keeps the current flag.
     */
    private void loadResults(boolean showLoading, boolean isContextSwitch) {
        if (showLoading) {
            resetState();
            emptyView.setVisibility(View.GONE);

            if (!isContextSwitch) {
                showH2GBanner = false;
                updateHappyTogetherBanner();
            } else if (isEncounterContext) {
                showH2GBanner = false;
                updateHappyTogetherBanner();
            } else {
                updateHappyTogetherBanner();
            }
        }

        // Load-more calls during a running request, or after the last page, are dropped here.
        // NOT_LOADED, ERROR and PARTIALLY_DONE go on.
        if (loadState == LoadState.IN_PROGRESS || loadState == LoadState.DONE) {
            return;
        }
        loadState = LoadState.IN_PROGRESS;
        // The full-screen spinner appears only for an empty list. Otherwise the adapter's footer
        // shows progress.
        if (isResultListEmpty()) {
            showLoading();
        }

        // Each request gets its own tag. For example, if this request takes 2 and a reload starts
        // before the reply arrives, the reload takes 3 and the reply tagged 2 is ignored.
        int pageNumberForThisRequest = ++pageNumber;
        OnWebServiceCompleteListener<TestResultListResponse> completionListener = response -> {
            onPageResponse(pageNumberForThisRequest,response);
        };
        OnWebServiceErrorListener errorListener = error -> {
            onWebServiceError(error);
        };
        // Encounters always use the tracker-based service. Patients use it only with
        // HAPPY_TOGETHER and otherwise use the continuation-token service. The tracker list is
        // copied into an array when each request is built.
        if (hasHappyTogether) {
            if (isEncounterContext) {
                loadEncounterResults(encounterContext, incrementalTrackers.toArray(new IncrementalLoadingTracker[incrementalTrackers.size()]),
                        completionListener, errorListener);
            } else {
                loadPatientPagedResults(resolvePatientContext(), incrementalTrackers.toArray(new IncrementalLoadingTracker[incrementalTrackers.size()]),
                        completionListener, errorListener);
            }
        } else {
            if (isEncounterContext) {
                loadEncounterResults(encounterContext, incrementalTrackers.toArray(new IncrementalLoadingTracker[incrementalTrackers.size()]),
                        completionListener, errorListener);
            } else {
                loadPatientFirstPage(resolvePatientContext(), continuationToken, completionListener, errorListener);
            }
        }
    }

    private void showLoading() {
        resultsList.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The trackers go both to the service factory and to the nextLabMaps parameter. The reply
     * passes through deliverPatientResponse so the service's organization list and loading flag
     * reach handlePageResponse.
     */
    private void loadPatientPagedResults(PatientContext patientContext, IncrementalLoadingTracker[] trackers,
                                         OnWebServiceCompleteListener completionListener, OnWebServiceErrorListener errorListener) {
        H2GListWebService webService = (H2GListWebService) TestResultsWebServiceHolder.getInstance().createPatientH2gListService(patientContext, trackers, true, true);
        webService.addParameter("nextLabMaps", trackers).
                addParameter("showExternal", true).
                setCompleteListener(response -> deliverPatientResponse(webService, completionListener, response)).
                setErrorListener(errorListener).run();
    }

    /**
     * The token is appended to the service URL, with a fixed placeholder text used when the token
     * is blank. This happens only when the service is a WebService whose URL can be read.
     */
    private void loadPatientFirstPage(PatientContext patientContext, String token,
                                      OnWebServiceCompleteListener completionListener, OnWebServiceErrorListener errorListener) {
        IWebService webService = TestResultsWebServiceHolder.getInstance().createPatientListService(patientContext).setCompleteListener(completionListener).setErrorListener(errorListener);
        if (webService instanceof WebService) {
            webService.setUrl(((WebService) webService).getUrl() + (StringUtils.isBlank(token) ? "(null)" : token));
        }
        webService.run();
    }

    /**
     * Without an encounter object, both identifiers stay null and are passed as null to the
     * factory and the parameters.
     */
    private void loadEncounterResults(EncounterContext encounterContext, IncrementalLoadingTracker[] trackers,
                                      OnWebServiceCompleteListener completionListener, OnWebServiceErrorListener errorListener) {
        IPEEncounter encounter = encounterContext.getEncounter();
        String encounterCsn = null;
        String encounterUci = null;
        if (encounter != null) {
            encounterCsn = encounter.getIdentifier();
            encounterUci = encounter.getSecondaryIdentifier();
        }
        H2GListWebService webService = (H2GListWebService) TestResultsWebServiceHolder.getInstance().createEncounterListService(encounterContext, trackers, true, encounterCsn, encounterUci, true);
        webService.addParameter("NowEncounterCSN", encounterCsn).
                addParameter("NowEncounterUCI", encounterUci).
                addParameter("nextLabMaps", trackers).
                addParameter("showExternal", true).
                setCompleteListener(response -> deliverEncounterResponse(webService, completionListener, response)).
                setErrorListener(errorListener).run();
    }

    /**
     * Every failure is handled the same way: ERROR state and a long error toast.
     */
    private void onWebServiceError(WebServiceFailedException error) {
        showLoadError();
    }

    /**
     * Copies the organization list and loading-more flag from the service onto the reply.
     * handlePageResponse uses them for the error banner and the refresh banner.
     */
    private static void deliverPatientResponse(
            H2GListWebService webService, OnWebServiceCompleteListener completionListener, TestResultListResponse result) {
        result.setResults(webService.getResults());
        result.setLoadingMore(webService.isLoadingMore());
        completionListener.onWebServiceComplete(result);
    }

    /**
     * Only the organization list is copied. The loading-more flag is not read in the encounter
     * context anyway.
     */
    private static void deliverEncounterResponse(H2GListWebService webService, OnWebServiceCompleteListener completionListener,
                                                 TestResultListResponse result) {
        result.setResults(webService.getResults());
        completionListener.onWebServiceComplete(result);
    }

    private void onPageResponse(int pageNumberForThisResponse, TestResultListResponse response) {
        handlePageResponse(response, pageNumberForThisResponse);
    }

    /**
     * The adapter calls this to ask for the next page. No reset happens, so new results are
     * appended to the existing list.
     */
    @Override
    public void onLoadMore() {
        refreshResults(false);
    }

    private void handlePageResponse(TestResultListResponse result, int pageNumberForThisResponse) {
        // If another load has already been initiated, ignore the response.
        if (pageNumberForThisResponse != pageNumber || getContext() == null) {
            return;
        }
        // Even a stale page never reaches this point, so the spinner is hidden only for the
        // current request.
        showResultsList();

        continuationToken = result.getNextLabLink();
        // Multi-source modes page with the reply's trackers. The single-source mode pages with the
        // token and drops any trackers, so filterUnconnectedOrgs returns nothing for it.
        if (hasMultipleSources()) {
            incrementalTrackers =
                    Arrays.asList(result.getNextLabMap());
            // For example, two trackers with one not done give PARTIALLY_DONE, while a reply with
            // no trackers gives DONE.
            loadState = hasMorePages() ? LoadState.PARTIALLY_DONE : LoadState.DONE;
        } else {
            incrementalTrackers = new ArrayList<>();
            loadState = continuationToken.equals("") ? LoadState.DONE : LoadState.PARTIALLY_DONE;
        }
        List testResultsList = Arrays.asList(result.getTestResults());
        // The refresh banner switches on at most once per fresh load, the first time a
        // patient-context reply reports that more data is loading.
        if (!isEncounterContext && !showH2GBanner && result.isLoadingMore()) {
            showH2GBanner = true;
            updateHappyTogetherBanner();
        }

        testResults.addAll(testResultsList);

        // An empty first page shows the empty view. The adapter is refreshed only when there are
        // results, so with an empty list it keeps its earlier contents and flags.
        if (testResults.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            updateAdapter();
        }

        // Runs after incrementalTrackers is updated, so organizations are checked against this
        // reply's trackers.
        showH2GErrorBanner(result.getResults());
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it restores the list and sets ERROR,
     * which leaves the next load free to retry.
     */
    private void showLoadError() {
        if (getContext() == null) {
            return;
        }
        showResultsList();
        loadState = LoadState.ERROR;
        ToastUtil.createErrorToast(getContext(), Toast.LENGTH_LONG).show();
    }

    private void showResultsList() {
        loadingView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
    }

    private boolean isResultListEmpty() {
        return testResults.size() == 0;
    }

    /**
     * An empty tracker list counts as nothing more to load. So a multi-source reply without
     * trackers sets the state DONE and closes paging.
     */
    private boolean hasMorePages() {
        if (incrementalTrackers.size() == 0) {
            return false;
        }
        // With one tracker, only its next item id decides and isDone is not read. With several,
        // only isDone counts.
        if (incrementalTrackers.size() == 1) {
            IncrementalLoadingTracker tracker = incrementalTrackers.get(0);
            return !tracker.getNextItemId().equals("");
        }
        for (IncrementalLoadingTracker tracker : incrementalTrackers) {
            if (!tracker.isDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always reports that remote sessions are supported.
     */
    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    /**
     * Shows a data-source dialog for the tapped result's organization, titled with the result's
     * name, only while a fragment manager is available.
     */
    @Override
    public void onResultSelected(TestResult testResult) {
        List<PEOrganizationInfo> orgList = new ArrayList<>();
        orgList.add(testResult.getOrganization().getOrganizationInfo());
        DialogFragment alertFragment = H2GDataSourceFragment.newInstance(
            orgList, testResult.getName(), true);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            alertFragment.show(
                fragmentManager, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ORG_ALERT");
        }
    }

    private void registerReceiver(Context context) {
        BroadcastManager.registerReceiver(
                context, communityReceiver, createBroadcastFilter());
    }

    private void unregisterReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, communityReceiver);
    }

    /**
     * These three actions must match the cases in communityReceiver, or matching broadcasts would
     * never arrive or would be ignored.
     */
    private IntentFilter createBroadcastFilter() {
        List<String> filters = new ArrayList<>();
        filters.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        filters.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        filters.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        return BroadcastGlobalsKt.createIntentFilter(filters);
    }

    /**
     * The first action reloads everything. The second starts the banner's refresh and reapplies
     * its visibility. The third updates the banner only when the extra is present and
     * showH2GBanner is true. Any other action is ignored.
     */
    private final BroadcastReceiver communityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
                    reloadResults();
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    refreshBanner.startRefresh();
                    updateHappyTogetherBanner();
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = androidx.core.content.IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    if (refreshInfo != null && showH2GBanner) {
                        refreshBanner.updateRefreshInfo(refreshInfo);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Replacing testResults is what empties the list, because resetState inside refreshResults
     * keeps it.
     */
    private void reloadResults() {
        testResults = new ArrayList<>();
        updateAdapter();
        refreshResults(true);
    }

    /**
     * Does nothing without a component API or when it returns no intent.
     */
    private void launchCommunityUpdate(IH2GManageMyAccountComponentAPI componentAPI) {
        if (componentAPI != null) {
            Intent intent = componentAPI.buildCommunityUpdateIntent(
                resolvePatientContext(), getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.TESTRESULT);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Reads each context from the arguments once and caches it. The encounter wins when present
     * and doubles as patientContext. With no arguments, the result is null.
     */
    private PatientContext resolvePatientContext() {
        if (encounterContext == null && getArguments() != null && getArguments()
            .containsKey(KEY_ENCOUNTER_CONTEXT)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (patientContext == null && getArguments() != null && getArguments()
            .containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        if (patientContext == null && encounterContext != null) {
            patientContext = encounterContext;
        }
        return encounterContext != null ? encounterContext : patientContext;
    }

    /**
     * For example, trackers for A (done) and B (not done) with organizations A, B and C give B and
     * C. A null or empty input, or no trackers at all, gives an empty list, so the banner is not
     * shown.
     */
    private List<PEOrganizationInfo> filterUnconnectedOrgs(List<PEOrganizationInfo> orgList) {
        List<PEOrganizationInfo> filteredList = new ArrayList<>();
        if (orgList != null && orgList.size() != 0) {
            if (incrementalTrackers.size() == 0) {
                return filteredList;
            }

            HashSet<String> connectedOrgs = new HashSet<>();
            for (IncrementalLoadingTracker tracker : incrementalTrackers) {
                if (tracker.isDone()) {
                    connectedOrgs.add(tracker.getOrganization().getOrganizationID());
                }
            }

            for (PEOrganizationInfo org : orgList) {
                if (!connectedOrgs.contains(org.getOrganizationID())) {
                    filteredList.add(org);
                }
            }
        }
        return filteredList;
    }
}
