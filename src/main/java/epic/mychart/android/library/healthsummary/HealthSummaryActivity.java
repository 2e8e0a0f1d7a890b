/*
 * Hosts the health summary screen as a tab bar over a paging view, with one tab for each enabled
 * HealthSummaryType. onCreate reads colors, layout direction and an optional "tab" query
 * parameter, and registers a receiver for community connection updates. onInitialize builds the
 * tabs, then the pager, then sets the title. Tab selection recolors the tabs and moves the pager,
 * and the pager's change listener moves the tab bar back, so the two stay in step. A community
 * broadcast, or a RESULT_OK for request code 1, reloads each attached Refreshable fragment; as a
 * component host the activity also opens drill-down fragments and adjusts the app bar and the
 * container margin.
 */
package epic.mychart.android.library.healthsummary;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * A class for Health Summary Activity.
 */

public class HealthSummaryActivity extends TitledMyChartActivity implements IComponentHost {
    private TabLayout tabLayout;
    private LockingViewPager pager;
    private HealthSummaryPagerAdapter pagerAdapter;
    private LinearLayout containerLayout;
    /**
     * True when resources flag a right-to-left layout; tab order and the initial pager index are
     * mirrored by it.
     */
    private boolean rightToLeft;

    /**
     * Tint for tab icons and titles that are not selected; setUpTabs replaces it with the theme's
     * subtle text color when a theme exists.
     */
    private @ColorInt int unselectedColor;
    /**
     * Tint for the selected tab and the tab indicator; setUpTabs replaces it with the theme's
     * branded selected-tab color when a theme exists.
     */
    private @ColorInt int selectedColor;

    /**
     * Type named by the "tab" query parameter, or null when the parameter is absent or
     * unrecognized; it is honored only if that type is enabled.
     */
    private HealthSummaryType selectedType;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives updates only during
     * that span.
     */
    private final BroadcastReceiver communityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a refresh; any other action delivered here is ignored.
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE".equals(BroadcastGlobalsKt.getBroadcastAction(intent))) {
                refreshFragments();
            }
        }
    };

    /**
     * Returns false: buildRetainedState returns null, so there is no retained instance to restore.
     */
    @Override
    protected boolean restoreCustomInstance(Object customInstance) {
        return false;
    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    public void onLoadSucceeded() {

    }

    @Nullable
    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_hsu_health_summary;
    }

    @Override
    protected void onInitialize() {
        // Tabs must exist first, because setUpPager attaches a page-change listener bound to
        // tabLayout.
        setUpTabs();
        setUpPager();

        containerLayout = (LinearLayout) findViewById(R.id.wp_health_summary_container);

        String title = BaseFeatureType.HEALTH_SUMMARY.getName(this);

        // With a single page the tab bar is hidden, and the title becomes the text of the first
        // enabled type in declaration order; the feature name is kept if that text is empty.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);

            for (HealthSummaryType type : HealthSummaryType.values()) {
                if (type.isEnabled()) {
                    String resolvedTitle = type.getText(this);
                    title = TextHelper.isEmpty(resolvedTitle) ? title : resolvedTitle;
                    break;
                }
            }
        }

        setTitle(title);
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onSaveState(@NonNull Bundle outState) {

    }

    @Override
    protected void onActivityStateRestored(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public boolean handleFatalError(WebServiceFailedException fatalError) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK reloads the pages in place; every other result goes to the
        // superclass.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshFragments();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unselectedColor = ColorHelper.getColor(this, R.color.wp_TabBarItemColor);
        selectedColor = ColorHelper.getColor(this, R.color.wp_Black);

        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        // Each "tab" parameter, matched case-insensitively, overwrites selectedType, so the last
        // one wins; e.g. tab=immunizations selects Immunizations, while an unknown value resets it
        // to null.
        List<Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (parameter != null && "tab".equalsIgnoreCase(parameter.getName())) {
                    selectedType = HealthSummaryType.getFromQueryParameter(parameter.getValue());
                }
            }
        }

        BroadcastManager.registerReceiver(
                this,
                communityReceiver,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, communityReceiver);
    }

    private void setUpTabs() {
        // Without a current theme, the colors already held in the fields are kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            unselectedColor =
                    theme.getTextStyle(FontRamp.Subtle).getTextColor(false);
            selectedColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        tabLayout = findViewById(R.id.wp_healthsummary_tab_layout);
        tabLayout.setBackground(ViewHelper.getBarTintDrawable(this));
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        // initialPosition starts at the reading start (index 0, or the last index in
        // right-to-left) and walks to the first enabled type, so it always marks the first enabled
        // type in declaration order. It counts disabled entries, matching i below, and leaves the
        // array bounds when none is enabled, in which case no tab starts highlighted.
        HealthSummaryType orderedValues[] = HealthSummaryType.getOrderedValues(rightToLeft);
        int initialPosition = rightToLeft ? orderedValues.length - 1 : 0;
        while (initialPosition >= 0 && initialPosition < orderedValues.length
                && !orderedValues[initialPosition].isEnabled()) {
            initialPosition += rightToLeft ? -1 : 1;
        }

        // Disabled types get no tab, so tab positions count only enabled types while i still
        // indexes the full array.
        for (int i = 0; i < orderedValues.length; i++) {
            if (!orderedValues[i].isEnabled()) {
                continue;
            }

            TabLayout.Tab tab = tabLayout.newTab();
            // Inflated with no parent because the tab attaches the custom view itself.
            @SuppressLint("InflateParams") View v = LayoutInflater.from(this).inflate(R.layout.wp_hsu_tab_bar, null);

            MyChartTextView tabTitle = v.findViewById(R.id.wp_healthsumamry_tabbar_textview);
            ImageView tabIcon = v.findViewById(R.id.wp_healthsumamry_tabbar_icon);

            tabTitle.setText(orderedValues[i].getText(this));
            tabIcon.setImageResource(orderedValues[i].getIcon());
            tab.setCustomView(v);

            // Only the initial tab starts in the selected color; later changes come from the
            // listener below.
            if (i == initialPosition) {
                UiUtil.tintDrawable(tabIcon.getDrawable(), selectedColor);
                tabTitle.setTextColor(selectedColor);
            } else {
                UiUtil.tintDrawable(tabIcon.getDrawable(), unselectedColor);
                tabTitle.setTextColor(unselectedColor);
            }

            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Tints this tab and moves the pager to the same position; the null check skips the
            // move while pager is not yet assigned.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ImageView tabIcon = tabView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                TextView tabTitle = tabView.findViewById(R.id.wp_healthsumamry_tabbar_textview);

                UiUtil.tintDrawable(tabIcon.getDrawable(), selectedColor);
                tabTitle.setTextColor(selectedColor);

                int item = tab.getPosition();
                LockingViewPager pager = HealthSummaryActivity.this.pager;
                if (pager != null) {
                    pager.setCurrentItem(item);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ImageView tabIcon = tabView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                TextView tabTitle = tabView.findViewById(R.id.wp_healthsumamry_tabbar_textview);

                UiUtil.tintDrawable(tabIcon.getDrawable(), unselectedColor);
                tabTitle.setTextColor(unselectedColor);
            }
        });
    }

    /**
     * Offscreen limit 2 keeps up to two pages on each side of the current one alive, so with three
     * types every page stays loaded while switching.
     */
    private void setUpPager() {
        pagerAdapter = new HealthSummaryPagerAdapter(this, getSupportFragmentManager(), rightToLeft);
        pager = findViewById(R.id.wp_healthsummary_pager);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(2);
        // Swipes and programmatic page changes update the tab bar through this listener, which is
        // why tabLayout must already be set.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pager.setLocked(true);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            @ColorInt int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            pager.setBackgroundColor(backgroundColor);
        }

        int initialPosition = getInitialTabPosition();
        // The logical position is mirrored in right-to-left layouts; e.g. with 3 pages and
        // position 0, the pager opens at item 2.
        pager.setCurrentItem(rightToLeft ? pagerAdapter.getCount() - 1 - initialPosition : initialPosition);
    }

    /**
     * Chooses the selected type if it is enabled, otherwise the first enabled of Allergies and
     * Immunizations, and otherwise falls back to HealthIssues. Example: with Allergies disabled,
     * Immunizations enabled and HealthIssues requested, the result is 1.
     */
    private int getInitialTabPosition() {
        HealthSummaryType type =
                selectedType != null && selectedType.isEnabled() ? selectedType :
                        HealthSummaryType.Allergies.isEnabled() ? HealthSummaryType.Allergies :
                                HealthSummaryType.Immunizations.isEnabled() ? HealthSummaryType.Immunizations : HealthSummaryType.HealthIssues;

        // The position counts only the enabled tabs ahead of the chosen one
        if (type == HealthSummaryType.Allergies) {
            return 0;
        } else if (type == HealthSummaryType.Immunizations) {
            return HealthSummaryType.Allergies.isEnabled() ? 1 : 0;
        }

        int position = 0;
        if (HealthSummaryType.Allergies.isEnabled()) {
            position++;
        }
        if (HealthSummaryType.Immunizations.isEnabled()) {
            position++;
        }
        return position;
    }

    /**
     * Calls refresh on each fragment the manager holds that implements Refreshable and still has a
     * context, skipping detached ones.
     */
    private void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null &&
                        fragment instanceof Refreshable &&
                        fragment.getContext() != null) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType) {
        // Only DRILLDOWN is handled, by starting a ComponentActivity built around the fragment;
        // other navigation types do nothing.
        switch (navigationType) {
            case DRILLDOWN:
                startActivity(ComponentActivity.createIntent(this, fragment));
                break;
        }
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navType, Pair[] sharedElements) {
    }

    @Override
    public void setTitleResource(int resId) {
    }

    /**
     * Hiding uses GONE, so the bar's space is released; the call is a no-op while appBarLayout is
     * null.
     */
    @Override
    public void setToolbarVisible(boolean visible) {
        AppBarLayout appBar = appBarLayout;
        if (appBar != null) {
            if (visible) {
                appBar.setVisibility(View.VISIBLE);
            } else {
                appBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
    }

    /**
     * Acts only when an app bar exists, the requested state differs from isAppBarExpanded, and
     * isCancelable is false. It then sets isCancelable, shows the toolbar and animates the
     * expansion, so later calls do nothing while that flag stays true.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        if (appBarLayout != null && visible != isAppBarExpanded) {
            if (!isCancelable) {
                isCancelable = true;
                setToolbarVisible(true);
                appBarLayout.setExpanded(visible, true);
            }
        }
    }

    /**
     * The bottom margin equals the app bar's measured height plus its offset, which is 0 when
     * fully expanded and negative as the bar scrolls away; e.g. height 160 and offset -60 give a
     * margin of 100. requestLayout applies params that were edited in place.
     */
    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onAppBarOffsetChanged(appBarLayout, verticalOffset);
        if (containerLayout != null && appBarLayout != null) {
            ((ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams()).setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            containerLayout.requestLayout();
        }
    }

    @Override
    public void showTitle(String message) {
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException fatalError) {
        return false;
    }
}
