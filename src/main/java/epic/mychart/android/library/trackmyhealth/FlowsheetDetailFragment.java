/*
 * Shows one flowsheet as a scrolling list of row cells, each with its latest reading, units,
 * abnormal markers and a graph for the selected day, week, month or year range. populateRows first
 * builds placeholder cells and stores them with their row objects in two maps that share the same
 * keys. If EpisodeCache has no readings for the episode, fetchReadingsPage pages them in from the
 * web service and caches them. showContent then calls markReadingsLoaded, whose refreshRows(null)
 * fills every row from the cache and rebinds the cells for the saved range. Range changes, results
 * from add readings or row details, and HealthLinks results all go back through refreshRows or a
 * reload.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlowsheetDetailFragment extends BaseFragment implements GraphView.GraphListener {

    /**
     * Argument key for the Parcelable flowsheet that newInstance stores and onCreate reads back.
     */
    private static final String EXTRA_FLOWSHEET =
            "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_FLOWSHEET";

    /**
     * Suffix of the "don't show again" preference; getNotShowAgainKey puts the account prefix in
     * front, so each account keeps its own choice.
     */
    private static final String KEY_NOT_SHOW_AGAIN =
            "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_NOT_SHOW_AGAIN";

    /**
     * Request code for both the row details and the add readings activities; a RESULT_OK for it
     * rebinds every row from the cache.
     */
    private static final int FLOWSHEET_REQUEST_CODE = 12345;
    private static final int HEALTH_LINKS_REQUEST_CODE = 1;
    /**
     * hasExceededLoadAttempts post-increments loadAttempts, so checks 0 through 4 pass and the
     * sixth check stops paging. At most five pages are requested per loadReadings call.
     */
    private static final int MAX_AUTOLOAD_ATTEMPTS = 5;
    /**
     * reloadReadings looks up the combined systolic/diastolic row by this id, so it must equal the
     * key under which populateRows stored that row.
     */
    private static final String BLOOD_PRESSURE_ROW_TYPE_ID = "52885287";
    /**
     * reloadReadings and the insulin range update look up the combined insulin row by this key.
     */
    private static final String INSULIN_DELIVERY_ROW_TYPE_ID = "insulin";

    private Flowsheet flowsheet;
    /**
     * One entry per displayed cell, keyed by row key; merged blood pressure and insulin rows
     * replace their component rows here. reloadReadings refills the readings in place.
     */
    private final Map<String, FlowsheetRowWithReadings> readingRows = new HashMap<>();
    /**
     * Cell views under the same keys as readingRows; onRowUpdated and refreshRows find a row's
     * cell through this map.
     */
    private final Map<String, View> rowCellViews = new HashMap<>();
    private NestedScrollView scrollView;
    private LinearLayout detailContainer;
    private DayWeekMonthYearFragment dayWeekMonthYearFragment;
    private View loadingDialog;
    private CoreButton addReadingsButton;
    private CoreButton manageConnectionsButton;
    private View detailRoot;
    // Boolean flag to indicate if readings are loaded for detail view
    private final AtomicBoolean readingsLoaded = new AtomicBoolean(false);
    /**
     * Counts page-fetch checks since the last loadReadings call; it is reset there and read only
     * through hasExceededLoadAttempts.
     */
    private int loadAttempts = 0;
    /**
     * Holds the right-to-left result from onCreate and is passed to every range position helper.
     */
    private boolean localeType;
    // Default locale saved when the fragment was created
    private Locale locale;
    /**
     * Created only when arguments are present; used only to choose the manage connections button
     * text.
     */
    private GoogleFitSyncScheduler healthLinksHelper;
    /**
     * When true, the next refreshRows with a range opens HealthLinks; launchHealthLinks clears it
     * so this happens once.
     */
    private boolean fromJobSchedulerDisconnect;

    /**
     * The source workflow extra is written only when the flag is true; onCreate turns it back into
     * fromJobSchedulerDisconnect.
     */
    public static FlowsheetDetailFragment newInstance(Flowsheet flowsheet, boolean fromJobSchedulerDisconnect) {
        FlowsheetDetailFragment fragment = new FlowsheetDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        if (fromJobSchedulerDisconnect) {
            args.putString("extras_health_links_source_workflow", HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT.getValue());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            flowsheet = args.getParcelable(EXTRA_FLOWSHEET);

            String sourceWorkflow = args.getString("extras_health_links_source_workflow");
            // True only when the stored workflow value maps back to JOB_SCHEDULER_DISCONNECT, so a
            // missing extra yields false unless getEnum maps it there.
            fromJobSchedulerDisconnect = HealthLinksActivity.SourceWorkflow.getEnum(sourceWorkflow) == HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT;

            healthLinksHelper = new GoogleFitSyncScheduler(requireContext());
        }

        // Saved before any change so restoreLocale can put back the default that launchAddReadings
        // replaces for the date picker.
        locale = Locale.getDefault();
        localeType = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);

        detailRoot = view.findViewById(R.id.wp_flowsheet_detail_root);
        scrollView = view.findViewById(R.id.wp_flowsheet_detail_scroll_view);
        detailContainer = view.findViewById(R.id.wp_flowsheet_detail_view);
        loadingDialog = view.findViewById(R.id.wp_loading_dialog);

        addReadingsButton = view.findViewById(R.id.wp_add_readings);
        // The click handler is attached only for flowsheets that accept readings. showButtons
        // makes the button visible under the same condition once content is shown.
        if (flowsheet.canAddReadings()) {
            addReadingsButton.setOnClickListener(this::onAddReadingsClicked);
            addReadingsButton.setScrollView(scrollView);
        }
        addReadingsButton.setContentDescription(getString(R.string.wp_trackmyhealth_acc_add_readings_btn, flowsheet.getName()));

        manageConnectionsButton = view.findViewById(R.id.wp_manage_connections);
        // The button is wired and labelled only when linking is allowed; its text depends on
        // whether the account is already linked.
        if (isExternalAccountConnected()) {
            manageConnectionsButton.setOnClickListener(this::onManageConnectionsClicked);
            manageConnectionsButton.setScrollView(scrollView);
            manageConnectionsButton.setText(TrackMyHealthUtils.getHealthLinksButtonText(getContext(), healthLinksHelper.isAccountLinked()));
        }

        // The range selector must exist before readings load, because later binding reads the
        // range position it saves.
        setupDayWeekMonthYearFragment();

        //Apply theming
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null) {
            view.setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    /**
     * For daily-total rows, sums readings from index 0 while each falls on the same day as the one
     * before. Example: 9:00 with 2.0, 8:00 with 3.0, then the previous day with 4.0 gives 5.0. An
     * empty list gives 0.0. Other rows format the reading at index 0, which the binding code
     * treats as the latest.
     */
    private String getReadingSummary(FlowsheetRowWithReadings row) {
        if (row.sumsDailyTotals()) {
            double dailyTotal = 0.0;
            Date prevDate = null;
            Date currDate;
            List<FlowsheetReading> readings = row.getReadings();

            // Sum the readings until one falls on a different day
            for (FlowsheetReading reading : readings) {
                currDate = reading.getTakenTime();
                if (prevDate != null && !DateUtil.isSameDay(prevDate, currDate)) {
                    break;
                }
                dailyTotal += reading.getNumericValue();
                prevDate = currDate;
            }

            return NumberFormatUtil.formatValue(dailyTotal, row.getDecimalPlaces());
        } else {
            return ((FlowsheetReading) row.getReadings().get(0)).formatValue(true, row.getDecimalPlaces());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Placeholder cells go in first so that binding after the load has a view for each row
        // key.
        populateRows();
        // With no cached readings, fetches the full history from the earliest date up to the end
        // of today; otherwise the cache is shown at once.
        if (EpisodeCache.getReadings(flowsheet.getEpisodeId()) == null) {
            loadReadings(DateUtil.getEarliestDate(), DateUtil.getEndOfDay(new Date()));
        } else {
            showContent();
        }
    }

    public void onDateChanged(Date date) {
        // Opens add readings for the chosen date, using the same flowsheet this fragment shows.
        TrackMyHealthUtils.startAddReadingsActivity(this, flowsheet, date);
    }

    /**
     * The position is saved even before readings load. Binding is skipped until then, and
     * showContent binds later using the saved position.
     */
    public void onDayWeekMonthYearChanged(DayWeekMonthYear dwmy) {
        // Remember the selected position
        TrackMyHealthUtils.saveRangePosition(dwmy.getPosition(localeType));
        if (!readingsLoaded.get()) {
            return;
        }
        refreshRows(dwmy);
    }

    @Override
    public void onRowUpdated(final boolean hasAbnormalReadings, String rowId) {
        View cell = rowCellViews.get(rowId);
        FlowsheetRowWithReadings row = readingRows.get(rowId);
        if (cell != null && row != null) {
            TextView name = cell.findViewById(R.id.wp_flowsheet_detail_last_reading);
            View slash = cell.findViewById(R.id.wp_flowsheet_detail_last_slash);
            TextView reading2 = cell.findViewById(R.id.wp_flowsheet_detail_last_reading2);
            TextView unit = cell.findViewById(R.id.wp_flowsheet_detail_unit);
            GraphView graph = cell.findViewById(R.id.wp_flowsheet_graph);
            View abnormal = cell.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
            bindReadingViews(row, abnormal, name, slash, reading2, unit, graph);
            setRowContentDescription(cell, row, hasAbnormalReadings);
        }
    }

    /**
     * Undoes what launchAddReadings changed for the date picker: the tablet portrait lock and the
     * default locale.
     */
    public void restoreLocale() {
        if (DeviceUtil.isTablet(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        Locale.setDefault(locale);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from row details or add readings
        if (requestCode == FLOWSHEET_REQUEST_CODE) {
            // Resets the range selector to the saved position, then rebinds every row from
            // whatever EpisodeCache now holds. No network fetch happens here.
            if (resultCode == Activity.RESULT_OK) {
                if (dayWeekMonthYearFragment != null && dayWeekMonthYearFragment.isAdded()) {
                    int position = TrackMyHealthUtils.getMonthRangePosition(localeType);
                    dayWeekMonthYearFragment.setPosition(position);
                }

                markReadingsLoaded();
            }
        } else if (requestCode == HEALTH_LINKS_REQUEST_CODE) {
            final ExternalAccountInfo externalAccountInfo = ExternalAccountInfo.getCurrentInstance();
            // Without current account info there is no link state to update, so the result is
            // ignored.
            if (externalAccountInfo == null) {
                return;
            }

            // Load readings
            if (resultCode == Activity.RESULT_OK) {
                boolean wasValueChanged = data.getBooleanExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false);

                // Update linked devices
                ArrayList otherLinkedDevices = data.getParcelableArrayListExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_OTHER_CONNECTIONS");
                if (otherLinkedDevices != null) {
                    externalAccountInfo.setLinkedDevices(otherLinkedDevices);
                }

                // Update connection and sync status
                int connectionStatus = data.getIntExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);
                if (connectionStatus != 0) {
                    externalAccountInfo.getLinkInformation().setLinkEnabled(connectionStatus > 0);
                    externalAccountInfo.getLinkInformation().setLinkAllowed(connectionStatus > 0);
                }

                // Hidden while the text is refreshed. It is shown again right away only when no
                // reload follows; otherwise showButtons re-shows it after the reload.
                manageConnectionsButton.setVisibility(View.GONE);
                manageConnectionsButton.setText(TrackMyHealthUtils.getHealthLinksButtonText(getContext(), healthLinksHelper.isAccountLinked()));

                if (!wasValueChanged) {
                    manageConnectionsButton.setVisibility(View.VISIBLE);
                }

                // Hides the content and shows the loading view, then refetches the full history;
                // showContent reverses these visibility changes when paging ends.
                if (wasValueChanged) {
                    detailRoot.setVisibility(View.INVISIBLE);
                    addReadingsButton.setVisibility(View.GONE);
                    loadingDialog.setVisibility(View.VISIBLE);
                    loadReadings(DateUtil.getEarliestDate(), DateUtil.getEndOfDay(new Date()));
                }
            }
        }
    }

    private void setupDayWeekMonthYearFragment() {
        // Reuses a child fragment already placed in the container, as after recreation; otherwise
        // creates one starting at the saved range position.
        dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout);
        if (dayWeekMonthYearFragment == null) {
            dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(TrackMyHealthUtils.getMonthRangePosition(localeType), localeType));
        }
        // Adding only when not already added avoids a second instance in the same container.
        if (!dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.wp_day_week_month_year_layout, dayWeekMonthYearFragment).commit();
        }
    }

    /**
     * @return whether external account linking is allowed for the current account
     */
    private boolean isExternalAccountConnected() {
        // Requires both a current instance and its linking flag.
        return ExternalAccountInfo.getCurrentInstance() != null && ExternalAccountInfo.getCurrentInstance().isAllowExternalLinking();
    }

    /**
     * Builds the rows without readings in the content container view for placeholding
     */
    private void populateRows() {
        // Builds one cell per displayable row, in group order, with no readings yet. Systolic and
        // diastolic rows are merged into one cell, and so are insulin delivered and ordered rows.
        // A merged cell is created only once both halves have been seen in the same group, because
        // the pair variables reset per group; a lone half gets no cell.
        List<FlowsheetRow> innerRows;
        List<FlowsheetRowGroup> groups;
        List<String> groupIds;
        TextView groupHeader;
        String groupName;

        // Rows go into the episode cache only when its row list is empty, so building the view
        // again does not add duplicates.
        boolean shouldAddEachRowToEpisodeCache = EpisodeCache.getRowsForEpisode(flowsheet.getEpisodeId()).isEmpty();
        Map<String, FlowsheetRow> rowMap = new HashMap<>();
        FlowsheetRowWithReadings flowsheetRowWithReadings;
        View rowView;
        LayoutInflater inflater = getActivity().getLayoutInflater();

        innerRows = flowsheet.getRows();
        for (final FlowsheetRow row : innerRows) {
            rowMap.put(row.getId(), row);
        }

        // Populate rows in their corresponding groups
        groups = flowsheet.getRowGroups();
        // Only the cell map is reset here.
        rowCellViews.clear();
        for (FlowsheetRowGroup group : groups) {
            if (flowsheet.hasGroupHeaders()) {
                groupName = group.isPlaceholder() ? getString(R.string.wp_flowsheet_naked_group) : group.getName();
                // Add group header to container
                groupHeader = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, detailContainer, false);
                groupHeader.setText(groupName);
                IPETheme currentTheme = ContextProvider.getCurrentTheme();
                if (currentTheme != null) {
                    groupHeader.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }

                detailContainer.addView(groupHeader);

                if (shouldAddEachRowToEpisodeCache) {
                    // Each header is also recorded in the episode cache as a dummy row carrying
                    // the group name, so the cached list keeps the group order.
                    EpisodeCache.addRow(flowsheet.getEpisodeId(), new DummyRowWithReadings(groupName));
                }
            }

            FlowsheetRowWithReadings systolicRow = null;
            FlowsheetRowWithReadings diastolicRow = null;
            FlowsheetRowWithReadings insulinDeliveredRow = null;
            FlowsheetRowWithReadings insulinOrderedRow = null;

            // Add a cell for each row of the group
            groupIds = group.getRowIds();
            for (String rowId : groupIds) {
                flowsheetRowWithReadings = new FlowsheetRowWithReadings(rowMap.get(rowId));

                // Each half is remembered until its partner arrives; `continue` skips the normal
                // single-row cell for both halves.
                if (flowsheet.hasBloodPressure() && (flowsheetRowWithReadings.isSystolic() || flowsheetRowWithReadings.isDiastolic())) {
                    if (flowsheetRowWithReadings.isSystolic()) {
                        systolicRow = flowsheetRowWithReadings;
                    } else {
                        diastolicRow = flowsheetRowWithReadings;
                    }

                    if (systolicRow != null && diastolicRow != null) {
                        // The merged row is created with BLOOD_PRESSURE_ROW_TYPE_ID, which
                        // reloadReadings uses to find it.
                        FlowsheetRowWithReadings bloodPressureRow = new FlowsheetTwoRowsWithReadings(systolicRow, diastolicRow, BLOOD_PRESSURE_ROW_TYPE_ID, getString(R.string.wp_flowsheet_blood_pressure));
                        readingRows.put(bloodPressureRow.getKey(), bloodPressureRow);
                        rowView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, detailContainer, false);
                        rowCellViews.put(bloodPressureRow.getKey(), rowView);
                        detailContainer.addView(rowView);

                        if (shouldAddEachRowToEpisodeCache) {
                            EpisodeCache.addRow(flowsheet.getEpisodeId(), bloodPressureRow);
                        }
                    }

                    continue;
                }

                // Same pairing as blood pressure, for insulin delivered and ordered rows.
                if (flowsheet.hasInsulin() && (flowsheetRowWithReadings.isInsulinDelivered() || flowsheetRowWithReadings.isInsulinOrdered())) {
                    if (flowsheetRowWithReadings.isInsulinDelivered()) {
                        insulinDeliveredRow = flowsheetRowWithReadings;
                    } else {
                        insulinOrderedRow = flowsheetRowWithReadings;
                    }

                    if (insulinDeliveredRow != null && insulinOrderedRow != null) {
                        FlowsheetRowWithReadings insulinRow = new FlowsheetInsulinRowWithReadings(insulinDeliveredRow, insulinOrderedRow, getString(R.string.wp_trackmyhealth_insulin_delivery), getString(R.string.wp_trackmyhealth_units));
                        readingRows.put(insulinRow.getKey(), insulinRow);
                        rowView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, detailContainer, false);
                        rowCellViews.put(insulinRow.getKey(), rowView);
                        detailContainer.addView(rowView);

                        if (shouldAddEachRowToEpisodeCache) {
                            EpisodeCache.addRow(flowsheet.getEpisodeId(), insulinRow);
                        }
                    }

                    continue;
                }

                readingRows.put(flowsheetRowWithReadings.getKey(), flowsheetRowWithReadings);
                rowView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, detailContainer, false);
                rowCellViews.put(flowsheetRowWithReadings.getKey(), rowView);
                detailContainer.addView(rowView);

                if (shouldAddEachRowToEpisodeCache) {
                    EpisodeCache.addRow(flowsheet.getEpisodeId(), flowsheetRowWithReadings);
                }
            }
        }

        // Extra space is reserved only when at least one bottom button can appear.
        if (flowsheet.canAddReadings() || isExternalAccountConnected()) {
            addBottomSpacer();
        }
    }

    /**
     * Reloads the readings for the given range and binds every row cell with its readings and graph.
     * A null range reloads everything and then binds using the selected range.
     */
    private void refreshRows(DayWeekMonthYear dwmy) {

        // Refill all managed rows with the cached readings
        reloadReadings(dwmy);

        // A null range first reloads every cached reading, which refreshes the last-reading dates
        // and the full copy in the details map. It then recurses with the saved range, which
        // reloads only readings inside it and binds. After this, readingRows hold in-range
        // readings while the details map holds all of them.
        if (dwmy == null) {
            refreshRows(DayWeekMonthYear.get(TrackMyHealthUtils.getMonthRangePosition(localeType), localeType));
        } else {
            // Update detail rows' reading/graph info. View already posted in content area.
            for (String key : readingRows.keySet()) {
                // Every key in readingRows also has a cell, because populateRows puts both maps
                // together.
                bindRow(rowCellViews.get(key), readingRows.get(key));
            }

            // The pending HealthLinks launch waits until rows are bound.
            if (fromJobSchedulerDisconnect) {
                launchHealthLinks(HealthLinksActivity.SourceWorkflow.JOB_SCHEDULER_DISCONNECT);
            }
        }
    }

    private void launchHealthLinks(HealthLinksActivity.SourceWorkflow sourceWorkflow) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourceWorkflow", sourceWorkflow.getValue());
        // Builds a HealthLinks deep link carrying the source workflow as its one parameter.
        Intent intent = DeepLinkManager.createIntentForUrl(DeepLinkManager.getDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params), getContext());
        // Cleared before starting, so later refreshes do not launch HealthLinks again.
        fromJobSchedulerDisconnect = false;
        startActivityForResult(intent, HEALTH_LINKS_REQUEST_CODE);
    }

    private void reloadReadings(DayWeekMonthYear dwmy) {
        // Clear readings of existing row listeners
        for (FlowsheetRowWithReadings row : readingRows.values()) {
            // Every row is emptied first, including the second list of two-row entries, so
            // readings from a previous range never stay behind.
            row.clearReadings();
            if (row instanceof FlowsheetTwoRowsWithReadings) {
                FlowsheetTwoRowsWithReadings rows = (FlowsheetTwoRowsWithReadings) row;
                rows.clearSecondReadings();
            }
        }

        Map<String, Date> rowToLastReadingDateMap = EpisodeCache.getMapForEpisode(flowsheet.getEpisodeId());
        if (dwmy == null) {
            // The last-reading dates are rebuilt only on the full (null) pass; ranged passes keep
            // entries from the last full pass.
            rowToLastReadingDateMap.clear();
        }

        boolean lookingForBloodPressureReadings = flowsheet.hasBloodPressure();
        boolean lookingForInsulinReadings = flowsheet.hasInsulin();
        FlowsheetReading currentReading;

        List<FlowsheetReading> readings = EpisodeCache.getReadings(flowsheet.getEpisodeId());
        if (readings == null) {
            return;
        }
        // Walks the cached list from its end and stops at the first reading taken before the range
        // start. This relies on the cache running oldest to newest, which the prepending in
        // fetchReadingsPage produces when each page is ascending.
        for (int i = readings.size() - 1; i >= 0; i--) {
            currentReading = readings.get(i);
            if (dwmy == null || !currentReading.getTakenTime().before(dwmy.getStartDate())) {
                // Routing: systolic goes to the first list of the blood pressure row, diastolic to
                // its second list, and both insulin kinds go to the insulin row. Everything else
                // goes to the row named by the reading's row id.
                if (lookingForBloodPressureReadings && currentReading.isSystolic()) {
                    readingRows.get(BLOOD_PRESSURE_ROW_TYPE_ID).addReading(currentReading);
                } else if (lookingForBloodPressureReadings && currentReading.isDiastolic()) {
                    ((FlowsheetTwoRowsWithReadings) readingRows.get(BLOOD_PRESSURE_ROW_TYPE_ID)).addSecondReading(currentReading);
                } else if (lookingForInsulinReadings && (currentReading.isInsulinDelivered() || currentReading.isInsulinOrdered())) {
                    readingRows.get(INSULIN_DELIVERY_ROW_TYPE_ID).addReading(currentReading);
                } else {
                    readingRows.get(currentReading.getRowId()).addReading(currentReading);
                }

                // Only the first reading seen per row id is recorded, which is the newest given
                // the walk order. For example, readings at 10:00 and 08:00 for one row record
                // 10:00.
                if (!rowToLastReadingDateMap.containsKey(currentReading.getRowId())) {
                    rowToLastReadingDateMap.put(currentReading.getRowId(), currentReading.getTakenTime());
                }
            } else {
                break;
            }
        }

        // With no range selected, save a copy of the rows into the episode cache
        if (dwmy == null) {
            // On the full pass, the details map is replaced with copy() of every row, under the
            // same keys; hasReadings reads it to tell "no readings at all" from "none in range".
            HashMap<String, FlowsheetRowWithReadings> rowMap = EpisodeCache.getDetailsMap(flowsheet.getEpisodeId());
            copyRowValues(readingRows, rowMap);
        }

        if (flowsheet.hasInsulin()) {
            FlowsheetInsulinRowWithReadings insulinRow = (FlowsheetInsulinRowWithReadings) readingRows.get(INSULIN_DELIVERY_ROW_TYPE_ID);
            // A null range passes through here too, so the insulin row also updates for the full
            // span.
            insulinRow.updateForRange(dwmy);
        }
    }

    /**
     * Puts a copy of each row of #from into #to
     */
    private static void copyRowValues(Map<String, FlowsheetRowWithReadings> from, Map<String, FlowsheetRowWithReadings> to) {
        FlowsheetRowWithReadings value;

        // The destination is cleared first, so keys no longer in the source do not survive.
        to.clear();
        for (Map.Entry<String, FlowsheetRowWithReadings> entry : from.entrySet()) {
            value = entry.getValue();
            to.put(entry.getKey(), value.copy());
        }
    }

    /**
     * Shows the last reading, the units and the abnormal marker of a row cell
     */
    private void bindReadingViews(FlowsheetRowWithReadings row, View abnormal, TextView last, View slash, TextView last2, TextView unitView, GraphView graph) {
        // Display last two values for blood pressure with a slash separator
        boolean hasAbnormal = false;
        String dummyReadingVal = getString(R.string.wp_flowsheet_dummy_reading);
        FlowsheetReading lastRowReading;
        // An empty list is replaced by a dummy reading showing the placeholder string, so the code
        // below can always read a value and abnormal flag.
        if (row.getReadingCount() == 0) {
            lastRowReading = new DummyReading(dummyReadingVal);
        } else {
            lastRowReading = (FlowsheetReading) row.getReadings().get(0);
        }
        hasAbnormal = lastRowReading.isAbnormal();

        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetReading lastRow2Reading;
            FlowsheetTwoRowsWithReadings rowTwoRows = (FlowsheetTwoRowsWithReadings) row;
            if (rowTwoRows.getSecondReadingCount() == 0) {
                lastRow2Reading = new DummyReading(dummyReadingVal);
            } else {
                lastRow2Reading = (FlowsheetReading) rowTwoRows.getSecondReadings().get(0);
            }
            hasAbnormal = hasAbnormal || lastRow2Reading.isAbnormal();

            // A dummy's time is -1, so any real reading counts as newer than it.
            long lastRowReadingTime = lastRowReading instanceof DummyReading ? -1 : lastRowReading.getTakenTime().getTime();
            long lastRow2ReadingTime = lastRow2Reading instanceof DummyReading ? -1 : lastRow2Reading.getTakenTime().getTime();

            // Each side shows its value only when it is at least as recent as the other side; the
            // staler side shows the placeholder in black. Example: systolic at 10:00 and diastolic
            // at 09:00 shows only the systolic value. Equal times, including two dummies, show
            // both.
            if (lastRowReadingTime >= lastRow2ReadingTime) {
                last.setText(lastRowReading.formatValue(true, row.getDecimalPlaces()));
                last.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), lastRowReading.isAbnormal()));
            } else {
                last.setText(R.string.wp_flowsheet_dummy_reading);
                last.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
            }
            if (lastRowReadingTime <= lastRow2ReadingTime) {
                last2.setText(lastRow2Reading.formatValue(true, rowTwoRows.getSecondDecimalPlaces()));
                last2.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), lastRow2Reading.isAbnormal()));
            } else {
                last2.setText(R.string.wp_flowsheet_dummy_reading);
                last2.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
            }

            last.setVisibility(View.VISIBLE);
            slash.setVisibility(View.VISIBLE);
            last2.setVisibility(View.VISIBLE);
        } else {
            // Single rows show the summary unless the graph shows trends or the row is the insulin
            // row. In those cases the value is hidden and the abnormal marker is suppressed.
            if (!graph.isShowingTrends() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                last.setText(getReadingSummary(row));
                last.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), lastRowReading.isAbnormal()));
                last.setVisibility(View.VISIBLE);
            } else {
                last.setVisibility(View.GONE);
                hasAbnormal = false;
            }
            slash.setVisibility(View.GONE);
            last2.setVisibility(View.GONE);
        }

        // The title serves as the unit label; two-row entries fall back to the second row's units
        // when it is empty.
        String units = row.getTitle();
        if (TextHelper.isEmpty(units) && row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings rowTwoRows = (FlowsheetTwoRowsWithReadings) row;
            units = rowTwoRows.getSecondUnits();
        }

        if (!TextHelper.isEmpty(units)) {
            unitView.setText(units);
            unitView.setVisibility(View.VISIBLE);
        } else {
            unitView.setVisibility(View.GONE);
        }

        if (hasAbnormal) {
            abnormal.setVisibility(View.VISIBLE);
        } else {
            abnormal.setVisibility(View.GONE);
        }
    }

    /**
     * Displays an Alert prompt with the glucose help string when the help icon, reading or units are clicked.
     * Only glucose rows outside the day view get this handler.
     */
    private void setGlucoseHelp(final FlowsheetRowWithReadings row, ImageView helpClickView, final View graph, TextView unit) {
        // Only rows of type 32012 get the handler, and only while the saved range is not DAY. The
        // same listener goes on the help icon, the reading area and the units.
        View.OnClickListener helpHandler = row.getType() == 32012 &&
                DayWeekMonthYear.get(TrackMyHealthUtils.getMonthRangePosition(localeType), localeType) != DayWeekMonthYear.DAY
                ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String glucoseHelp = getString(R.string.wp_trackmyhealth_glucose_graph_help_text);
                DialogHelper.showMessageDialog(getContext(), row.getLabel(), glucoseHelp);
            }
        } : null;

        if (helpHandler != null) {
            helpClickView.setVisibility(View.VISIBLE);
            helpClickView.setOnClickListener(helpHandler);
            graph.setOnClickListener(helpHandler);
            unit.setOnClickListener(helpHandler);
        } else {
            helpClickView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the row details, or adds readings when the row is empty and tappable
     */
    private void onRowSelected(final FlowsheetRowWithReadings selectedRow, FlowsheetGraphDisplayType graphDisplayType) {
        // EMPTY_NO_DATA has no case, so tapping such a row does nothing.
        switch (graphDisplayType) {
            case EMPTY_TAP_TO_ADD_READINGS:
                launchAddReadings();
                break;
            case DATA_DISPLAYED:
            case EMPTY_NO_DATA_IN_RANGE:
                // Row details and add readings share one request code, so both results go through
                // the same refresh.
                Intent intent = FlowsheetRowDetailActivity.createIntent(getContext(), flowsheet, selectedRow.getKey());
                startActivityForResult(intent, FLOWSHEET_REQUEST_CODE);
                break;
        }
    }

    /**
     * Binds the given row to a view cell
     */
    private void bindRow(View view, final FlowsheetRowWithReadings row) {
        TextView name = view.findViewById(R.id.wp_flowsheet_detail_name);
        View reading = view.findViewById(R.id.wp_flowsheet_detail_reading);
        TextView last = view.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View slash = view.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView last2 = view.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unit = view.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graph = view.findViewById(R.id.wp_flowsheet_graph);
        ImageView help = view.findViewById(R.id.wp_flowsheet_help_text_icon);
        View abnormal = view.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
        View abnormalInRange = view.findViewById(R.id.wp_flowsheet_detail_abnormal);
        name.setText(row.getLabel());
        // The graph is cleared and re-listened on every bind, because cells are reused across
        // range changes.
        graph.clear();
        graph.graphListener = this;

        FlowsheetGraphDisplayType graphDisplayType;
        // hasReadings checks the full-history copy, and row.hasReadings checks the current range.
        // Their outcomes give three states: data shown, no data in range, or no data at all.
        if (hasReadings(row)) {
            DayWeekMonthYear dwmy = DayWeekMonthYear.get(TrackMyHealthUtils.getMonthRangePosition(localeType), localeType);
            //Display detail if the row has readings in the selected range
            if (row.hasReadings()) {
                reading.setVisibility(View.VISIBLE);
                //Use a line graph in the year view for rows that sum daily totals.
                if (dwmy == DayWeekMonthYear.YEAR && row.sumsDailyTotals()) {
                    graph.setData(row, dwmy, GraphView.GraphType.LINE);
                } else {
                    graph.setData(row, dwmy, row.getGraphType());
                }
                bindReadingViews(row, abnormal, last, slash, last2, unit, graph);
                graphDisplayType = FlowsheetGraphDisplayType.DATA_DISPLAYED;
                setGlucoseHelp(row, help, reading, unit);
            } else {
                clearReadingViews(last, last2, unit);
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading), graph, reading, unit, help);
                graphDisplayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA_IN_RANGE;
            }

            // Read after setData, so it reflects the readings of the current range.
            if (graph.hasAbnormalReadings() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                abnormalInRange.setVisibility(View.VISIBLE);
            } else {
                abnormalInRange.setVisibility(View.GONE);
            }
        } else {
            //Show a tap to add message if the row has no readings
            abnormalInRange.setVisibility(View.GONE);
            if (flowsheet.canAddReadings()) {
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading_tap_to_add), graph, reading, unit, help);
                graphDisplayType = FlowsheetGraphDisplayType.EMPTY_TAP_TO_ADD_READINGS;
            } else {
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading_nontappable), graph, reading, unit, help);
                graphDisplayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA;
            }
        }

        // Whether the graph shows trends is passed in as the third argument.
        setRowContentDescription(view, row, graph.isShowingTrends());

        //Set OnClick Handler for row
        final FlowsheetGraphDisplayType finalGraphDisplayType = graphDisplayType;
        // The display type is captured at bind time; the next bind replaces this listener with one
        // holding the new type.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowSelected(row, finalGraphDisplayType);
            }
        });

        //Add action to perform click action for accessibility users.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                // Gives accessibility services a labelled click action that runs the same
                // row-selection handler.
                CharSequence actionName = v.getResources().getText(R.string.wp_trackmyhealth_acc_tap_for_details);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, actionName));
            }
        });
    }

    private void setRowContentDescription(View view, final FlowsheetRowWithReadings row, boolean isInAbnormalRange) {
        String fullDescription;
        TextView name = view.findViewById(R.id.wp_flowsheet_detail_name);
        TextView last = view.findViewById(R.id.wp_flowsheet_detail_last_reading);
        TextView last2 = view.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        GraphView graph = view.findViewById(R.id.wp_flowsheet_graph);
        TextView unit = view.findViewById(R.id.wp_flowsheet_detail_unit);

        String unitString = unit.getText().toString();
        String nameString = name.getText().toString();
        // Counts as "no reading" when both value texts are empty or the first is hidden. A hidden
        // first value happens for trends and insulin rows in bindReadingViews.
        if ((TextHelper.isEmpty(last.getText().toString()) && TextHelper.isEmpty(last2.getText().toString()))
                || last.getVisibility() == View.GONE) {
            //No readings
            //If insulin row or glucose trends row, add units to the string even though value is empty
            if (row instanceof FlowsheetInsulinRowWithReadings && !TextHelper.isEmpty(unitString)) {
                // Insulin rows, and rows of type 32012 when the flag is set, still announce their
                // units even without a value.
                fullDescription = getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, nameString, unitString);
            } else if (row.getType() == 32012 && isInAbnormalRange && !TextHelper.isEmpty(unitString)) {
                fullDescription = getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, nameString, unitString);
            } else {
                fullDescription = getString(R.string.wp_trackmyhealth_acc_row_summary_no_reading, nameString);
            }

        } else {
            //At least one set of readings
            //Update accessibility when data comes in
            String readings;
            // A non-empty second value means a two-row entry; both values are joined through the
            // blood pressure phrasing.
            if (!TextHelper.isEmpty(last2.getText().toString())) {
                String doubleReadings = getString(R.string.wp_shared_bp_accessibility_text, last.getText().toString(), last2.getText().toString());
                readings = getString(R.string.wp_trackmyhealth_acc_row_summary, nameString, doubleReadings, unitString);
            } else {
                readings = getString(R.string.wp_trackmyhealth_acc_row_summary, nameString, last.getText().toString(), unitString);
            }

            // The abnormal note is appended only when the graph found abnormal readings, and never
            // for the insulin row.
            if (graph.hasAbnormalReadings() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                readings += "\n" + getString(R.string.wp_flowsheet_abnormal_summary_accessibility_text);
            }
            fullDescription = readings;
        }

        view.setContentDescription(fullDescription);
    }
    private void clearReadingViews(TextView last, TextView last2, TextView unit) {
        // Texts are emptied so setRowContentDescription treats the cell as having no reading.
        last.setText("");
        last2.setText("");
        unit.setText("");
    }

    private void showEmptyMessage(String message, GraphView graph, View reading, TextView unit, ImageView help) {
        // The reading area, units and help icon are hidden, and the message is drawn on the graph
        // instead.
        reading.setVisibility(View.GONE);
        unit.setVisibility(View.GONE);
        help.setVisibility(View.GONE);
        graph.showMessage(message);
    }

    /**
     * Loads flowsheet readings between the given range with paging
     */
    private void loadReadings(final Date from, final Date to) {
        // Each load starts its own attempt count and an empty list of collected readings.
        loadAttempts = 0;
        fetchReadingsPage(from, to, new LinkedList<>());
    }

    /**
     * Calls the API recursively in order to fetch all readings between the given dates.
     * Each call returns a limited number of readings, so we continue calling until we get all
     * the readings between the start and end dates.
     * There is a maximum of retries at which we display a warning to user that
     * certain readings are not loaded.
     */
    private void fetchReadingsPage(final Date from, final Date to, final List<FlowsheetReading> aggregateReadings) {
        // Checked before each request. Past the limit, whatever has been collected is cached and
        // shown, and the dialog names `to`, the oldest end instant reached.
        if (hasExceededLoadAttempts()) {
            // Store loaded readings into cache
            EpisodeCache.setReadings(flowsheet.getEpisodeId(), new ArrayList<>(aggregateReadings));
            showContent();
            showIncompleteLoadDialog(to);
            return;
        }

        FlowsheetWebService.getReadings(flowsheet.getEpisodeId(), from, to, new FlowsheetWebService.ReadingsListener() {
            @Override
            public void onFailure(WebServiceResult errorResult) {
                // Failures go to the base fragment's handler, and paging stops.
                onWebServiceTaskFailed(errorResult, true);
            }

            @Override
            public void onSuccess(GetReadingsResponse readingsResponse) {
                // Each page is prepended while the end instant moves back in time, so
                // earlier-fetched, newer pages end up after older ones.
                aggregateReadings.addAll(0, readingsResponse.getReadings());
                Date newTo = readingsResponse.getNextEndInstant();
                // Paging continues only while the service reports more data and gives a next end
                // instant; otherwise the collected list becomes the episode's cached readings.
                if (readingsResponse.getHasMoreData() && newTo != null) {
                    fetchReadingsPage(from, newTo, aggregateReadings);
                } else {
                    // Store cache readings for new readings range
                    EpisodeCache.setReadings(flowsheet.getEpisodeId(), new ArrayList<>(aggregateReadings));
                    showContent();
                }
            }
        });
    }

    private void showIncompleteLoadDialog(Date from) {
        //If dialog was already shown and promptAgainKey was added to prefs, do not display again
        if (SystemPreferences.getBoolean(getNotShowAgainKey(), false)) {
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String text = getString(R.string.wp_flowsheet_incomplete_load_message, DateUtil.formatDateWithType(getContext(), from, DateUtil.DateFormatType.MEDIUM));
        String okMsg = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String notShowAgainMsg = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        DialogHelper.ButtonListener onPromptClose = new DialogHelper.ButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {

            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                // Only the negative button, "don't show again", stores the preference; OK and
                // dismiss do nothing.
                SystemPreferences.putBoolean(getNotShowAgainKey(), true);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        };

        DialogHelper.showConfirmDialog(getContext(), title, text, okMsg, notShowAgainMsg, onPromptClose);
    }

    /**
     * Constructs a Preference key specific to this type of prompt
     *
     * @return Key to look up preferences for
     */
    private String getNotShowAgainKey() {
        return SystemPreferences.getAccountPrefix() + KEY_NOT_SHOW_AGAIN;
    }

    private boolean hasExceededLoadAttempts() {
        // Compares the count before incrementing: counts 0–4 return false and 5 returns true, and
        // every call increments.
        return loadAttempts++ >= MAX_AUTOLOAD_ATTEMPTS;
    }

    //Start adding readings when the Add Readings button is clicked
    private void onAddReadingsClicked(View v) {
        launchAddReadings();
    }

    private void onManageConnectionsClicked(View v) {
        launchHealthLinks(HealthLinksActivity.SourceWorkflow.OTHER);
    }

    private void launchAddReadings() {
        // Day-based flowsheets first ask for a date. On tablets the orientation is locked to
        // portrait and the default locale is switched to the formatter locale, and restoreLocale
        // undoes both. Other flowsheets open add readings directly.
        if (flowsheet.isDayReadings()) {
            if (DeviceUtil.isTablet(getContext())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Set default locale to android formatter locale
            Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());

            // The picker allows only past dates.
            DatePickerFragment pickerDialog = new DatePickerFragment(
                    -1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
            pickerDialog.setTitle(flowsheet.getName());
            pickerDialog.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            pickerDialog.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            pickerDialog.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            pickerDialog.show(getChildFragmentManager(), "FlowsheetDetailFragment#launchAddReadings");
        } else {
            Intent intent = AddFlowsheetReadingsActivity.createIntent(getContext(), flowsheet);
            startActivityForResult(intent, FLOWSHEET_REQUEST_CODE);
        }
    }

    // Mark that all the readings of the flowsheet have been loaded from flowsheet view
    private void markReadingsLoaded() {
        // Rows are rebuilt and bound before the flag is set; onDayWeekMonthYearChanged ignores
        // range changes until the flag is true.
        refreshRows(null);
        // Set readings loaded flag and update row with readings
        readingsLoaded.set(true);
    }

    /**
     * Checks whether the row will be displaying graph/readings data initially for purpose of
     * accessibility.
     *
     * @param row Row to check.
     * @return true if the row will be displaying an initial reading and graph.
     */
    private boolean hasReadings(FlowsheetRowWithReadings row) {
        int numReadings;
        // Reads the full-history copy from the details map, not the range-filtered row. A missing
        // entry counts as no readings, and two-row entries add both counts.
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings twoRowsWithReadings = (FlowsheetTwoRowsWithReadings) EpisodeCache.getDetailsMap(flowsheet.getEpisodeId()).get(row.getKey());
            if (twoRowsWithReadings == null) {
                return false;
            }
            numReadings = twoRowsWithReadings.getReadingCount() + twoRowsWithReadings.getSecondReadingCount();
        } else {
            FlowsheetRowWithReadings rowDetails = EpisodeCache.getDetailsMap(flowsheet.getEpisodeId()).get(row.getKey());
            if (rowDetails == null) {
                return false;
            }
            numReadings = rowDetails.getReadingCount();
        }
        return numReadings > 0;
    }

    /**
     * Add blank space below rows to give space for below bars
     */
    private void addBottomSpacer() {
        final int height;
        // With both bottom buttons, the add button loses its top and bottom margins and the spacer
        // reserves room for two; otherwise it reserves room for one.
        if (flowsheet.canAddReadings() && isExternalAccountConnected()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addReadingsButton.getLayoutParams();
            layoutParams.setMargins(layoutParams.getMarginStart(), 0, layoutParams.getMarginEnd(), 0);
            addReadingsButton.setLayoutParams(layoutParams);
            height = (getResources().getDimensionPixelSize(R.dimen.wp_room_for_two_bottom_buttons));
        } else {
            height = (getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        }

        // A zero-width, non-focusable blank view, so the last rows can scroll above the bottom
        // buttons and focus navigation skips it.
        final TextView emptySpace = new TextView(getContext());
        emptySpace.setWidth(0);
        emptySpace.setHeight(height);
        emptySpace.setFocusable(false);
        emptySpace.setFocusableInTouchMode(false);
        detailContainer.addView(emptySpace);
    }

    private void showContent() {
        loadingDialog.setVisibility(View.GONE);
        showButtons();
        detailRoot.setVisibility(View.VISIBLE);
        // The root is made visible before binding runs through markReadingsLoaded.
        markReadingsLoaded();
    }

    private void showButtons() {
        // Buttons are only ever made visible here, never hidden.
        if (flowsheet.canAddReadings()) {
            addReadingsButton.setVisibility(View.VISIBLE);
        }

        if (isExternalAccountConnected()) {
            manageConnectionsButton.setVisibility(View.VISIBLE);
        }
    }
}
