/*
 * Loads the current Now info for the patient passed in the arguments and builds the screen from
 * it. A header child is added in onCreate. The request starts in onViewCreated, and a loading view
 * stays up until bindNowInfo or showServerError hides it. bindNowInfo sorts the encounter's
 * features into widget, header-button and activity lists, then swaps the child fragments. A
 * Handler loop refreshes registered widgets every five minutes, and a welcome popup's dismissal is
 * stored in SharedPreferences for each context and encounter pair. As an IComponentHost, the
 * fragment forwards navigation and errors to its parent fragment or its activity.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.NowContextUtilities;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment with a number of components for showing patient status and activities
 */
public class MyChartNowFragment extends Fragment implements IComponentHost, IMyChartNowComponentAPI.AutoRefreshOwner {

    /**
     * Argument key for the PatientContext parcelable; getPatientContext returns null when the
     * arguments lack it.
     */
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";
    /**
     * Read by isAnimated; newInstance does not put it, so instances built there report false and
     * commit their transactions at once.
     */
    private static final String KEY_IS_ANIMATED = "MyChartNowFragment.KEY_IS_ANIMATED";
    /**
     * Saves mIsShowingWelcomeMessage across recreation, so a popup that is already open is not
     * opened a second time.
     */
    private static final String SAVE_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";

    private static final String SHARED_PREFS_NAME = "MyChartNow";
    /**
     * The full preference key is this prefix plus the context's unique identifier, "_" and the
     * encounter identifier; for example, identifiers A1 and E9 give prefix + "A1_E9".
     */
    private static final String WELCOME_MESSAGE_DISMISSED_PREFIX = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_";

    /**
     * Passed to showWelcomePopup and matched in onActivityResult to recognise the popup's result.
     */
    private static final int WELCOME_MESSAGE_REQUEST_CODE = 1;

    // Five minutes between auto refreshes
    private static final long AUTO_REFRESH_INTERVAL_MS = 300000L;

    /**
     * Assigned in bindNowInfo only after its early returns pass; the welcome message checks and
     * the activity header read it.
     */
    private NowInfo mNowInfo;
    /**
     * Set in addHeaderFragment during onCreate; bindNowInfo pushes the header buttons to it.
     */
    private MyChartNowHeaderFragment mHeaderFragment;
    private View mLoadingView;

    /**
     * Set by markStateSaved; once true, bindNowInfo commits right away instead of deferring.
     */
    private boolean mIsStateSaved = false;
    /**
     * Holds the transaction that bindNowInfo defers while animated, until markStateSaved commits
     * it.
     */
    private FragmentTransaction mPendingTransaction;

    /**
     * Stops a second popup from opening; it becomes true when the popup opens and false when its
     * result arrives.
     */
    private boolean mIsShowingWelcomeMessage;

    /**
     * A single Runnable instance, so removeCallbacks can match and cancel the posts made with it.
     */
    private final Runnable mAutoRefreshRunnable = this::autoRefresh;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler();

    /**
     * The refresh loop runs only while this list is non-empty; a widget added twice is called
     * twice for each tick.
     */
    private final ArrayList<IMyChartNowComponentAPI.AutoRefreshWidgette> mAutoRefreshWidgets = new ArrayList<>();

    /**
     * Set when a tick fires while the fragment is not resumed; onResume then runs the refresh at
     * once.
     */
    private boolean mRefreshPending = false;

    /**
     * Returns a new instance of a MyChartNowFragment
     */
    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new MyChartNowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The header goes in on every creation, including recreation; addHeaderFragment uses replace,
     * so only one header stays in the holder.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        addHeaderFragment(fragmentTransaction);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restores the popup flag so showWelcomeMessage does not reopen a popup that is already
        // showing.
        if (savedInstanceState != null) {
            mIsShowingWelcomeMessage = savedInstanceState.getBoolean(SAVE_IS_SHOWING_WELCOME_MESSAGE);
        }

        PatientContext patientContext = getPatientContext();
        // Without an organization, the layout keeps its own background.
        if (patientContext != null && patientContext.getOrganization() != null) {
            view.setBackgroundColor(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        mLoadingView = view.findViewById(R.id.mychart_now_loading_view);
        // It stays visible until bindNowInfo or showServerError hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        MyChartNowComponentAPI myChartNowComponentAPI = getMyChartNowApi();
        myChartNowComponentAPI.fetchNowInfoInternal(true, patientContext, new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo nowInfo) {
                // A null activity means the fragment is no longer attached, and a null view means
                // its view is gone, so the result is dropped.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // check to see if the org supports how-to-videos.  If not, we can directly bind the widgets to UI
                if (!getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                    bindNowInfo(nowInfo);
                    return;
                }

                // get the video response ViewModel from the activity context
                VideoResponseViewModel videoResponseViewModel = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);

                // store the result of the video request in an observable LiveData placeholder
                LiveData<VideoResponse> videoResponseLiveData = videoResponseViewModel.getVideoResponse(getPatientContext(), nowInfo.getContextId().getOnboardingVideoKey());
                // The observer binds on every emission, even a null response or a blank title, so
                // the UI never waits past the first value.
                Observer<? super VideoResponse> videoResponseObserver = new Observer<VideoResponse>() {
                    // the observer that will be wrapped around the LiveData placeholder above
                    @Override
                    public void onChanged(VideoResponse videoResponse) {
                        if (videoResponse != null && !StringUtils.isBlank(videoResponse.getTitle())) {
                            // use the video title if no title has been set yet
                            if (StringUtils.isBlank(myChartNowComponentAPI.getTitle())) {
                                myChartNowComponentAPI.setCurrentActivity(videoResponse.getTitle());
                            }
                        }
                        bindNowInfo(nowInfo);
                    }
                };

                if (!StringUtils.isBlank(myChartNowComponentAPI.getTitle())) {
                    // if the above text has already been set, no need hold up the rest of the UI for this update.
                    bindNowInfo(nowInfo);
                } else {
                    // the above text hasn't been set, so wait for the observer to get the update to the video title
                    videoResponseLiveData.observe(getViewLifecycleOwner(), videoResponseObserver);
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                reportWebServiceError(MyChartNowFragment.this, e);
            }
        });
        // Enabled as soon as the request starts, without waiting for its result.
        myChartNowComponentAPI.setAutoRefreshEnabled(true);
    }

    /**
     * Binds the fetched info to the screen. The loading view is hidden first so that every early
     * return below still clears it. A missing patient, view, bedside context, application API or
     * user context stops the bind before mNowInfo changes.
     */
    void bindNowInfo(NowInfo nowInfo) {
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        PatientContext patientContext = getPatientContext();
        if (patientContext == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        NowEncounter nowEncounter = nowInfo.getEncounter();

        // Reload contexts for the current encounter
        ContextProvider.getInstance().reloadEncounterContexts(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(nowEncounter));

        BedsideContext encounterContext = ContextProvider.getInstance().getBedsideContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), nowEncounter);
        if (encounterContext == null) {
            return;
        }
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null) {
            return;
        }

        UserContext userContext = applicationComponentAPI.getUserContext();
        if (userContext == null) {
            return;
        }
        Context context;
        // Contexts are updated only when a context and its application context exist; the rest of
        // the bind goes on either way.
        if ((context = getContext()) != null && context.getApplicationContext() != null)
            NowContextUtilities.updateContexts(getContext(), userContext, patientContext, encounterContext);

        mNowInfo = nowInfo;
        ArrayList<Feature> activityFeatures = new ArrayList<>();
        ArrayList<Feature> widgetFeatures = new ArrayList<>();
        ArrayList<Feature> buttonFeatures = new ArrayList<>();
        // Widgets and button-plus features are pulled out first, and each AfterVisitSummary is put
        // at the front of the activity list. For example, non-widget features [Meds, AVS, Labs]
        // give [AVS, Meds, Labs]; two AVS entries end up in reverse order.
        for (Feature feature : nowEncounter.getFeatures()) {
            if (feature.getActivityType().isWidget()) {
                widgetFeatures.add(feature);
            } else if (feature.getActivityType().isButtonPlus()) {
                buttonFeatures.add(feature);
            } else if (feature.getActivityType() == MyChartNowFeatureType.AfterVisitSummary) {
                activityFeatures.add(0, feature);
            } else {
                activityFeatures.add(feature);
            }
        }
        if (mHeaderFragment != null) {
            mHeaderFragment.updateNowInfo(nowInfo, buttonFeatures);
        }

        // The old widgets are removed in the same transaction that adds the new ones, so the swap
        // happens in one commit.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MyChartNowWidgetFragment2) {
                fragmentTransaction.remove(fragment);
                // The widget registered for refresh is the launched child of the widget fragment.
                mAutoRefreshWidgets.removeAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        // The loop stops when no widgets remain; the next registration that brings the size to one
        // restarts it.
        if (mAutoRefreshWidgets.isEmpty()) {
            mHandler.removeCallbacks(mAutoRefreshRunnable);
        }
        for (Feature feature : widgetFeatures) {
            // A widget is added only when its type grants security for this encounter.
            if (feature.getActivityType().hasSecurityForEncounter(encounterContext)) {
                addWidgetFragment(fragmentTransaction, patientContext, encounterContext, feature);
            }
        }
        addActivityFragment(fragmentTransaction, patientContext, encounterContext, activityFeatures);
        // The transaction commits now unless the fragment is animated and state is not yet saved;
        // in that case markStateSaved commits it later.
        if (!isAnimated() || mIsStateSaved) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            setPendingTransaction(fragmentTransaction);
        }

        // This runs after each bind; the flag and the stored dismissal keep the popup from
        // repeating.
        showWelcomeMessage();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WELCOME_MESSAGE_REQUEST_CODE) {
            // Result codes 1 and 2 store the dismissal; any other result only clears the flag, so
            // the next bind can show the popup again.
            if (resultCode == 1 || resultCode == 2) {
                dismissWelcomeMessage();
            }
            mIsShowingWelcomeMessage = false;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected MyChartNowHeaderFragment getHeaderFragment() {
        return mHeaderFragment;
    }

    PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * The provider's registered API is used when present; otherwise a plain MyChartNowComponentAPI
     * is created for this call.
     */
    private MyChartNowComponentAPI getMyChartNowApi() {
        // Use app host's API if available, else create new instance of base mychart-now API
        MyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (myChartNowComponentAPI == null) {
            myChartNowComponentAPI = new MyChartNowComponentAPI();
        }
        return myChartNowComponentAPI;
    }

    /**
     * Runs only when resumed, and reschedules itself only while widgets exist. If it fires while
     * paused, it does not reschedule; it sets the pending flag instead. For example, a tick at
     * five minutes while paused and a resume at seven minutes gives a refresh at seven minutes and
     * the next one at twelve.
     */
    private void autoRefresh() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (mAutoRefreshWidgets.size() > 0) {
                for (IMyChartNowComponentAPI.AutoRefreshWidgette widgette : mAutoRefreshWidgets) {
                    widgette.onAutoRefresh();
                }
                mHandler.postDelayed(mAutoRefreshRunnable, AUTO_REFRESH_INTERVAL_MS);
            }
        } else {
            mRefreshPending = true;
        }
    }

    private void showServerError(WebServiceFailedException e) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        // The toast shows only when there is no host or the host does not handle the error.
        if (this.getComponentHost() == null || !this.getComponentHost().handleFatalError(e)) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true, so the popup shows, whenever the context, the ID, the info or the encounter is
     * missing; otherwise it returns true unless a dismissal is stored.
     */
    private boolean shouldShowWelcomeMessage(NowContextID nowContextID) {
        if (getContext() == null || nowContextID == null) {
            return true;
        }
        if (mNowInfo == null || mNowInfo.getEncounter() == null) {
            return true;
        }
        SharedPreferences mySharedPrefs = getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return !mySharedPrefs.getBoolean(WELCOME_MESSAGE_DISMISSED_PREFIX + nowContextID.uniqueIdentifier() + "_" + mNowInfo.getEncounter().getIdentifier(), false);
    }

    private void dismissWelcomeMessage() {
        // If any part of the key is missing, the dismissal is not recorded and the popup can show
        // again.
        if (getContext() == null || mNowInfo == null || mNowInfo.getEncounter() == null || mNowInfo.getEncounter().getNowContextId() == null) {
            return;
        }
        NowContextID nowContextID = mNowInfo.getEncounter().getNowContextId();

        SharedPreferences mySharedPrefs = getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPrefs.edit();
        editor.putBoolean(WELCOME_MESSAGE_DISMISSED_PREFIX + nowContextID.uniqueIdentifier() + "_" + mNowInfo.getEncounter().getIdentifier(), true);
        // apply writes to disk asynchronously; the in-memory preferences update at once.
        editor.apply();
    }

    private void showWelcomeMessage() {
        if (!mIsShowingWelcomeMessage && mNowInfo != null && shouldShowWelcomeMessage(mNowInfo.getContextId())) {
            mIsShowingWelcomeMessage = true;
            MyChartNowWelcomeFragment.showWelcomePopup(MyChartNowFragment.this, getPatientContext(), mNowInfo, WELCOME_MESSAGE_REQUEST_CODE);
        }
    }

    private void addHeaderFragment(FragmentTransaction fragmentTransaction) {
        MyChartNowHeaderFragment headerFragment = (MyChartNowHeaderFragment) MyChartNowHeaderFragment.newInstance(getPatientContext());
        // replace leaves a single header in the holder, however often this runs.
        fragmentTransaction.replace(R.id.header_fragment_holder, headerFragment);
        mHeaderFragment = headerFragment;
    }

    private void addWidgetFragment(FragmentTransaction fragmentTransaction, PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment widgetFragment = MyChartNowWidgetFragment2.newInstance(patientContext, encounterContext, feature);
        // A null instance means this feature gets no widget.
        if (widgetFragment != null) {
            fragmentTransaction.add(R.id.widget_fragments, widgetFragment);
        }
    }

    private void addActivityFragment(FragmentTransaction fragmentTransaction, PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> features) {
        // The header text stays null if the info, the encounter or its context ID is missing.
        CharSequence headerText = null;
        if (mNowInfo != null) {
            NowEncounter nowEncounter = mNowInfo.getEncounter();
            if (nowEncounter != null) {
                NowContextID contextId = nowEncounter.getNowContextId();
                if (contextId != null) {
                    headerText = contextId.getActivityHeader(getContext(), patientContext);
                }
            }
        }
        Fragment activityFragment = MyChartNowClassicActivityFragment.newInstance(patientContext, encounterContext, features, headerText);
        fragmentTransaction.replace(R.id.activity_fragment_holder, activityFragment);
    }

    /**
     * Commits the deferred transaction, if any, and makes later binds commit immediately.
     */
    protected void markStateSaved() {
        this.mIsStateSaved = true;
        if (mPendingTransaction != null) {
            mPendingTransaction.commitAllowingStateLoss();
        }
        mPendingTransaction = null;
    }

    private boolean isAnimated() {
        return getArguments() != null && getArguments().containsKey(KEY_IS_ANIMATED) && getArguments().getBoolean(KEY_IS_ANIMATED);
    }

    private void setPendingTransaction(FragmentTransaction transaction) {
        this.mPendingTransaction = transaction;
    }

    @Override
    public void showTitle(String s) {
    }

    @Override
    public void setTitleResource(int i) {
        // The int is used as a child fragment ID; the fragment found there is removed if it is
        // added.
        Fragment fragment = getChildFragmentManager().findFragmentById(i);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException e) {
        return getComponentHost() != null && getComponentHost().handleWebServiceError(e);
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType) {
        if (getComponentHost() != null) {
            getComponentHost().navigateTo(fragment, navigationType);
        }
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException e) {
        return getComponentHost() != null && getComponentHost().handleFatalError(e);
    }

    /**
     * The parent fragment takes priority over the hosting context; null means no host, so the
     * forwarding methods do nothing or return false.
     */
    IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navigationType, Pair<View, String>[] pairs) {
        if (getComponentHost() != null) {
            getComponentHost().navigateWithTransitions(fragment, navigationType, pairs);
        }
    }

    @Override
    public void setRefreshEnabled(boolean b) {
    }

    @Override
    public void registerAutoRefreshWidget(IMyChartNowComponentAPI.AutoRefreshWidgette widget) {
        mAutoRefreshWidgets.add(widget);
        // Only the first registration starts the loop; later ones join the schedule that is
        // already running.
        if (mAutoRefreshWidgets.size() == 1) {
            mHandler.postDelayed(mAutoRefreshRunnable, AUTO_REFRESH_INTERVAL_MS);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing before super stops any posted refresh from running after destroy.
        clearAutoRefresh();
        super.onDestroy();
    }

    private void clearAutoRefresh() {
        mAutoRefreshWidgets.clear();
        mHandler.removeCallbacks(mAutoRefreshRunnable);
    }

    public void onResume() {
        if (mRefreshPending) {
            mRefreshPending = false;
            // Posted rather than run directly, so it executes after super.onResume and sees the
            // resumed state.
            mHandler.post(mAutoRefreshRunnable);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onViewCreated can restore the flag after recreation.
        outState.putBoolean(SAVE_IS_SHOWING_WELCOME_MESSAGE, mIsShowingWelcomeMessage);
    }

    /**
     * Forwards a failure of the Now info request to the given fragment.
     */
    static void reportWebServiceError(MyChartNowFragment fragment, WebServiceFailedException exception) {
        // Gives static callers access to the private showServerError.
        fragment.showServerError(exception);
    }
}
