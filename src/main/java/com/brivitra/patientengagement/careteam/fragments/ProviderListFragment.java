/*
 * Shows a patient's care team as a grid of providers and lets the user filter and sort it.
 * Arguments set the patient context and mode, and onViewCreated then sets up the optional
 * encounter/patient switcher and calls loadProviders. That method binds to a LiveData from the
 * activity-scoped CareTeamViewModel, and every delivered list goes through applyFilterState, which
 * refreshes the adapter, the empty view, the options menu, the bottom filter pane and the error
 * banner. Filter and sort changes from checkboxes, the spinner or menu items change the shared
 * CareTeamProviderList in place and then call applyFilterState again. Tapping a provider opens a
 * bio screen or a detail dialog, and the dialog reports status changes back.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamItem;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList.SortOption;
import com.brivitra.patientengagement.careteam.models.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderListAdapter;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Acts as the LiveData observer, the view-model error callback, the switcher listener, the click
 * and spinner listener and the detail dialog's callback, so most user and data events end up in
 * applyFilterState.
 */
public class ProviderListFragment extends Fragment implements Observer, CareTeamViewModel.ErrorCallback,
        IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener,
        View.OnClickListener,
        H2GErrorBannerView.IH2GErrorBannerListener,
        AdapterView.OnItemSelectedListener,
        OutpatientProviderDetailFragment.OnProviderStatusUpdateListener,
        IRemoteOrganizationSupport {

    /**
     * Argument keys written by newInstance; onCreate reads them only when all three are present.
     */
    private final static String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ACTIVITY_TITLE";
    private final static String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_PATIENT_CONTEXT";
    private final static String KEY_IS_ENCOUNTER_SPECIFIC = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_IS_ENCOUNTER_SPECIFIC";

    /**
     * Not an encounter context means the switcher is hidden, and the list always uses patient-wide
     * providers.
     */
    private PatientContext mPatientContext;
    private RecyclerView mRecyclerView;
    private ProviderListAdapter mAdapter;
    /**
     * True shows encounter providers, false shows patient-wide providers; onContextSwitched can
     * flip it after creation.
     */
    private boolean mIsEncounterSpecific;
    /**
     * The parent fragment if it is a host, otherwise the activity context; onCreate requires one.
     */
    private IComponentHost mComponentHost;
    private View mLoadingView;
    private View mEmptyListView;
    private View mSwitcherContainer;
    /**
     * Bottom filter pane; when the layout has it, the options menu is skipped and filters are
     * shown here instead.
     */
    private View mMenuContainer;
    /**
     * Used as the title only in encounter-specific mode; patient mode uses a fixed string
     * resource.
     */
    private String mActivityTitle;
    private PETutorialUIModel mTutorialModel;
    private CheckBox mInactiveMembersCheckBox;
    private CheckBox mHiddenProvidersCheckBox;
    private MyChartTextView mFilterSpinnerLabel;
    private AppCompatSpinner mFilterSpinner;
    private H2GErrorBannerView mErrorBanner;
    /**
     * Current data source; loadProviders replaces it and moves the observer whenever the mode
     * changes.
     */
    private LiveData<CareTeamProviderList> mProviderLiveData;
    /**
     * Activity-scoped, so it is shared with other fragments of the same activity; applyFilterState
     * and the banner handlers read its outpatient results.
     */
    private CareTeamViewModel mViewModel;

    /**
     * Shows or hides inactive providers to match the given checkbox.
     */
    private void toggleInactiveMembers(CheckBox checkBox) {
        // Null until loadProviders has run, so a click before that is ignored.
        if (mProviderLiveData == null) {
            return;
        }
        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null || getContext() == null) {
            return;
        }
        // Acts only on a real change; a repeated click that leaves the state equal does nothing.
        if (providers.isShowAll() != checkBox.isChecked()) {
            // A fresh adapter is attached before the flag changes, so applyFilterState fills an
            // empty adapter with the new inactive set.
            rebuildAdapter();
            providers.setShowAll(checkBox.isChecked());

            applyFilterState(providers);
        }
    }

    //region Lifecycle Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With missing or partial arguments the fields keep their defaults: null context, patient
        // mode, null title.
        if (getArguments() != null &&
                getArguments().containsKey(KEY_PATIENT_CONTEXT) &&
                getArguments().containsKey(KEY_IS_ENCOUNTER_SPECIFIC) &&
                getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            mPatientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            mIsEncounterSpecific = getArguments().getBoolean(KEY_IS_ENCOUNTER_SPECIFIC);
            mActivityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
        // Failing here at creation is earlier than failing later on navigation or title calls that
        // need the host.
        if (findComponentHost() == null) {
            throw new IllegalStateException("ProviderListFragment requires a component host");
        }
        mComponentHost = findComponentHost();
        // Needed so onCreateOptionsMenu is called when there is no bottom pane.
        setHasOptionsMenu(true);
    }

    private IComponentHost findComponentHost() {
        // The parent fragment wins over the activity, so a nested fragment is handled by its
        // container.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }

    

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The switcher runs first because it may call onContextSwitched, which itself loads
        // providers for the corrected mode.
        setupSwitcher();
        loadProviders();
    }

    private void setupSwitcher() {
        // Hides the switcher when the context is not an encounter, the component API is missing,
        // or it returns no switcher.
        if (!(mPatientContext instanceof EncounterContext)) {
            mSwitcherContainer.setVisibility(View.GONE);
            return;
        }

        EncounterContext encounterContext = (EncounterContext) mPatientContext;
        IMyChartNowComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (api == null) {
            mSwitcherContainer.setVisibility(View.GONE);
            return;
        }

        IMyChartNowComponentAPI.IMyChartNowSwitcher switcher = api.createContextSwitcher(encounterContext, "WB_CARETEAM");
        if (switcher == null) {
            mSwitcherContainer.setVisibility(View.GONE);
            return;
        }

        // If the switcher starts in the other mode than the one this fragment was created with,
        // the fragment follows the switcher.
        if ((switcher.getSwitcherContext() == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter) != mIsEncounterSpecific) {
            onContextSwitched(switcher.getSwitcherContext());
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The switcher's own fragment is placed as a child, so it shares this fragment's
        // lifecycle.
        transaction.replace(R.id.wp_careteam_providerlist_switchercontainerview, switcher.getFragment());
        transaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        setHasOptionsMenu(true);
        // The model built in onCreateView is shown on every resume and hidden again in onPause.
        PETutorialController.showTutorial(mTutorialModel, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PETutorialController.hideTutorial(mTutorialModel);
        // Only sent while attached; asks listeners to reload the care team widget so it reflects
        // filter or status changes made here.
        Optional.ofNullable(getContext()).ifPresent(context -> sendReloadBroadcast(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.wp_careteam_providerlist_fragment, container, false);
        mLoadingView = convertView.findViewById(R.id.wp_careteam_providerlist_loadingview);
        mEmptyListView = convertView.findViewById(R.id.wp_careteam_providerlist_emptylist_textview);
        mErrorBanner = convertView.findViewById(R.id.wp_careteam_h2g_banner);
        mSwitcherContainer = convertView.findViewById(R.id.wp_careteam_providerlist_switchercontainerview);
        mMenuContainer = convertView.findViewById(R.id.wp_careteam_providerlist_menucontainerview);

        // On first creation the LiveData is still null, so this only looks up the filter views; it
        // is called again from applyFilterState once data arrives.
        bindFilterControls();

        mErrorBanner.setBannerText(getResources().getString(R.string.wp_careteam_retrieval_error_banner_text));
        // Stays hidden until applyFilterState finds outpatient results in patient mode.
        mErrorBanner.setVisibility(View.GONE);
        mErrorBanner.setListener(this);

        // Without a patient context the recycler gets no adapter, and item clicks and
        // rebuildAdapter return early.
        if (mPatientContext != null && getContext() != null) {
            mRecyclerView = convertView.findViewById(R.id.wp_careteam_providerlist_recyclerview);
            // Items are assumed not to change the RecyclerView's own size, which avoids a full
            // relayout on each data change.
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            // The layout manager is passed in, so the adapter can take span counts into account.
            mAdapter = new ProviderListAdapter(mPatientContext, this, layoutManager, getContext());
            mRecyclerView.setAdapter(mAdapter);

            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int rightMinusLeft = right - left;
                        int oldRightMinusLeft = oldRight - oldLeft;
                        // Only width changes matter, so height-only changes do not re-measure.
                        if (rightMinusLeft == oldRightMinusLeft) {
                            // if the width didn't change, do nothing
                            return;
                        }
                        // calculate how many columns we need now
                        LayoutInflater inflater = LayoutInflater.from(mRecyclerView.getContext());
                        // A spare item view is inflated and measured with no limits to get its
                        // natural width.
                        View itemView = inflater.inflate(R.layout.wp_careteam_providerlist_item, mRecyclerView, false);
                        itemView.measure(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                        int itemWidth = itemView.getMeasuredWidth();
                        // Columns are the width minus the two outer margins, divided by item width
                        // plus two (margin + half margin) gaps. With width 1080, margin 16, half
                        // margin 8 and item width 300: (1080 - 32) / (300 + 48) = 3.01, so 3
                        // columns; max keeps at least 1.
                        int cells = Math.max(1, (int) ((rightMinusLeft - 2.0 * (getResources().getDimension(R.dimen.wp_general_margin))) / ((double) itemWidth + (getResources().getDimension(R.dimen.wp_general_margin) + getResources().getDimension(R.dimen.wp_general_margin_half)) * 2.0)));
                        if (cells != gridLayoutManager.getSpanCount()) {
                            gridLayoutManager.setSpanCount(cells);
                            // A new span count changes every item's layout, so the whole data set
                            // is redrawn.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            if (mPatientContext.getOrganization() != null) {
                // Branded background is applied to both the root and the list so no default color
                // shows around the grid.
                int backgroundColor = mPatientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
                convertView.setBackgroundColor(backgroundColor);
                mRecyclerView.setBackgroundColor(backgroundColor);

                if (mMenuContainer != null) {
                    int barTintColor = mPatientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR);

                    // Builds a light tint of the bar color for the filter pane background.
                    float[] hsv = new float[3];
                    Color.colorToHSV(barTintColor, hsv);
                    // Hue and saturation both zero means a gray, so only brightness is raised, to
                    // 0.92.
                    if (hsv[0] == 0 && hsv[1] == 0) {
                    // Color is gray; so sub in brighter gray.
                        hsv[2] = .92f;
                    } else {
                        // Colored tints keep their hue but go to 10 percent saturation and full
                        // brightness, giving a pale version of the brand color.
                        hsv[1] = .10f;
                        hsv[2] = 1;
                    }

                    int colorAsHSV = Color.HSVToColor(hsv);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(colorAsHSV);
                    int menuHeight = 72;
                    mMenuContainer.setMinimumHeight(menuHeight);
                    mMenuContainer.setBackground(shape);

                    MyChartTextView sortByLabel = mMenuContainer.findViewById(R.id.wp_careteam_filter_spinner_label);
                    // The label, checkboxes and spinner all use the full bar color so they stand
                    // out on the pale pane.
                    sortByLabel.setTextColor(barTintColor);

                    ColorStateList checkboxStateList = ColorStateList.valueOf(barTintColor);
                    CheckBox showAll = mMenuContainer.findViewById(R.id.wp_careteam_inactive_members_checkbox);
                    showAll.setButtonTintList(checkboxStateList);
                    showAll.setTextColor(barTintColor);

                    CheckBox hideStandard = mMenuContainer.findViewById(R.id.wp_careteam_hidden_providers_checkbox);
                    hideStandard.setButtonTintList(checkboxStateList);
                    hideStandard.setTextColor(barTintColor);

                    AppCompatSpinner spinner = mMenuContainer.findViewById(R.id.wp_careteam_filter_spinner);
                    spinner.setBackgroundTintList(ColorStateList.valueOf(barTintColor));
                }
            }
        }
        // Rebuilt every time the view is created; onResume shows it.
        mTutorialModel = PETutorialController.createTutorialModel(getContext(), R.raw.care_team_tutorial, mPatientContext);

            return convertView;
        }
//endregion

    //region Options Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With a bottom pane present, no menu item is added, so all filter controls live in the
        // pane.
        if (mMenuContainer != null) {
            // We just map the menu options directly to our bottom pane if it exists.
            return;
        }
        MenuItem item = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        // The host may keep the menu between calls, so the filter menu is inflated only when it is
        // not there yet.
        if (item == null) {
            inflater.inflate(R.menu.wp_careteam_providerlist_filter_menu, menu);
            item = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        }
        updateOptionsMenu(item);

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(getContext(), menu, currentTheme);
        // The theme is applied before the base call, so the filter entries are colored too.
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateOptionsMenu(MenuItem menu) {
        if (menu == null) {
            // There is definitely no filter menu to set!
            return;
        }
        // Starts disabled and is enabled only if at least one entry below becomes visible.
        menu.setEnabled(false);
        if (mProviderLiveData == null) {
            return;
        }
        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null) {
            return;
        }

        boolean itemsViewed = false;
        if (mProviderLiveData != null) {
            SubMenu submenu = menu.getSubMenu();

            MenuItem showInactiveItem = submenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showinactive_item);
            // Show-inactive applies only in encounter-specific mode, hide-standard only in
            // outpatient mode.
            if (providers.isEncounterSpecificMode()) {
                showInactiveItem.setVisible(true);
                showInactiveItem.setChecked(providers.isShowAll());
                itemsViewed = true;
            } else {
                showInactiveItem.setVisible(false);
            }

            MenuItem hiddenItem = submenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showhidden_item);
            if (providers.isOutpatientMode()) {
                hiddenItem.setVisible(true);
                hiddenItem.setChecked(providers.isHideStandard());
                itemsViewed = true;
            } else {
                hiddenItem.setVisible(false);
            }



            //region -- Sort By
            ArrayList<SortOption> sortOptions = null;
            if (getContext() != null) {
                // The list of available sort options; a null context leaves it null, which hides
                // the sort entry.
                sortOptions = providers.loadProviders(getContext());
            }
            MenuItem sortMenuItem = submenu.findItem(R.id.wp_careteam_providerlist_filter_menu_sortby_item);

            // The sort header is redrawn in the subtle text color to set it apart from the
            // selectable choices below it.
            Spannable mcSubtleSpannable = new SpannableString(sortMenuItem.getTitle().toString());
            // set the span color
            mcSubtleSpannable.setSpan(
                    new ForegroundColorSpan(getContext().getResources().getColor(R.color.wp_SubtleTextColor)),
                    0,
                    mcSubtleSpannable.length(),
                    0);
            sortMenuItem.setTitle(mcSubtleSpannable);
            // remove current choices
            submenu.removeGroup(R.id.wp_careteam_providerlist_filter_menu_sortby_group);
            // rebuild choices
            if (sortOptions != null && !sortOptions.isEmpty()) {
                sortMenuItem.setVisible(true);
                itemsViewed = true;
                SortOption currentSortOption = providers.getSortOption();
                for (SortOption option : new ArrayList<>(sortOptions)) {
                    // The loop walks a copy, so this option can be removed from the list while
                    // the options that come after it still get a menu entry.
                    if (option.getId() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item
                        && !providers.hasLinkedEncounter()) {
                        // Drop the "most recently visited" option when there is no linked encounter.
                        sortOptions.remove(option);
                        continue;
                    }
                    MenuItem item = submenu.add(R.id.wp_careteam_providerlist_filter_menu_sortby_group, option.getId(), 0, option.getName());
                    // Checks the entry matching the list's current sort, so the menu shows the
                    // active sort.
                    if (option.getId() == currentSortOption.getId()) {
                        item.setChecked(true);
                    }
                }
                // Exclusive checking makes the sort choices act like radio buttons.
                submenu.setGroupCheckable(R.id.wp_careteam_providerlist_filter_menu_sortby_group, true, true);
            } else {
                sortMenuItem.setVisible(false);
            }
            //endregion
            menu.setEnabled(itemsViewed);
        }
    }

    /**
     * Syncs the bottom pane with the current list; it returns quietly while views or data are
     * missing, and applyFilterState calls it again later.
     */
    private void bindFilterControls() {
        if (mMenuContainer == null || getContext() == null) {
            return;
        }
        mFilterSpinner = mMenuContainer.findViewById(R.id.wp_careteam_filter_spinner);

        mFilterSpinnerLabel = mMenuContainer.findViewById(R.id.wp_careteam_filter_spinner_label);
        mInactiveMembersCheckBox = mMenuContainer.findViewById(R.id.wp_careteam_inactive_members_checkbox);
        mHiddenProvidersCheckBox = mMenuContainer.findViewById(R.id.wp_careteam_hidden_providers_checkbox);

        if (mFilterSpinner == null || mFilterSpinnerLabel == null || mInactiveMembersCheckBox == null || mHiddenProvidersCheckBox == null) {
            return;
        }

        if (mProviderLiveData == null) {
            return;
        }

        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null) {
            return;
        }
        boolean configuredSomething = false;

        if (providers.isEncounterSpecificMode()) {
            configuredSomething = true;
            // The listener is attached only once, however many times this method runs.
            if (!mInactiveMembersCheckBox.hasOnClickListeners()) {
                mInactiveMembersCheckBox.setOnClickListener(this);
            }

            mInactiveMembersCheckBox.setChecked(providers.isShowAll());
            mInactiveMembersCheckBox.setVisibility(View.VISIBLE);
            mInactiveMembersCheckBox.setEnabled(true);
            // Restores full opacity, undoing the dimming applied by loadProviders while loading.
            mInactiveMembersCheckBox.setAlpha(1.0f);

            // Right-to-left layouts get explicit RTL text direction on the checkbox label.
            if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                mInactiveMembersCheckBox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the pane layout does not
            // shift between modes.
            mInactiveMembersCheckBox.setVisibility(View.INVISIBLE);
        }

        if (providers.isOutpatientMode()) {
            configuredSomething = true;

            if (!mHiddenProvidersCheckBox.hasOnClickListeners()) {
                mHiddenProvidersCheckBox.setOnClickListener(this);
            }

            mHiddenProvidersCheckBox.setChecked(providers.isHideStandard());
            mHiddenProvidersCheckBox.setVisibility(View.VISIBLE);
            mHiddenProvidersCheckBox.setEnabled(true);
            mHiddenProvidersCheckBox.setAlpha(1.0f);

            if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                mHiddenProvidersCheckBox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }

        } else {
            mHiddenProvidersCheckBox.setVisibility(View.INVISIBLE);
        }

        ArrayList<SortOption> sortOptions = providers
                .loadProviders(getContext());
        if (!sortOptions.isEmpty()) {
            configuredSomething = true;
            // Spinner labels come from getSortOptionNames, while the loop below removes entries by
            // name from this adapter.
            ArrayAdapter<String> dataAdapter =
                    new ArrayAdapter<String>(getContext(), R.layout.wp_careteam_spinner_item, providers.getSortOptionNames(getContext())) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                        return v;
                    }

                };

            dataAdapter.setDropDownViewResource(R.layout.wp_careteam_spinner_dropdown_item);

            SortOption currentSortOption = providers.getSortOption();

            // At most one option is removed; the break stops the loop right after changing the
            // list, so the for-each iterator is not advanced over a modified list.
            for (SortOption option : sortOptions) {
                if (option.getId() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item
                    && !providers.hasLinkedEncounter()) {
                    dataAdapter.remove(option.getName());
                    sortOptions.remove(option);
                    break;
                }
            }

            // Adapter and listener are attached only while the spinner has no listener, which is
            // true on its first configuration.
            if (mFilterSpinner.getOnItemSelectedListener() == null) {
                mFilterSpinner.setAdapter(dataAdapter);
                mFilterSpinner.setOnItemSelectedListener(this);
            }

            // Selects the index that matches the current sort; setSelection fires onItemSelected,
            // which does nothing when the option is unchanged.
            for (int i = 0; i < sortOptions.size(); i++) {
                if (sortOptions.get(i).getId() == currentSortOption.getId()) {
                    mFilterSpinner.setSelection(i);
                }
            }


            mFilterSpinner.setVisibility(View.VISIBLE);
            mFilterSpinner.setEnabled(true);
            mFilterSpinner.setAlpha(1.0f);
            mFilterSpinnerLabel.setAlpha(1.0f);
            mMenuContainer.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.VISIBLE);
        } else {
            mFilterSpinner.setVisibility(View.GONE);
            mMenuContainer.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.GONE);
        }

        // The pane is hidden when none of the checkboxes or the spinner applies.
        if (!configuredSomething) {
            mMenuContainer.setVisibility(View.GONE);
        } else {
            mMenuContainer.setVisibility(View.VISIBLE);
        }
        setupAccessibility();
    }

    private void setupAccessibility() {
        if (mMenuContainer == null || getContext() == null || mFilterSpinner == null || mFilterSpinnerLabel == null || mInactiveMembersCheckBox == null || mHiddenProvidersCheckBox == null) {
            return;
        }

        // The checkbox reports itself as not checkable, and its spoken description is a sentence
        // that already says whether it is checked.
        ViewCompat.setAccessibilityDelegate(mInactiveMembersCheckBox, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCheckable(false);

                // Built each time node info is requested, so it reflects the current checked
                // state.
                info.setContentDescription(getContext().getResources().getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility, getContext().getResources().getString(mInactiveMembersCheckBox.isChecked() ?
                        R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));
            }
        });

        // Also set once here, so the description is present before any node info is requested.
        mInactiveMembersCheckBox.setContentDescription(getContext().getResources().getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility,
                getContext().getResources().getString(mInactiveMembersCheckBox.isChecked() ?
                        R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));

        // Reads the label followed by the spinner's current selection.
        mFilterSpinner.setContentDescription(getContext().getResources().getString(R.string.wp_care_team_sorting_sort_by_label) + " " + mFilterSpinner.getSelectedItem());
    }

    /**
     * Shows or hides hidden providers to match the given checkbox.
     */
    private void toggleHiddenProviders(CheckBox checkBox) {
        if (mProviderLiveData == null) {
            return;
        }
        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null || getContext() == null) {
            return;
        }

        // The spoken description for this checkbox is just its visible text.
        checkBox.setContentDescription(checkBox.getText());

        if (providers.isHideStandard() != checkBox.isChecked()) {
            providers.setHideStandard(checkBox.isChecked());

            // The loading view is shown and hidden around a synchronous call on the same thread;
            // applyFilterState itself also hides it at the end.
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
                applyFilterState(providers);
                mLoadingView.setVisibility(View.GONE);
            } else {
                applyFilterState(providers);
            }
        }
    }

    /**
     * Refreshes everything from one list: adapter contents, empty view, options menu, bottom pane,
     * loading view and banner. A null list clears the adapter and shows the empty view.
     */
    public void applyFilterState(CareTeamProviderList providers) {
        if (mAdapter != null) mAdapter.setProviderList(providers);
        if (mEmptyListView != null) {
            mEmptyListView.setVisibility((providers == null || !providers.hasAnyProviders()) ? View.VISIBLE : View.GONE);
        }

        if (getActivity() != null) {
            // Invalidating makes the system call onCreateOptionsMenu again, which rebuilds the
            // menu from the new list state.
            getActivity().invalidateOptionsMenu();
        }
        bindFilterControls();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        // The banner is shown only in patient mode with at least one outpatient result; in
        // encounter mode it is always hidden.
        if (mViewModel.getOutpatientResults() != null && mViewModel.getOutpatientResults().size() > 0 && !mIsEncounterSpecific) {
            mErrorBanner.setVisibility(View.VISIBLE);
        } else {
            mErrorBanner.setVisibility(View.GONE);
        }
    }
    
//endregion

    /**
     *
     * @return New instance of the ProviderListFragment
     */
    public static ProviderListFragment newInstance(PatientContext context, boolean isEncounterSpecific, String activityTitle) {
        ProviderListFragment fragment = new ProviderListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, context);
        args.putBoolean(KEY_IS_ENCOUNTER_SPECIFIC, isEncounterSpecific);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateTitle() {
        // Encounter mode uses the title passed to newInstance, and patient mode uses the fixed
        // care team title.
        String activityTitle = mIsEncounterSpecific ? mActivityTitle : getString(R.string.wp_care_team_activity_title);
        // The host is preferred; the activity title is used only when no host is set.
        if (mComponentHost != null) {
            mComponentHost.showTitle(activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(activityTitle);
        }
    }


    private void loadProviders() {
        // Needs an attached activity, a context and a patient context; otherwise the previous
        // LiveData and display stay as they are.
        if (getActivity() == null || getContext() == null || mPatientContext == null) {
            return;
        }

        if (mEmptyListView != null) {
            mEmptyListView.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        // Controls are dimmed to half opacity and the checkboxes hidden until data arrives;
        // bindFilterControls restores them.
        if (mMenuContainer != null) {
            if (mFilterSpinner != null && mFilterSpinnerLabel != null) {
                mFilterSpinner.setEnabled(false);
                mFilterSpinner.setAlpha(.5f);
                mFilterSpinnerLabel.setAlpha(.5f);
            }

            if (mInactiveMembersCheckBox != null) {
                mInactiveMembersCheckBox.setVisibility(View.INVISIBLE);
            }
            if (mHiddenProvidersCheckBox != null) {
                mHiddenProvidersCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        // Scoped to the activity, so the same view model and its cached lists survive when this
        // fragment's view is recreated.
        CareTeamViewModel mViewModel = new ViewModelProvider(getActivity()).get(CareTeamViewModel.class);
        this.mViewModel = mViewModel;
        if (mProviderLiveData != null) {
            // The old source is unsubscribed first, so after a mode switch the previous mode's
            // list no longer reaches applyFilterState.
            mProviderLiveData.removeObserver(this);
        }
        // Encounter providers need both the flag and an encounter context; in all other cases the
        // patient-wide list is used.
        if (mIsEncounterSpecific && mPatientContext instanceof EncounterContext) {
            mProviderLiveData = mViewModel.getEncounterProviders(getContext(), (EncounterContext) mPatientContext, this);
        } else {
            mProviderLiveData = mViewModel.getPatientProviders(getContext(), mPatientContext, this);
        }

        // A list the view model already holds is shown at once, without waiting for the observer
        // to become active.
        CareTeamProviderList existingValue = mProviderLiveData.getValue();
        if (existingValue != null) {
            applyFilterState(existingValue);
        }

        // Bound to the view lifecycle, so updates stop when the view is destroyed, even if the
        // fragment itself is kept.
        mProviderLiveData.observe(getViewLifecycleOwner(), this);
    }

    //region ErrorCallback
    @Override
    public void onError(WebServiceFailedException exception) {
        // On failure the empty view replaces the spinner, whoever handles the error.
        if (mEmptyListView != null) {
            mEmptyListView.setVisibility(View.VISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        // The host may take over fatal errors, for example by leaving the screen; then no toast is
        // shown.
        if (mComponentHost != null && mComponentHost.handleFatalError(exception)) {
            return;
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    @Override
    public void onChanged(@Nullable Object o) {
        // The LiveData fields hold CareTeamProviderList, so every value delivered here is one.
        applyFilterState((CareTeamProviderList) o);
    }

    /**
     * Handles clicks on the filter checkboxes and on provider items.
     */
    @Override
    public void onClick(View v) {
        // The two filter checkboxes share this listener with the provider items, so they are
        // recognized by id first.
        if (v.getId() == R.id.wp_careteam_inactive_members_checkbox) {
            toggleInactiveMembers((CheckBox) v);
            return;
        }
        if (v.getId() == R.id.wp_careteam_hidden_providers_checkbox) {
            toggleHiddenProviders((CheckBox) v);
            return;
        }

        if (mRecyclerView == null || mAdapter == null || mComponentHost == null) {
            return;
        }
        // Provider items are children of the RecyclerView; NO_POSITION is negative and is caught
        // by the bounds check.
        int position = mRecyclerView.getChildAdapterPosition(v);

        List items = mAdapter.getDisplayItems();
        if (position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        // Display items may include entries that are not providers, and those are ignored.
        if (!(item instanceof CareTeamItem)) {
            return;
        }
        CareTeamItem provider = (CareTeamItem) item;
        if (provider instanceof EncounterSpecificListableProvider && mPatientContext instanceof EncounterContext) {
            ProviderBioFragment fragment;
            EncounterSpecificListableProvider detailedEncounterProvider = (EncounterSpecificListableProvider) provider;
            // Newer encounter providers carry enough data to build bio details here; others pass
            // only id, name and featured flag.
            if (detailedEncounterProvider instanceof EncounterSpecificListableProvider2018) {
                EncounterSpecificProviderBioDetails bioDetails =
                        new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018) detailedEncounterProvider);
                fragment = ProviderBioFragment.newInstance((EncounterContext) mPatientContext, bioDetails, detailedEncounterProvider.isFeatured());
            } else {
                fragment = ProviderBioFragment.newInstanceForProviderId((EncounterContext) mPatientContext, detailedEncounterProvider.getProviderID(), detailedEncounterProvider.getName(), detailedEncounterProvider.isFeatured());
            }
            mComponentHost.navigateTo(fragment, NavigationType.DRILLDOWN);
        } else if (provider instanceof OutpatientProvider && mPatientContext != null && getFragmentManager() != null) {
            OutpatientProvider outpatientProvider = (OutpatientProvider) provider;
            boolean enableRequestBtn = false;

            if (mProviderLiveData != null && mProviderLiveData.getValue() != null) {
                // The request button in the detail dialog is enabled only when the list is in
                // outpatient mode.
                enableRequestBtn = mProviderLiveData.getValue().isOutpatientMode();
            }

            OutpatientProviderDetailFragment providerFragment = OutpatientProviderDetailFragment.newInstance(mPatientContext, outpatientProvider, enableRequestBtn, mComponentHost);
            // Setting this fragment as the target lets the dialog report status changes through
            // OnProviderStatusUpdateListener.
            providerFragment.setTargetFragment(this, 0);
            providerFragment.show(getFragmentManager(), "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment#providerDetailFragment");
        }
    }

    @Override
    public void onBannerDismissed() {
        mErrorBanner.setVisibility(View.GONE);
    }

    @Override
    public void onViewOrganizationsClicked() {
        IH2GOrgPopupComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        // The popup lists the outpatient results kept by the view model, the same ones that made
        // the banner visible.
        DialogFragment errorPopup = api.createOrgPopup(mViewModel.getOutpatientResults(), getString(R.string.wp_careteam_retrieval_error_popup_title));
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            errorPopup.show(fragmentManager, "h2g_popup");
        }
    }

    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    @Override
    public void onContextSwitched(IMyChartNowComponentAPI.MyChartNowSwitcherContext newContext) {
        // Only the Encounter switcher context counts as encounter-specific; any other value means
        // patient-wide.
        boolean isEncounterSpecific = newContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
        // Adapter, title and data are rebuilt only on a real mode change; a repeated notice for
        // the same mode only updates the banner.
        if (isEncounterSpecific != mIsEncounterSpecific) {
            mIsEncounterSpecific = isEncounterSpecific;
            rebuildAdapter();
            updateTitle();
            loadProviders();
        }
        // In patient mode with no outpatient results, the banner keeps whatever visibility it
        // already had.
        if (mIsEncounterSpecific) {
            mErrorBanner.setVisibility(View.GONE);
        } else if(mViewModel.getOutpatientResults() != null && mViewModel.getOutpatientResults().size() > 0) {
            mErrorBanner.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A new adapter on the same layout manager drops the old adapter's items; callers must supply
     * a list again through applyFilterState.
     */
    private void rebuildAdapter() {
        if (mPatientContext == null || mRecyclerView == null || getContext() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        mAdapter = new ProviderListAdapter(mPatientContext, this, layoutManager, getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    //region Options Menu
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner may fire before data exists; such events are ignored.
        if (mProviderLiveData == null || getContext() == null) {
            return;
        }
        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null) {
            return;
        }
        // Position is taken as an index into the freshly loaded sort options; out-of-range
        // positions are ignored.
        ArrayList<SortOption> items = providers.loadProviders(getContext());
        if (position >= items.size()) {
            return;
        }
        final SortOption option = items.get(position);
        // The id check skips the refresh that setSelection would otherwise cause inside
        // bindFilterControls.
        if (providers.getSortOption().getId() != option.getId()) {
            providers.setSortOption(option);
            applyFilterState(providers);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true while there is no data, so the item is still treated as handled.
        if (mProviderLiveData == null) {
            return true;
        }
        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null || getContext() == null) {
            return true;
        }

        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showinactive_item) {
            // Checkable menu items do not change state on their own, so the check is flipped here
            // before it is compared.
            item.setChecked(!item.isChecked());
            if (providers.isShowAll() != item.isChecked()) {
                providers.setShowAll(item.isChecked());
                if (getView() != null) {
                    // The new state is announced, because a menu toggle gives no other spoken
                    // feedback.
                    getView().announceForAccessibility(getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility, getString(item.isChecked() ?
                            R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));
                }
                // As with the checkbox path, inactive toggling replaces the adapter before
                // applyFilterState, while hidden toggling below does not.
                rebuildAdapter();
                applyFilterState(providers);
            }
            return true;
        }

        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showhidden_item) {
            item.setChecked(!item.isChecked());
            if (providers.isHideStandard() != item.isChecked()) {
                providers.setHideStandard(item.isChecked());
                if (getView() != null) {
                    getView().announceForAccessibility(getString(R.string.wp_care_team_sorting_filter_hidden_changed_accessibility, getString(item.isChecked() ?
                    R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));
                }
                applyFilterState(providers);
            }
            return true;
        }

        ArrayList<SortOption> options = providers.loadProviders(getContext());
        // Any other item is matched against the sort option ids; an unmatched item goes to the
        // base class.
        for (SortOption option : options) {
            if (item.getItemId() == option.getId()) {
                item.setChecked(true);
                // Reapplies and announces only when the chosen sort differs from the current one.
                if (providers.getSortOption().getId() != option.getId()) {
                    providers.setSortOption(option);
                    if (getView() != null) {
                        getView().announceForAccessibility(getString(R.string.wp_care_team_sorting_sort_by_change_confirmation_accessibility, option.getName()));
                    }
                    applyFilterState(providers);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
//endregion

    @Override
    public void onProviderStatusUpdated() {
        if (mProviderLiveData == null) {
            return;
        }

        CareTeamProviderList providers = mProviderLiveData.getValue();
        if (providers == null) {
            return;
        }

        // The displayed list is rebuilt from the changed provider data before it is shown again.
        providers.rebuildDisplayedList();
        applyFilterState(providers);
        // Toasts use the context directly here, while the failure path checks for an attached
        // context first.
        Toast.makeText(getContext(), R.string.wp_care_team_success_update_provider_status, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderStatusUpdateFailed() {
        if (getContext() != null) {
            ToastUtil.makeText(getContext(), R.string.wp_care_team_error_update_provider_status, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static and stateless; called from onPause with the fragment's context to trigger a widget
     * reload broadcast.
     */
    private static void sendReloadBroadcast(Context context) {
        BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET");
    }
}
