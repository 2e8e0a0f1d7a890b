/*
 * Loads the patient's medication list from a server endpoint and shows it as one or more swipeable
 * pages, with a tab bar when several organizations apply. It runs in this order: onCreate reads
 * feature flags, onViewCreated finds the views and calls loadMedications, and a network callback
 * fills medicationTabs and calls updateView. updateView then calls setupTabLayout and
 * setupViewPager, in that order. medicationTabs is the shared state that ties these steps
 * together: the tab bar, the pager adapter, the resize logic and the branded indicators all read
 * it by position.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.ServiceResponse;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedicationListFragment extends Fragment
{
    /**
     * Read from a resource boolean; when true, tab order is reversed and the last page is selected
     * first so the visual start is on the right.
     */
    private boolean rightToLeft;
    private boolean supportsGetMedications2014;
    /**
     * Set only inside a success callback; updateView builds nothing until this is true, so an
     * early call leaves the tabs and pager empty.
     */
    private boolean dataLoaded;
    /**
     * Gates the multi-organization request path and decides whether the tab bar is shown at all.
     */
    private boolean happyTogether;

    private FragmentManager childFragmentManager;
    private MyChartActivity activity;
    private MedicationListParser medicationListResponse;
    /**
     * One entry per page, in display order; the same list instance is later passed to the pager
     * adapter, so reordering it here reorders the pages.
     */
    private final List<CommunityMedication> medicationTabs = new ArrayList<>();
    /**
     * Replaced only by the happyTogether response; on every other path it stays empty, so no tab
     * gets an indicator from applyBrandedIndicator.
     */
    private List<OrganizationInfo> organizations = new ArrayList<>();

    private View loadingView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment MedicationListFragment.
     */
    public static MedicationListFragment newInstance() {
        return new MedicationListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        supportsGetMedications2014 = WPUser.hasFeature(EpicServicesAvailable2014.GetMedications);
        happyTogether = WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER);
        // The cast requires the host to be a MyChartActivity; any other host throws
        // ClassCastException here.
        activity = (MyChartActivity) getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_med_medications_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The views must be resolved before loadMedications, because its callbacks call
        // updateView, which uses loadingView, tabLayout and viewPager.
        childFragmentManager = getChildFragmentManager();
        loadingView = view.findViewById(R.id.Medications_Loading);
        tabLayout = (TabLayout)view.findViewById(R.id.wp_medications_tab_layout);
        viewPager = (ViewPager)view.findViewById(R.id.wp_medications_viewpager);

        loadMedications();
    }

    /**
     * Request and process the medications list
     */
    public void loadMedications()
    {
        // Branches are tried in priority order and only the first supported service is called:
        // happyTogether, then patient-friendly names, then the 2014 object call, then the 2012
        // list call as the fallback.
        if(happyTogether)
        {
            CustomAsyncTask task = new CustomAsyncTask(activity, new ResponseCallback<ServiceResponse>() {
                @Override
                public void onComplete(ServiceResponse result) {
                    // The response wraps raw XML, which is parsed here; the community medications
                    // it holds become the first tabs, and buildMedicationTabs then appends one
                    // empty tab per organization.
                    medicationListResponse = (MedicationListParser) XmlUtils.parseObject(result.getResponseXml(), "MedicationListResponse", MedicationListParser.class);
                    organizations = result.getOrganizations();
                    dataLoaded = true;

                    // Clearing before adding keeps a repeated load from stacking duplicate tabs.
                    medicationTabs.clear();
                    medicationTabs.addAll(medicationListResponse.getCommunityMedications());
                    buildMedicationTabs();
                    updateView();
                }

                @Override
                public void onError(WebServiceResult result) {
                    activity.handleServiceResponse(result, true);
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                task.setShowLoading(false);
                task.setResponseClass(ServiceResponse.class);

                String request = buildGetMedicationsRequest2017(true);
                task.postForm("ClinicalInfo/medications", request, WPUser.getActiveIndex());
            }
            catch(Exception e) {
                WebServiceResult result = new WebServiceResult();
                result.setException(e);
                activity.handleServiceResponse(result, true);
            }
        }
        else if(WPUser.hasFeature(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME))
        {
            CustomAsyncTask task = new CustomAsyncTask(activity, new ResponseCallback<String>() {
                @Override
                public void onComplete(String result)
                {
                    MedicationListParser data = (MedicationListParser) XmlUtils.parseObject(result, "MedicationListResponse", MedicationListParser.class);
                    medicationListResponse = data;
                    dataLoaded = true;

                    // The older services return one flat list, which populateMedications turns
                    // into a single tab.
                    populateMedications(medicationTabs, medicationListResponse);
                    updateView();
                }

                @Override
                public void onError(WebServiceResult result) {
                    activity.handleServiceResponse(result, true);
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
                task.setShowLoading(false);

                String request = buildGetMedicationsRequest2016();
                task.postForm("ClinicalInfo/medications", request, WPUser.getActiveIndex());
            } catch (Exception e) {
                WebServiceResult result = new WebServiceResult();
                result.setException(e);
                activity.handleServiceResponse(result, true);
            }
        }
        else if(supportsGetMedications2014)
        {
            CustomAsyncTask task = new CustomAsyncTask(activity, new ResponseCallback<MedicationListParser>() {
                @Override
                public void onComplete(MedicationListParser result)
                {
                    medicationListResponse = result;
                    dataLoaded = true;

                    populateMedications(medicationTabs, medicationListResponse);
                    updateView();
                }

                @Override
                public void onError(WebServiceResult result) {
                    activity.handleServiceResponse(result, true);
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
            task.setShowLoading(false);
            task.getObject("medications", null, MedicationListParser.class, "MedicationListResponse");
        }
        else
        {
            CustomAsyncTask task = new CustomAsyncTask(activity, new ResponseCallback<AlertCollection>()
            {
                @Override
                public void onComplete(AlertCollection alerts)
                {
                    // The 2012 service returns only an alert collection, so a parser object is
                    // built by hand and marked as not filtered.
                    medicationListResponse = new MedicationListParser();
                    medicationListResponse.setMedicationData(alerts);
                    medicationListResponse.setPossiblyFiltered(false);
                    dataLoaded = true;
                    populateMedications(medicationTabs, medicationListResponse);
                    updateView();
                }

                @Override
                public void onError(WebServiceResult result) {
                    activity.handleServiceResponse(result, true);
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            task.setShowLoading(false);
            task.getList("medications", null, Medication.class, "Medication");
        }
    }

    // Builds a GetMedicationsRequest message for Happy Together
    private static String buildGetMedicationsRequest2017(boolean showExternal) throws IOException {
        // Example: showExternal true produces a GetMedicationsRequest with addPatientEntered "0"
        // and showExternal "true". The only caller passes true.
        XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xml.startDefaultDocument();
        xml.startTag("GetMedicationsRequest");
        xml.writeDefaultElementNonNil("addPatientEntered", "0");
        xml.writeDefaultElementNonNil("showExternal", Boolean.toString(showExternal));
        xml.endTag("GetMedicationsRequest");
        xml.endDocument();
        return xml.toString();
    }

    private static String buildGetMedicationsRequest2016() throws IOException
    {
        // Same request as the 2017 builder but without showExternal, and in the 2016 namespace.
        XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);

        xml.startDefaultDocument();
        xml.startTag("GetMedicationsRequest");
        xml.writeDefaultElementNonNil("addPatientEntered", "0");
        xml.endTag("GetMedicationsRequest");
        xml.endDocument();

        return xml.toString();
    }

    // Updates the UI after building/retrieving core data
    protected void updateView() {
        // The loading view is hidden even when no tabs were produced; in that case the screen
        // stays blank instead of showing the spinner.
        loadingView.setVisibility(View.GONE);

        if(medicationTabs.size() > 0 && isDataLoaded()) {
            // setupTabLayout runs first because in right-to-left mode it reverses medicationTabs,
            // and setupViewPager must hand the adapter that reversed order.
            setupTabLayout();
            setupViewPager();
        }
    }

    protected boolean isDataLoaded()
    {
        return dataLoaded;
    }

    // Adjusts the spacing of tabs on configuration change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tab widths depend on screen width, which changes on rotation, so they are recomputed
        // here.
        resizeTabs();
    }

    /**
     * Puts the parsed response into a single tab, for use when Happy Together isn't available
     * @param tabs The tabs to populate medications into
     * @param medicationListResponse The parsed medication list response
     */
    private void populateMedications(List<CommunityMedication> tabs, MedicationListParser medicationListResponse)
    {
        // Clearing first leaves exactly one tab.
        tabs.clear();

        // Add medications to the single tab
        CommunityMedication medicationList = new CommunityMedication(medicationListResponse.getMedicationData().getItems(), medicationListResponse.getPossiblyFiltered(), new OrganizationInfo());
        medicationList.getOrganizationInfo().setIsExternal(false);
        for(Medication med : (List<Medication>) medicationListResponse.getMedicationData().getItems())
        {
            med.setOrganization(medicationList.getOrganizationInfo());
        }

        tabs.add(medicationList);
    }

    // Adds a tab for each organization that isn't a DXR link
    private void buildMedicationTabs() {

        for(OrganizationInfo info : organizations)
        {
            // Organizations whose link type equals the Dxr value get no tab of their own.
            if (info.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                continue;
            }
            CommunityMedication tab = new CommunityMedication();
            tab.setOrganizationInfo(info);
            medicationTabs.add(tab);
        }
    }

    // Styles and sets up the behavior of the TabLayout component
    private void setupTabLayout() {
        // Set default color for the selected tab category
        int selectedItemColor = ColorHelper.getColor(getContext(), R.color.wp_Black);

        // Override the selected tab color with a brand color, if brand colors exist
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            selectedItemColor = theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        // Compact the tabs to make the tab headers fit across the screen if happy together is available
        final int finalSelectedItemColor = selectedItemColor;

        // With one tab or fewer, or without happyTogether, the bar is hidden and the method
        // returns before any listener is added. Only the pager is shown then.
        if(!happyTogether || medicationTabs.size() <= 1)
        {
            tabLayout.setVisibility(View.GONE);
            return;
        }

        // Tabs are removed first so a rebuild does not add a second set.
        tabLayout.removeAllTabs();
        tabLayout.setBackground(ViewHelper.getBarTintDrawable(activity));
        tabLayout.setSelectedTabIndicatorColor(finalSelectedItemColor);
        int currentIndex = 0;
        if (rightToLeft) {
            // Reverses the shared list in place. Example: tabs A, B, C become C, B, A, and
            // currentIndex 2 points at A, which is now at the right-hand end.
            Collections.reverse(medicationTabs);
            currentIndex = medicationTabs.size() - 1;
        }

        for (int i = 0; i < medicationTabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            LinearLayout tabIcon = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.wp_med_medications_tab, tabLayout, false);
            TextView text = tabIcon.findViewById(R.id.wp_medications_tabbar_text);
            ImageView locationIcon = tabIcon.findViewById(R.id.wp_medications_tabbar_icon);
            ImageView error = tabIcon.findViewById(R.id.wp_medications_tabbar_h2g_error);
            CommunityMedication tempTab = (CommunityMedication) medicationTabs.get(i);
            // Each tab's label and logo come from the OrganizationInfo of the entry at the same
            // position as its page.
            text.setText(tempTab.getOrganizationInfo().getOrganizationName());
            CommunityUtil.loadOrgLogo(getContext(), tempTab.getOrganizationInfo(), locationIcon);
            applyBrandedIndicator(tempTab.getOrganizationInfo(), error);
            tab.setCustomView(tabIcon);
            tabLayout.addTab(tab);
        }

        TabLayout tabs = tabLayout;
        if(tabs != null)
        {
            // Only the text color of the starting tab is set here; the listener below handles
            // later changes, and the pager selection happens in setupViewPager.
            TabLayout.Tab tab = tabs.getTabAt(currentIndex);
            View tabView = tab != null ? tab.getCustomView() : null;
            TextView text = tabView != null ? (TextView) tabView.findViewById(R.id.wp_medications_tabbar_text) : null;

            if(text != null)
            {
                text.setTextColor(finalSelectedItemColor);
            }
        }

        // Widths are applied after all tabs exist, because resizeTabs sizes every tab in the bar.
        resizeTabs();

        // Set the selection listener for the tab layout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView == null) {
                    return;
                }

                TextView text = tabView.findViewById(R.id.wp_medications_tabbar_text);
                // Unselected tabs go back to the regular tab color, so only one label shows the
                // selected color at a time.
                text.setTextColor(ColorHelper.getColor(getContext(), R.color.wp_TabBarItemColor));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView == null) {
                    return;
                }

                TextView text = tabView.findViewById(R.id.wp_medications_tabbar_text);
                text.setTextColor(finalSelectedItemColor);

                int position = tab.getPosition();
                ViewPager tabViewPager = viewPager;
                if (tabViewPager != null) {
                    tabViewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {}
        });
    }

    // Sets the width of the tab layout based on available space. If all tabs would fit within the boundaries of the screen they will be displayed in a fixed state.
    private void resizeTabs() {
        if(tabLayout != null) {
            // The work is posted so it runs after the current layout pass, when tab custom views
            // and their layout params exist.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Skip if the fragment is no longer attached
                    Context ctx = getContext();
                    if (ctx == null) {
                        return;
                    }

                    // Each tab is capped at 104 dp, converted to pixels for the current density.
                    final float maxTabWidth = UiUtil.getPixelsFromDp(getContext(), 104);

                    // Get the available screen width
                    int width = getResources().getDisplayMetrics().widthPixels;

                    // Fit tabs to screen width
                    float calculatedTabWidth = ViewHelper.calculateTabWidth(width, maxTabWidth, medicationTabs.size(), true);

                    int newWidth = Math.round(calculatedTabWidth);
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab != null) {
                            if (tab.getCustomView() != null && tab.getCustomView().getLayoutParams() != null) {
                                // Only the custom views are resized; tabs without a view or
                                // without layout params keep their width.
                                tab.getCustomView().getLayoutParams().width = newWidth;
                            }
                        }
                    }

                    // Set the layout styling based on the number of tabs that fit on the screen
                    if (tabLayout.getTabCount() * newWidth <= getResources().getDisplayMetrics().widthPixels) {
                        tabLayout.setTabMode(1);
                    } else {
                        tabLayout.setTabMode(0);
                    }
                }
            });
        }
    }

    // Sets up the view pager to display the medications of the selected tab
    private void setupViewPager()
    {
        // The adapter receives the same medicationTabs list, so page i matches tab i, including
        // after a right-to-left reversal.
        MedicationsPagerAdapter endorsementAdapter = new MedicationsPagerAdapter(childFragmentManager, medicationTabs, organizations);
        viewPager.setAdapter(endorsementAdapter);

        // Two pages on each side of the current one are kept alive, so switching between nearby
        // organizations does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        IPETheme theme = ContextProvider.getCurrentTheme();

        if (theme != null) {
            viewPager.setBackgroundColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        viewPager.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        int toShow = 0;
        if (rightToLeft) {
            // In right-to-left mode the last page is selected first, matching currentIndex in
            // setupTabLayout. Example: 3 pages start on page 2.
            toShow = endorsementAdapter.getCount() - 1;
        }
        viewPager.setCurrentItem(toShow);
    }


    // Sets branded color and visibility of the h2g icon if the organization is among the linked organizations
    private void applyBrandedIndicator(OrganizationInfo entity, ImageView h2gIndicator) {
        // IDs are compared case-insensitively and the first match wins; if no ID matches, the
        // indicator is left as it was inflated.
        for(OrganizationInfo org : organizations) {
            if (org.getOrganizationID().equalsIgnoreCase(entity.getOrganizationID())) {
                h2gIndicator.setVisibility(View.VISIBLE);
                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null) {
                    // The indicator takes the theme's selected-tab color when a theme exists;
                    // otherwise it keeps its layout color.
                    h2gIndicator.setColorFilter(theme.getBrandedColor(getContext(),
                            IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR));
                }
                break;
            }
        }
    }

}
