/*
 * Abstract tab fragment for one health summary category, such as health issues. Subclasses supply
 * loadData, createAdapter and getEmptyTextId, and their load callbacks store the results through
 * setItems, splitItemsByStatus, setShowRefreshBanner, setCommunityItems and setItemType before
 * calling updateView. Loading is lazy: onViewCreated and setUserVisibleHint start it only when the
 * view exists, the tab is visible and items is still null; once items is set, both paths just
 * redraw. A broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the
 * community refresh banner in step with refresh broadcasts.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoDialog;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@SuppressWarnings("WeakerAccess")
public abstract class HealthSummaryFragment<T> extends BaseFragment implements Refreshable, CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate {

    protected View loadingView;
    protected RecyclerView recyclerView;
    /**
     * These three lists partition items and are rebuilt by splitItemsByStatus. Subclass adapters
     * read them, so they reflect the current items only after that call.
     */
    protected List unchangedItems = new ArrayList();
    protected List addedItems = new ArrayList();
    protected List removedItems = new ArrayList();
    /**
     * A null value means no load has finished, and the visibility paths use this to decide whether
     * to call loadData. An empty list means a load finished with no items, or refresh has emptied
     * it in place.
     */
    protected List items;
    protected boolean showRefreshBanner;
    private List communityItems = new ArrayList();
    private CommunityDataSourceRefreshView refreshBanner;
    private View errorBannerContainer;
    private MyChartTextView errorBanner;
    private MyChartTextView emptyView;
    /**
     * Set by subclasses after loading. onRefreshBannerTapped, updateRefreshBanner and
     * getItemTypeName all call equals on it, so it must be set before updateView runs or the
     * banner is tapped.
     */
    private Class itemType;
    /**
     * Guards setUserVisibleHint, which can be called before onCreateView has looked up the views.
     */
    private boolean viewCreated;

    // Updates the community refresh banner when community refresh broadcasts arrive
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo info = androidx.core.content.IntentCompat.getParcelableExtra(intent,
                            "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    // Refresh info is applied only when the last load said this tab should show a
                    // refresh banner. Otherwise the broadcast leaves the banner unchanged.
                    if (info != null && HealthSummaryFragment.this.showRefreshBanner) {
                        refreshBanner.updateRefreshInfo(info);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // After a data refresh broadcast, the old info is cleared and the banner is
                    // redrawn from showRefreshBanner, so it either shows the prompt again or is
                    // hidden.
                    refreshBanner.clearRefreshInfo();
                    updateRefreshBanner();
                    break;
            }
        }
    };

    /**
     * @return the string ID of the no items text the section displays
     */
    abstract int getEmptyTextId();

    abstract RecyclerView.Adapter createAdapter();

    /**
     * Calls server requests to get the data for the specific section
     */
    abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCreated = false;
        // Registration is tied to the fragment's lifetime rather than its view's, and it matches
        // the unregister call in onDestroy. If getContext is null at this point, nothing is
        // registered.
        Optional.ofNullable(getContext()).ifPresent(this::registerReceiver);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_hsu_item, container, false);

        loadingView = view.findViewById(R.id.wp_healthsummary_loading);
        recyclerView = view.findViewById(R.id.wp_HealthSummary_List);
        emptyView = view.findViewById(R.id.wp_Healthsummary_EmptyView);
        refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        errorBannerContainer = view.findViewById(R.id.wp_hsu_h2g_error_banner_container);
        errorBanner = view.findViewById(R.id.wp_hsu_h2g_error_banner);

        // Set only after every view lookup above, so setUserVisibleHint never touches loadingView
        // or recyclerView before they exist.
        viewCreated = true;

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            // The branded background color is applied only when a theme is available. Otherwise
            // the layout keeps its own background.
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    /**
     * Indicates whether or not the fragment's view contains content
     *
     * @return true if fragment has items, otherwise false
     */
    @VisibleForTesting
    protected boolean hasContent() {
        // Subclasses may widen this check. HealthIssuesFragment, for example, also counts loaded
        // patient goals as content.
        return items != null && !items.isEmpty();
    }

    /**
     * Splits items into unchanged, added, and removed lists (based on
     * their update status) to present them in the adapter differently
     */
    protected void splitItemsByStatus() {
        unchangedItems.clear();
        addedItems.clear();
        removedItems.clear();
        // items must be non-null here, and every element must implement
        // IHealthSummaryPatientUpdate or the cast fails. Any status other than ADDED or REMOVED
        // counts as unchanged. For example, items with the statuses ADDED, REMOVED and a third
        // status put one item in each of addedItems, removedItems and unchangedItems.
        for (Object i : getItems()) {
            IHealthSummaryPatientUpdate item = (IHealthSummaryPatientUpdate) i;
            switch (item.getUpdateStatus()) {
                case ADDED:
                    addedItems.add(item);
                    break;
                case REMOVED:
                    removedItems.add(item);
                    break;
                default:
                    unchangedItems.add(item);
                    break;
            }
        }
    }

    /**
     * Returns the loaded health summary items
     *
     * @return The list of items.
     */
    @Nullable
    final List getItems() {
        return items;
    }

    /**
     * Clears the loaded items and loads the data again
     */
    @Override
    public void refresh() {
        // This does nothing while items is null, that is, before the first load. The list is
        // cleared in place, so items stays non-null, and a visibility change during the reload
        // calls updateView rather than loadData again.
        if (items != null) {
            items.clear();
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Only the visible tab loads here. Hidden tabs wait until setUserVisibleHint(true)
        // arrives.
        if (getUserVisibleHint()) {
            if (items == null) {
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadData();
            } else {
                updateView();
            }
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);

        // Becoming hidden does nothing, so the loaded data and views are kept.
        if (!isFragmentVisible) return;

        // If the hint arrives before the view exists, nothing happens here, and onViewCreated does
        // the load or redraw later.
        if (viewCreated) {
            if (items == null) {
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadData();
            } else {
                updateView();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(this::unregisterReceiver);
    }

    /**
     * updates UI based on availability of items, and updates the refresh and error banners
     */
    void updateView() {
        // The spinner is hidden whatever the outcome, so this should be called only after loading
        // has finished.
        loadingView.setVisibility(View.GONE);

        if (hasContent()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Each call installs a new LayoutManager and a fresh adapter from createAdapter, so
            // every redraw rebuilds the list from the current item partitions.
            recyclerView.setAdapter(createAdapter());
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setText(getEmptyTextId());
            emptyView.setVisibility(View.VISIBLE);
        }

        // Both banners are updated even when the empty text is shown.
        updateRefreshBanner();
        updateErrorBanner();
    }

    /**
     * Sets the health summary items
     * @param list List of health summary items
     */
    @VisibleForTesting
    final void setItems(@Nullable List list) {
        items = list;
    }

    /**
     * Sets the health summary item type
     * @param type The type of the health summary item
     */
    @VisibleForTesting
    final void setItemType(Class type) {
        itemType = type;
    }

    /**
     * Sets the community items
     * @param list List of organization items
     */
    @VisibleForTesting
    final void setCommunityItems(List list) {
        communityItems = list;
    }

    /**
     * Starts OrganizationInfoDialog when the error banner is tapped
     *
     * @param view the tapped view
     */
    private void showOrganizationInfo(View view) {
        // getItemTypeName fills in the placeholder. For any type other than Allergy, HealthIssue
        // or Immunization, it supplies an empty string.
        String title = getString(R.string.wp_community_hsu_popup_title, getItemTypeName());
        OrganizationInfoDialog.newInstance(communityItems, title).show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    @Override
    public void onRefreshBannerTapped() {
        Intent intent;
        // Allergy and HealthIssue open their own community update contexts. Any other type,
        // including Immunization, falls back to the general account context. A null intent starts
        // nothing.
        if (itemType.equals(Allergy.class)) {
            intent = CommunityUtil.getCommunityUpdateIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.ALLERGIES);
        } else if (itemType.equals(HealthIssue.class)) {
            intent = CommunityUtil.getCommunityUpdateIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.HEALTHISSUES);
        } else {
            intent = CommunityUtil.getCommunityUpdateIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    private void updateRefreshBanner() {
        // The banner is set up on first use, with this fragment as its tap delegate.
        if (!refreshBanner.isSetUp()) {
            refreshBanner.setupBanner(this);
        }
        if (showRefreshBanner) {
            // While a community update is in progress, no prompt is shown. Instead, the update
            // token for this tab's type is set, and an update check is started whose result
            // reaches the banner through refreshReceiver. Types other than Allergy and HealthIssue
            // set no token.
            if (CommunityUpdateManager.getInstance().isUpdateInProgress()) {
                //have to set the token here because with lazy loading  per tab, sometimes the tokens get switched
                //around meaning the response doesn't update the correct tab
                if (itemType.equals(Allergy.class)) {
                    CommunityUpdateManager.getInstance().setLastUpdateToken("9");
                } else if (itemType.equals(HealthIssue.class)) {
                    CommunityUpdateManager.getInstance().setLastUpdateToken("37");
                }
                CommunityUpdateManager.checkForUpdates(getContext());
            } else {
                refreshBanner.showRefreshPrompt();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    private void updateErrorBanner() {
        // A null or empty community list leaves the banner as it is. This method only ever makes
        // the banner visible; it never hides it.
        if (communityItems == null) return;
        if (communityItems.size() == 0) return;
        errorBannerContainer.setVisibility(View.VISIBLE);
        errorBanner.setText(getString(R.string.wp_community_hsu_error, getItemTypeName()));
        // Tapping the banner opens the organization info dialog, which lists communityItems.
        errorBannerContainer.setOnClickListener(view -> showOrganizationInfo(view));
    }

    private String getItemTypeName() {
        // Immunization is recognized here, although the refresh-banner type checks handle only
        // Allergy and HealthIssue.
        String typeString = "";
        if (itemType.equals(Allergy.class)) {
            typeString = getString(R.string.wp_community_hsu_allergy);
        } else if (itemType.equals(HealthIssue.class)) {
            typeString = getString(R.string.wp_community_hsu_healthissue);
        } else if (itemType.equals(Immunization.class)) {
            typeString = getString(R.string.wp_community_hsu_immunization);
        }
        return typeString;
    }

    protected void setShowRefreshBanner(boolean shouldShow) {
        showRefreshBanner = shouldShow;
    }

    private void registerReceiver(@NonNull Context context) {
        BroadcastManager.registerReceiver(context, refreshReceiver,
                createReceiverFilter());
    }

    private void unregisterReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    /**
     * The filter covers exactly the two actions that refreshReceiver handles in onReceive.
     */
    private IntentFilter createReceiverFilter() {
        List<String> filterList = new ArrayList<>();
        filterList.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        filterList.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        return BroadcastGlobalsKt.createIntentFilter(filterList);
    }
}
