/*
 * Builds the springboard screen for the current patient out of child fragments placed in fixed
 * containers: a fragment from the component API, goals, care team, activities and campaigns.
 * Loading starts from onResume or setUserVisibleHint once the fragment is both resumed and
 * visible. If the patient has a now-context id and the component API exists, activities are
 * requested first and loadFragments runs when they arrive; otherwise loadFragments runs at once.
 * loadFragments either asks SpringboardDataCache for data while showing the loading view until the
 * callback reaches showSpringboardData and commitFragments, or, with neither source available,
 * adds only the activities fragment. Each child is cached in a field and tagged with its kind plus
 * the patient index, so children the fragment manager restores are found and reused.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.campaigns.CampaignsFragment;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextHelper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public class PatientSpringboardFragment extends BaseFragment implements CampaignsFragment.OnAllCampaignsDismissedListener
{
    /**
     * Root of the inflated layout, which attachRootViewDelayed compares with getView() before
     * adding it to the container.
     */
    private ViewGroup rootView;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    /**
     * showLoading and showContent always give this view and linearLayout opposite visibilities.
     */
    private View loadingContainer;
    /**
     * Set in onCreate. Its patient index is part of every child fragment tag, and its now-context
     * id decides whether activities are requested.
     */
    private WPPatient patientContext;
    /**
     * Child fragment caches: each add method checks its field first, then the fragment manager by
     * tag, and only then builds a new instance.
     */
    private Fragment myChartNowFragment;
    private CareTeamFragment careTeamFragment;
    private PatientActivitiesFragment activitiesFragment;
    private PatientGoalsFragment goalsFragment;
    private CampaignsFragment campaignsFragment;

    /**
     * Does nothing before the view exists or when the layout has no warning view. commitFragments
     * calls it when the current server reports isNonPrd.
     */
    public void showNonPrdWarning()
    {
        View parentView = getView();
        if (parentView == null) {
            return;
        }

        View nonPrdWarning = parentView.findViewById(R.id.wp_spr_non_prd_warning);
        if (nonPrdWarning != null) {
            nonPrdWarning.setVisibility(View.VISIBLE);

            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                nonPrdWarning.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR));
            }
        }
    }

    /**
     * Shows an error toast and reloads the fragments with null values
     * for the passed in objects
     *
     * @param stringId The string to show in the toast
     */
    private void showErrorToast(int stringId)
    {
        // The toast needs a context and is skipped without one. The reload below still runs,
        // passing null activities, so the screen fills in without them.
        Context context = getContext();
        if (context != null) {
            ToastUtil.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
        this.loadFragments(this.linearLayout, null);
    }

    private void loadFragments(LinearLayout linearLayout, List clinicalActivities)
    {
        // The transaction begun here is committed only in the else branch. On the cache path the
        // data arrives later through SpringboardDataListener, and showSpringboardData begins a
        // fresh transaction.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction xaction = fragmentManager.beginTransaction();

        // With either data source available, the loading view stays up until the cache calls back.
        // clinicalActivities goes both to the cache and into the listener.
        if (ClinicalInfoService.isClinicalInfoAvailable() || CampaignsService.isCampaignsAvailable()) {
            showLoading();

            SpringboardDataCache.fetchData(
                    patientContext.getPatientIndex(),
                    clinicalActivities,
                    new SpringboardDataListener(this, clinicalActivities));
        } else {
            //Only load non-postlogin fragments and commit
            addActivitiesFragment(linearLayout, fragmentManager, xaction, clinicalActivities);
            xaction.commit();
        }
    }

    /**
     * Lookup order is field, then tag, then a new fragment from the component API. When the API is
     * absent nothing is added and the field stays null, so the next call tries again.
     */
    private void addMyChartNowFragment(FragmentManager fragmentManager, FragmentTransaction xaction)
    {
        if(myChartNowFragment == null) {
            myChartNowFragment = fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_myChartNowFragment"+patientContext.getPatientIndex());
        }

        if (myChartNowFragment == null) {
            IMyChartNowComponentAPI api = ComponentAPIProvider.getDefaultProvider()
                    .getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if(api != null) {
                myChartNowFragment = api.createMyChartNowFragment(ContextProvider.get().getPatientContext(WebServer.getCurrentServer(), WPUser.getCurrentUser(), patientContext));
            }
        }

        // Skipping an already-added fragment keeps repeated loads from adding a second copy under
        // the same tag.
        if (myChartNowFragment != null && !myChartNowFragment.isAdded()) {
            xaction.add(R.id.wp_fragment_mychart_now, myChartNowFragment, ".springboard.WPPatientFragment#_myChartNowFragment"+patientContext.getPatientIndex());
        }
    }

    /**
     * An empty goal list changes nothing, so a goals fragment added earlier stays on screen. Once
     * a goals fragment exists it is reused, and the goals passed in are used only when a new
     * instance is built.
     */
    private void addGoalsFragment(Collection<Goal> goals, LinearLayout linearLayout, FragmentManager fragmentManager, FragmentTransaction xaction)
    {
        // Only add teh goals fragment if we have goals, otherwise don't do anything
        if (goals.size() > 0) {

            if (goalsFragment == null) {
                goalsFragment = (PatientGoalsFragment)fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_goalsFragment"+patientContext.getPatientIndex());
            }

            if (goalsFragment == null) {
                goalsFragment = PatientGoalsFragment.newInstance(goals);
            }

            if (!goalsFragment.isAdded()) {
                xaction.add(R.id.wp_fragment_pt_goals, goalsFragment, ".springboard.WPPatientFragment#_goalsFragment"+patientContext.getPatientIndex());
            }
        }
    }

    /**
     * Unlike goals, the care team container follows the data on each call. No members removes an
     * existing fragment, and forceReload swaps an existing one for a new instance built from the
     * current lists.
     */
    private void addCareTeamFragment(Collection careTeamMembers,
                                     List clinicalActivities,
                                     LinearLayout linearLayout,
                                     FragmentManager fragmentManager,
                                     FragmentTransaction xaction,
                                     boolean forceReload)
    {
        if (careTeamFragment == null) {
            careTeamFragment = (CareTeamFragment)fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_careTeamFragment"+patientContext.getPatientIndex());
        }

        // Add or remove care team fragment
        if (careTeamMembers.size() > 0) {
            // The replacement keeps the same tag, so later tag lookups find the new instance.
            if (careTeamFragment != null && forceReload) {
                careTeamFragment = CareTeamFragment.newInstance(careTeamMembers, clinicalActivities);
                xaction.replace(R.id.wp_fragment_pt_careteam, careTeamFragment, ".springboard.WPPatientFragment#_careTeamFragment"+patientContext.getPatientIndex());
            } else {
                // Without forceReload, or with no prior fragment, the existing instance and the
                // lists it was built with are kept.
                if (careTeamFragment == null) {
                    careTeamFragment = CareTeamFragment.newInstance(careTeamMembers, clinicalActivities);
                }
                if (!careTeamFragment.isAdded()) {
                    xaction.add(R.id.wp_fragment_pt_careteam, careTeamFragment, ".springboard.WPPatientFragment#_careTeamFragment"+patientContext.getPatientIndex());
                }
            }
        } else {
            if (careTeamFragment != null) {
                //Do not show the care team fragment if no members are present
                xaction.remove(careTeamFragment);
            }
        }
    }

    private void addCampaignsFragment(List campaigns, LinearLayout linearLayout, FragmentManager fragmentManager,
                                      FragmentTransaction xaction, boolean refresh)
    {
        // An empty campaign list returns here and leaves any campaigns fragment as it is.
        if (campaigns.isEmpty()) {
            return;
        }

        String fragmentTag = ".springboard.WPPatientFragment#_campaignsFragment"+patientContext.getPatientIndex();

        if (campaignsFragment == null) {
            // This instance has not set its listener on a fragment found by tag, so the dismissal
            // listener is set on it here.
            campaignsFragment = (CampaignsFragment)fragmentManager.findFragmentByTag(fragmentTag);
            if (campaignsFragment != null) {
                campaignsFragment.setOnAllCampaignsDismissedListener(this);
            }
        }

        // A refresh builds a new instance that is not yet added. It is then added under the same
        // tag after the old one is removed.
        if (campaignsFragment == null || refresh) {
            if (campaignsFragment != null && campaignsFragment.isAdded()) {
                xaction.remove(campaignsFragment);
            }
            campaignsFragment = CampaignsFragment.newInstance(patientContext, campaigns);
            campaignsFragment.setOnAllCampaignsDismissedListener(this);
        }

        if (!campaignsFragment.isAdded()) {
            xaction.add(R.id.wp_fragment_pt_campaigns, campaignsFragment, fragmentTag);
        }
    }

    /**
     * Fills one transaction with every child the data calls for and runs it synchronously. Goals
     * and care team are added only when both lists are non-null, activities are always handled,
     * and campaigns only when their list is non-null.
     */
    private void commitFragments(List<Goal> goals,
                                 List careTeamMembers,
                                 List campaigns,
                                 List clinicalActivities,
                                 FragmentManager fragmentManager,
                                 FragmentTransaction xaction,
                                 LinearLayout linearLayout,
                                 List activities,
                                 boolean refresh)
    {
        //Show non prd warning
        if (WebServer.getCurrentOrNew().isNonPrd()) {
            showNonPrdWarning();
        }

        if(!TextHelper.isEmpty(patientContext.getNowContextId())) {
            addMyChartNowFragment(fragmentManager, xaction);
        }

        //Add Goals and Care Team fragments to the linear layout if both lists are present
        if (goals != null && careTeamMembers != null) {
            this.addGoalsFragment(goals, linearLayout, fragmentManager, xaction);
            this.addCareTeamFragment(careTeamMembers, clinicalActivities, linearLayout, fragmentManager, xaction, refresh);
        }

        //Add Activities and Campaigns fragments
        addActivitiesFragment(linearLayout, fragmentManager, xaction, activities);

        if (campaigns != null) {
            addCampaignsFragment(campaigns, linearLayout, fragmentManager, xaction, refresh);
        }

        // An empty transaction is not committed. commitNow throws once the fragment's state is
        // saved, which is why SpringboardDataListener checks isStateSaved before calling in.
        // executePendingTransactions then runs any other queued transactions, such as the
        // asynchronous one from onAllCampaignsDismissed.
        if (!xaction.isEmpty()) {
            xaction.commitNow();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Holds the fragment weakly so a pending cache request does not keep a destroyed fragment
     * alive. It drops the result unless the fragment is still added and its state is not yet
     * saved.
     */
    private static class SpringboardDataListener implements SpringboardDataCache.DataCallback {
        private final WeakReference<PatientSpringboardFragment> fragmentRef;
        private final List clinicalActivities;

        SpringboardDataListener(PatientSpringboardFragment fragment, List clinicalActivities) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.clinicalActivities = clinicalActivities;
        }

        @Override
        public void onDataReady(
                List goals,
                List members,
                List campaigns,
                List clinicalActivities,
                boolean refresh)
        {
            PatientSpringboardFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isStateSaved()) {
                // The cache's clinicalActivities becomes careTeamProviders, which commitFragments
                // hands to the care team fragment. The list captured at request time goes to the
                // activities fragment.
                fragment.showSpringboardData(goals, members, campaigns, clinicalActivities, this.clinicalActivities, refresh);
            }
        }
    }

    /**
     * Reloads the fragments with the newly acquired data
     *
     * @param clinicalActivities The activities loaded from MyChart Now
     */
    private void reloadFragments(List clinicalActivities)
    {
        this.loadFragments(this.linearLayout, clinicalActivities);
    }

    /**
     * Runs on every scroll change through handleScrollChanged, and is skipped until a campaigns
     * fragment is added.
     */
    private void refreshCampaigns()
    {
        if (this.campaignsFragment != null &&
                this.campaignsFragment.isAdded()) {
            this.campaignsFragment.refreshCampaigns();
        }
    }

    private void showContent()
    {
        linearLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    private void loadSpringboard()
    {
        // linearLayout is set in onCreateView, so this does nothing before a view exists. A blank
        // now-context id skips the activities request.
        if (this.linearLayout != null) {
            String nowContextId = patientContext.getNowContextId();
            if (!StringUtils.isBlank(nowContextId)) {
                //Use MyChart Now APIs to get Activities
                loadActivitiesFromMyChartNow(linearLayout);
            } else {
                //No Activities from MyChart Now are needed
                loadFragments(this.linearLayout, null);
            }
        }
    }

    private void showLoading()
    {
        linearLayout.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Held weakly like SpringboardDataListener, so results for a fragment that is gone or detached
     * are dropped.
     */
    private static class ActivitiesLoadedListener implements IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded {
        private final WeakReference<PatientSpringboardFragment> fragmentRef;

        ActivitiesLoadedListener(PatientSpringboardFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void myChartNowActivitiesError(int stringId) {
            PatientSpringboardFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                PatientSpringboardFragment.onActivitiesError(fragment, stringId);
            }
        }

        @Override
        public void myChartNowActivitiesLoaded(List activities) {
            PatientSpringboardFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                PatientSpringboardFragment.onActivitiesLoaded(fragment, activities);
            }
        }
    }

    /**
     * Entry points the listener calls: an error still loads the springboard without activities,
     * and a success loads it with them.
     */
    static void onActivitiesError(PatientSpringboardFragment fragment, int stringId) {
        fragment.showErrorToast(stringId);
    }
    static void onActivitiesLoaded(PatientSpringboardFragment fragment, List activities) {
        fragment.reloadFragments(activities);
    }

    /**
     * Called from the scroll listener set up in onCreateView for each scroll change.
     */
    static void handleScrollChanged(PatientSpringboardFragment fragment) {
        fragment.refreshCampaigns();
    }

    public static PatientSpringboardFragment newInstance(WPPatient patient)
    {
        PatientSpringboardFragment fragment = new PatientSpringboardFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * After 100 ms, on a handler tied to the calling thread's looper, adds the root view to the
     * container. It does so only if the view is still this fragment's view and not already a
     * child, so a view the fragment manager attached or that was replaced is left alone.
     */
    private void attachRootViewDelayed(final ViewGroup container)
    {
        final View view = this.rootView;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null && getView() == view && container.indexOfChild(view) < 0) {
                    container.addView(view);
                }
            }
        }, 100);
    }

    /**
     * Falls back to loadFragments with null activities when the component API is absent. Otherwise
     * it shows the loading view and waits for ActivitiesLoadedListener.
     */
    private void loadActivitiesFromMyChartNow(LinearLayout linearLayout) {
        IMyChartNowComponentAPI api = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if(api == null) {
            //No Activities from MyChart Now are needed
            loadFragments(linearLayout, null);
        } else {
            showLoading();
            api.requestActivities(
                    ContextProvider.get().getPatientContext(WebServer.getCurrentServer(), WPUser.getCurrentUser(), patientContext),
                    new ActivitiesLoadedListener(this));
        }
    }

    /**
     * Same reuse order as the other children. The activities list is used only when a new instance
     * is created, so a fragment already present keeps the list it was built with.
     */
    private void addActivitiesFragment(LinearLayout linearLayout, FragmentManager fragmentManager, FragmentTransaction xaction, List activities) {
        if(activitiesFragment == null) {
            activitiesFragment = (PatientActivitiesFragment)fragmentManager.findFragmentByTag(".springboard.WPPatientFragment#_activitiesFragment"+patientContext.getPatientIndex());
        }

        if(activitiesFragment == null) {
            activitiesFragment = PatientActivitiesFragment.newInstance(patientContext, activities);
        }

        if (!activitiesFragment.isAdded()) {
            xaction.add(R.id.wp_fragment_pt_activities, activitiesFragment, ".springboard.WPPatientFragment#_activitiesFragment"+patientContext.getPatientIndex());
        }
    }

    /**
     * Places the dynamic Springboard content fragments into the linear layout
     * and hides the loading container.
     *
     * @param goals The list of goals to load into the goals fragment
     * @param careTeamMembers The list that represents care team members
     * @param campaigns The list of campaigns to load into the campaigns fragment
     * @param careTeamProviders The list of activities to load into the care team fragment
     * @param clinicalActivities The list of activities to load into the activities fragment
     */
    public void showSpringboardData(List<Goal> goals,
                                    List careTeamMembers,
                                    List campaigns,
                                    List careTeamProviders,
                                    List clinicalActivities,
                                    boolean refresh)
    {
        // Content is made visible before the children are committed. The parameters pass straight
        // through, with careTeamProviders landing in the care team fragment and clinicalActivities
        // in the activities fragment.
        showContent();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction xaction = fragmentManager.beginTransaction();

        commitFragments(goals, careTeamMembers, campaigns, careTeamProviders, fragmentManager, xaction, linearLayout, clinicalActivities, refresh);
    }

    /** {@inheritDoc} */
    @Override
    public void onAllCampaignsDismissed()
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removed with an asynchronous commit, which commitFragments' executePendingTransactions
        // may run early.
        ft.remove(this.campaignsFragment);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from the current user here, before onCreateView and before any load
        // that uses its index.
        patientContext = WPUser.getCurrentPatientOrNew();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.wp_spr_patient_fragment, container, false);

        linearLayout = rootView.findViewById(R.id.wp_fragment_pt_linearlayout);
        loadingContainer = rootView.findViewById(R.id.Loading_Container);
        scrollView = rootView.findViewById(R.id.wp_fragment_pt_scrollview);

        final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged()
            {
                handleScrollChanged(PatientSpringboardFragment.this);
            }
        };
        // The listener sits on the window's tree observer only while the scroll view is attached,
        // so views created again do not leave listeners behind.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        });

        // Update theme
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Content starts visible; the loading view appears only when loadFragments or the
        // activities request calls showLoading.
        this.showContent();

        attachRootViewDelayed(container);
        
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If this fragment is active, show data
        if (getUserVisibleHint()) {
            // onResume and setUserVisibleHint both load only when the fragment is resumed and
            // visible. Loading therefore starts on whichever of the two becomes true last, and
            // again on each later resume while visible.
            loadSpringboard();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            loadSpringboard();
        }
    }
}
