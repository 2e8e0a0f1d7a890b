/*
 * Lets a user enter, edit or delete one flowsheet's readings at a chosen time, or for one day with
 * per-row times, and sends them as XML through FlowsheetWebService. Arguments choose the start: a
 * flowsheet alone, a flowsheet with readings at a fixed time, or an episode id whose flowsheet and
 * readings are fetched before binding. Entered values sit in rowValues and rowTimes and existing
 * readings in readingsByRowId, all keyed by row id. The rows shown come from an EpisodeCache list
 * that bindRows changes in place and onStop restores. Picked times return through the host
 * activity into onTimeSelected, and save or delete results reach the host through
 * AddReadingsListener.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.todo.shared.TimePickerDialogFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customadapters.CustomListAdapter;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddFlowsheetReadingsFragment extends BaseFragment{

    /**
     * Argument keys written by the newInstance factories and read in onCreate; a non-empty episode
     * id under EXTRA_EPISODE_ID makes onCreate ignore every other key.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_EPISODE_ID = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_EPISODE_ID";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#EXTRA_ROW_READONLY";

    /**
     * Suffix of the preference that silences the incomplete-load dialog; buildDismissKey puts the
     * account prefix in front of it, so the choice is kept per account.
     */
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsFragment#KEY_NOT_SHOW_AGAIN";

    /**
     * Tags under which the time and date picker dialogs are shown in the child fragment manager.
     */
    private static final String TAG_SHOW_TIME = "AddFlowsheetReadingsFragment#showTimePicker";
    private static final String TAG_SET_UP_DATE_VIEW = "AddFlowsheetReadingsFragment#setupDateView";

    // Interface for communicating save results back to the Activity
    interface AddReadingsListener {
        /**
         * Called after a failed save or delete, once the error alert is shown and the progress
         * view is hidden.
         */
        void onAddFailed();
        /**
         * Called after a full save or delete has updated the cached readings and a toast has been
         * shown.
         */
        void onSaveCompleted();
        /**
         * Called when the alert for a partial result is dismissed, in place of onSaveCompleted.
         */
        void onDialogDismissed();
    }

    /**
     * Moment the readings are saved at; null until one is chosen. Day flowsheets use only its date
     * part and take each row's time from rowTimes. If the fragment is hidden while this is still
     * null, onVisibilityChanged closes the screen.
     */
    private Date selectedDate = null;

    /**
     * Shared calendar for standard flowsheets: editReadingTime sets its date, and onTimeSelected
     * then changes only hour, minute and second on it, so the chosen date part is kept.
     */
    private final Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());

    private Flowsheet flowsheet;
    private String episodeId;
    /**
     * Readings already stored for the selected time, keyed by row id, plus the derived metadata
     * readings from addDerivedReadings. Empty means new readings are being added; non-empty means
     * stored ones are being edited, which decides whether the date can be changed, whether delete
     * is offered and how the save request marks each reading.
     */
    private final Map<String, FlowsheetReading> readingsByRowId = new HashMap<>();

    /**
     * Position of the chosen option per custom list row, used to pre-check that option when the
     * list dialog opens again.
     */
    private final Map<String, Integer> optionIndices = new HashMap<>();
    /**
     * Current value per row id; this is what gets validated and sent. A row with a stored reading
     * but no entry here is sent with a nil value, which clears that reading on save.
     */
    private final Map<String, String> rowValues = new HashMap<>();
    /**
     * Taken time per row id. getFirstReadingDate fills it from stored readings and onTimeSelected
     * sets it for day flowsheets, where a two-row entry gets the same time under both ids and
     * saving is refused while any row in rowValues has none.
     */
    private final Map<String, Date> rowTimes = new HashMap<>();
    /**
     * Flowsheet rows by id, refilled by rebuildRowMapFromFlowsheet. Validation and the abnormal
     * check look up every rowValues key here without a null check.
     */
    private final Map<String, FlowsheetRow> rowsById = new HashMap<>();

    /**
     * Views that show each row's value, kept so refreshValueViews can rewrite them after readings
     * change; for a custom list row this is the view holding the chosen option's text.
     */
    private final Map<String, TextView> valueViews = new HashMap<>();
    /**
     * Placeholder view per custom list row, shown while that row has no value.
     */
    private final Map<String, TextView> emptyLabelViews = new HashMap<>();

    private LinearLayout rowsContainer;
    private TextView bannerView;
    private TextView instructionsView;
    private View dateRootView;
    private TextView dateView;
    private CoreButton deleteButton;
    private View progressView;
    private TextView progressMessageView;
    private View scrollView;

    /**
     * Row context saved by the input and time listeners before a time picker opens, because the
     * picked time comes back later through onTimeSelected rather than to the listener that opened
     * the picker.
     */
    private View focusedView;
    private TextView optionSummaryView;
    private TextView timeView;
    private TextView optionLabelView;
    private TextView optionValueView;
    private FlowsheetRowWithReadings selectedReadingRow;
    /**
     * Set when a time is picked for a day flowsheet so that the next onVisibilityChanged leaves
     * focus where onTimeSelected puts it; that call clears it.
     */
    private boolean timeChangePending;
    /**
     * Set when a custom list row without a time is tapped; onTimeSelected then opens the option
     * list right after storing the time.
     */
    private boolean timeEditPending;

    private AlertDialog optionsDialog;

    /**
     * Set by edits to a value or option in the input and list listeners; read only through
     * hasChanges().
     */
    private boolean hasChanges;
    /**
     * False after the last numeric entry failed to parse or validate. While false, saveReadings
     * stops early and an input gaining focus skips its focus handling, so the user stays on the
     * bad value.
     */
    private boolean inputValid = true;
    /**
     * True when any row has instructions; rows without info text then keep the info button's space
     * as INVISIBLE instead of GONE, so the cells line up.
     */
    private boolean showUnits;
    /**
     * True from editReadingTime until the next onVisibilityChanged; while set, restoreLocale
     * leaves the default locale as the picker needs it.
     */
    private boolean editingTime;
    /**
     * Marks the request in flight as a delete so onReadingsSubmitted only drops cached readings
     * instead of fetching saved ones.
     */
    private boolean deleteMode;

    /**
     * Guards startSave and startDelete through getAndSet so repeated taps send one request; it is
     * cleared only in notifyAddFailed.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    private AddReadingsListener listener;
    private boolean readOnly;

    /**
     * Default locale from before the pickers replaced it with the formatter locale;
     * onVisibilityChanged and restoreLocale put it back.
     */
    private Locale savedLocale;

    /**
     * Font scale seen at the last onResume; -1 means none yet, so the first resume only records
     * it.
     */
    private float lastFontScale = -1;

    /**
     * True when started by episode id; the flowsheet then arrives from loadFlowsheet instead of
     * the arguments.
     */
    private boolean episodeMode = false;

    /**
     * Combined insulin row taken out of the cached row list by extractInsulinRow;
     * restoreInsulinRow puts it back in onStop and clears this.
     */
    private FlowsheetInsulinRowWithReadings pendingInsulinRow;

    /**
     * Number of readings page requests made in the current load; loadFlowsheet resets it and
     * reachedRetryLimit counts it up.
     */
    private int loadAttempts = 0;

    /**
     New instance of {@link AddFlowsheetReadingsFragment} for general use to add readings to {@link Flowsheet}
     @param flowsheet The Flowsheet that we are adding Readings for
     @return A new instance of {@link AddFlowsheetReadingsFragment} to add Readings to {@link Flowsheet}

     */
    public static AddFlowsheetReadingsFragment newInstance(Flowsheet flowsheet){
        // Without EXTRA_DATE, onCreate reads a date of 0 and leaves selectedDate null, so
        // updateSelectedTime chooses the current time or prompts the user.
        AddFlowsheetReadingsFragment addFlowsheetReadingsFragment = new AddFlowsheetReadingsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        addFlowsheetReadingsFragment.setArguments(arguments);
        return addFlowsheetReadingsFragment;
    }

    /**
     New instance of {@link AddFlowsheetReadingsFragment} that is populated with readings and has the date for adding
     those readings already set. These readings can be edited or even deleted.
     For date selection on to what date to add readings to use {@link AddFlowsheetReadingsFragment#newInstance(Flowsheet)}
     @param flowsheet The Flowsheet that we are adding Readings for
     @param timeSelected The time that will be assigned to readings added in this instance
     @param readingsMap Optional parameter - any selected readings for this time? Keep in mind that readingsMap is not guaranteed
     to be populated.
     @param readOnly Whether the readings are shown without editing
     @return A new instance of {@link AddFlowsheetReadingsFragment} to add Readings to {@link Flowsheet}

     */
    public static AddFlowsheetReadingsFragment newInstanceWithReadings(Flowsheet flowsheet, Date timeSelected,
                                                                       HashMap<String, FlowsheetReading> readingsMap, boolean readOnly) {
        AddFlowsheetReadingsFragment addFlowsheetReadingsFragment = new AddFlowsheetReadingsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        // timeSelected must not be null. It is stored as epoch milliseconds, and onCreate keeps it
        // only when greater than 0.
        arguments.putLong(EXTRA_DATE, timeSelected.getTime());

        // An empty map is not stored, so onCreate finds no readings and the fragment behaves as if
        // adding new ones.
        if (readingsMap != null && !readingsMap.isEmpty()) {
            arguments.putSerializable(EXTRA_ROW_ID_READING_MAP, readingsMap);
        }

        arguments.putBoolean(EXTRA_ROW_READONLY, readOnly);

        addFlowsheetReadingsFragment.setArguments(arguments);
        return addFlowsheetReadingsFragment;
    }

    /**
     * Only the episode id is passed; onCreate returns early for it and onViewCreated fetches the
     * flowsheet and then its readings.
     */
    public static AddFlowsheetReadingsFragment newInstanceForEpisode(String episodeId) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EPISODE_ID, episodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and prepares state before any view exists. The order matters: derived
     * readings are added before the row map is built, and the row map must exist before
     * updateSelectedTime, because getFirstReadingDate skips readings whose row is not in rowsById.
     * In episode mode all of this waits for loadFlowsheet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            episodeId = getArguments().getString(EXTRA_EPISODE_ID);
            // Episode mode returns before touching flowsheet, which is still null here;
            // loadFlowsheet repeats the preparation once the flowsheet arrives.
            if (episodeId != null && !episodeId.isEmpty()) {
                episodeMode = true;
                return;
            }
            flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            // getLong gives 0 when the key is absent, which the check below treats as no date.
            long savedDate = getArguments().getLong(EXTRA_DATE);
            if (savedDate > 0) {
                selectedDate = new Date(savedDate);
            }

            // Unchecked cast: newInstanceWithReadings stored the map as a Serializable HashMap.
            Map<String, FlowsheetReading> readingsMap = (HashMap<String, FlowsheetReading>) getArguments().getSerializable(EXTRA_ROW_ID_READING_MAP);
            if (readingsMap != null && !readingsMap.isEmpty()) {
                readingsByRowId.clear();
                readingsByRowId.putAll(readingsMap);
            }

            readOnly = getArguments().getBoolean(EXTRA_ROW_READONLY, false);
        }
        flowsheet.prepare(getContext());
        addDerivedReadings(readingsByRowId);
        rebuildRowMapFromFlowsheet();
        updateSelectedTime();
        savedLocale = Locale.getDefault();
    }

    /**
     * Throws ClassCastException at once if the host does not implement AddReadingsListener, since
     * every save and delete result is reported through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof AddReadingsListener)) {
            throw new ClassCastException(context.toString() + " must implement " + AddReadingsListener.class.getName());
        }
        listener = (AddReadingsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Only looks up views and applies theme colors; content is bound in onViewCreated or after
     * loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_add_readings_fragment, container, false);
        scrollView = view.findViewById(R.id.wp_flowsheet_add_readings_scroll_view);
        bannerView = (TextView) view.findViewById(R.id.wp_flowsheet_add_readings_banner);
        instructionsView = (TextView) view.findViewById(R.id.wp_flowsheet_add_readings_instructions);
        dateRootView = view.findViewById(R.id.wp_flowsheet_add_readings_date_root);
        dateView = (TextView)view.findViewById(R.id.wp_flowsheet_add_readings_date);
        rowsContainer = view.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        deleteButton = (CoreButton) view.findViewById(R.id.wp_flowsheet_delete_readings);
        progressView = view.findViewById(R.id.wp_flowsheet_update_readings);
        progressMessageView = progressView.findViewById(R.id.wp_loading_message);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // The theme is optional; without one the layout's own colors stay.
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            bannerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!episodeMode) {
            bindAll();
        }
        else {
            // Start with the progress view visible and keep it until the flowsheet has been loaded.
            progressView.setVisibility(View.VISIBLE);
            loadFlowsheet(episodeId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (flowsheet != null) {
            flowsheet.cleanUp();
            List<FlowsheetRowWithReadings> readingCache = EpisodeCache.getRowsForEpisode(flowsheet.getEpisodeId());
            removeMetadataRows(readingCache);
            restoreInsulinRow(readingCache);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!readOnly) {
            inflater.inflate(R.menu.wp_tmh_add_flowsheet_readings, menu);
        }
        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.wp_tmh_save_readings) {
            if (!readOnly) {
                saveReadings();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * When the font scale differs from the one at the last resume, refreshValueViews writes the
     * texts from readingsByRowId back into the value views; rowValues is not touched.
     */
    @Override
    public void onResume() {
        super.onResume();
        float config = getResources().getConfiguration().fontScale;
        if (lastFontScale >= 0 && lastFontScale != config) {
            // The font scale changed while the fragment was paused; re-apply the reading values.
            refreshValueViews();
        }
        lastFontScale = config;
    }

    /**
     * Public hook taking the fragment's visibility. Hidden before any date was chosen means there
     * is nothing to edit, so it runs the host activity's back-press callback when the host is of
     * that activity type and returns. Otherwise, for day flowsheets, focus moves to the row label
     * unless a time was just picked, and then the time-edit flag is reset and the default locale
     * restored from savedLocale.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!visible && selectedDate == null) {
            if (getActivity() instanceof MyChartActivity) {
                ((MyChartActivity) getActivity()).onBackPressedCallback.handleOnBackPressed();
            }
            return;
        }

        if (flowsheet.isDayReadings()) {
            // Unless a time was just picked, move focus back to the row label and away from the edited value.
            if (timeChangePending) {
                timeChangePending = false;
            }
            else {
                if (optionSummaryView != null) {
                    // optionSummaryView is the label of the row whose input last gained focus, set
                    // in bindReadingInput.
                    optionSummaryView.requestFocus();
                }

                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            }

            // Also drops any pending request to open the option list after a time pick.
            if (timeEditPending) {
                timeEditPending = false;

            }
        }

        editingTime = false;
        Locale.setDefault(savedLocale);
    }

    /**
     * Public entry for a picked hour and minute; the picker reports to the host activity, not to
     * this fragment. Day flowsheets join the time to selectedDate and store it for the selected
     * row. Standard flowsheets make it the new selectedDate unless readings already exist at that
     * time, in which case the user is asked to edit them or pick again.
     */
    public void onTimeSelected(int hour, int minute) {
        if (flowsheet.isDayReadings()) {
            // Keeps onVisibilityChanged from moving the focus.
            timeChangePending = true;
            // A fresh calendar is used here so the shared calendar field keeps its date for
            // standard flowsheets.
            Calendar tempCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            tempCalendar.set(Calendar.HOUR_OF_DAY, hour);
            tempCalendar.set(Calendar.MINUTE, minute);
            // Seconds are zeroed; same-time comparisons elsewhere work to the second, so a stale
            // seconds value would miss matching readings.
            tempCalendar.set(Calendar.SECOND, 0);

            Date time = tempCalendar.getTime();

            Date combined = DateUtil.combineDateAndTime(selectedDate, time);
            String timeString = DateUtil.formatDateWithType(getContext(), combined, DateUtil.DateFormatType.TIME);
            // selectedReadingRow was set by the listener that opened the picker; a two-row entry
            // such as the systolic and diastolic pair stores the time under both row ids.
            rowTimes.put(selectedReadingRow.getRowId(), combined);
            if (selectedReadingRow instanceof FlowsheetTwoRowsWithReadings) {
                rowTimes.put(((FlowsheetTwoRowsWithReadings) selectedReadingRow).getSecondRowId(), combined);
            }
            if (timeView != null) {
                timeView.setText(timeString);
                timeView.setVisibility(View.VISIBLE);
            }

            // A custom list row tapped without a time opens its option list now that the time is
            // known.
            if (timeEditPending) {
                timeEditPending = false;
                if (optionLabelView != null && optionValueView != null) {
                    showCustomListPicker(optionLabelView, optionValueView, selectedReadingRow.getRow());
                }
            }
            else if (focusedView != null) {
                // Return focus to the edited value and show the keyboard.
                focusedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms after the pick and reads focusedView at that moment, which
                        // is the input that last gained focus, to refocus it and show the
                        // keyboard.
                        focusedView.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500);
            }
        }
        else {
            // Hour and minute replace those on the shared calendar, keeping the date set by
            // editReadingTime or, if it was never called, the date the fragment was created on.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            Date time = calendar.getTime();

            // Readings at this time can't be edited.
            if (!TrackMyHealthUtils.isDateMissing(flowsheet, time)) {
                // selectedDate is left as it was; promptNoneditableDate reopens the picker so
                // another time can be chosen.
                promptNoneditableDate(time);
                return;
            }

            // Check for existing readings; if there are readings on this date+time, ask before editing them.
            if (TrackMyHealthUtils.getReadingsMapForDate(flowsheet, time).isEmpty()) {
                // No readings at this time, so it is taken directly and shown with date and time.
                selectedDate = time;
                dateView.setText(DateUtil.formatDateWithType(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
            }
            else {
                promptDateTime(time);
            }
        }
    }

    /**
     Checks if user made any changes that warrants prompt user with confirmation on discarding changes
     @return true if user made changes that can be saved (adding or removing readings), false if none
     */
    public boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Public; puts back the locale saved before the pickers changed it, except while
     * editReadingTime's picker is open.
     */
    public void restoreLocale() {
        if (!editingTime) {
            Locale.setDefault(savedLocale);
        }
    }

    /**
     * Public entry to move the time of the readings being edited. The calendar takes date so
     * onTimeSelected keeps its day; the picker allows only past times when date is today and
     * starts at the current selectedDate's hour and minute.
     */
    public void editReadingTime(Date date) {
        editingTime = true;
        calendar.setTime(date);
        showTimePicker(date, selectedDate, flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
    }

    /**
     * Public save entry, also reached from the menu item. Order matters: moving focus away runs
     * the focus listener that validates and stores the last edited value and sets inputValid, so
     * the check must follow it. Day flowsheets then need a time for every entered row, then range
     * checks run, then the abnormal-value check leads to startSave.
     */
    public void saveReadings() {
        // Moving focus away from the inputs commits their values.
        focusDateRoot();
        if (focusedView != null) {
            focusedView.clearFocus();
        }

        // An invalid entry has already shown its alert from the focus listener, so nothing more is
        // shown here.
        if (!inputValid) {
            return;
        }
        if (flowsheet.isDayReadings()) {
            String missingTimeRow = findMissingTimeRow();
            if (missingTimeRow != null) {
                DialogHelper.showInfo(getContext(), missingTimeRow);
                return;
            }
        }

        // null means every value passed; otherwise the first error found is shown and nothing is
        // sent.
        String errorMessage = validateReadings();

        if (errorMessage == null) {
            checkAbnormalAndSave();
        }
        else {
            DialogHelper.showTitledAlert(getContext(),
                    getString(R.string.wp_flowsheet_unexpected_value_alert_title), errorMessage);
        }
    }

    // When focus moves from the current edit row to somewhere else in the view hierarchy,
    // the row values are stored.
    private void focusDateRoot() {
        dateRootView.requestFocus();
    }

    /**
     * Returns a message naming a row in rowValues that has no time, or null when all have one.
     * Only rows holding a value are checked, and HashMap order decides which row is named when
     * several lack a time.
     */
    private String findMissingTimeRow() {
        for (String id : rowValues.keySet()) {
            Date date = rowTimes.get(id);
            if (date == null) {
                String missingRowName = rowsById.get(id).getName();
                return getString(R.string.wp_flowsheet_day_entry_missing_time, missingRowName);
            }
        }
        return null;
    }

    /**
     * Binds the static parts, then the rows; read-only screens get the non-editable notice instead
     * of the delete button.
     */
    private void bindAll() {
        bindBanner();
        bindInstructions();
        bindDateView();
        bindRows();

        if (readOnly) {
            showNoneditableSnackbar();
        }
        else {
            setupDeleteButton();
        }
    }

    /**
     * The date can be tapped only when adding new readings to a standard flowsheet; editing stored
     * readings or any day flowsheet fixes the date. Day flowsheets show only the date, since each
     * row carries its own time.
     */
    private void bindDateView() {
        DateUtil.DateFormatType formatType = DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
        boolean isClickable = hasNoReadings();

        if (flowsheet.isDayReadings()) {
            formatType = DateUtil.DateFormatType.MEDIUM;
            isClickable = false;
        }

        dateView.setText(DateUtil.formatDateWithType(getContext(), selectedDate, formatType));
        dateRootView.setVisibility(View.VISIBLE);
        // A read-only screen with a tappable date gets neither a click listener nor the disabled
        // color.
        if (isClickable) {
            if (!readOnly) {
                dateRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The date picker is shown under the formatter locale; onVisibilityChanged
                        // restores savedLocale afterwards.
                        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
                        DatePickerFragment fragment;
                        // Without a date the picker is given -1 for year, month and day; otherwise
                        // the month passed is Calendar's zero-based value.
                        if (selectedDate == null) {
                            fragment = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
                        } else {
                            Calendar tempCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                            tempCalendar.setTime(selectedDate);
                            int year = tempCalendar.get(Calendar.YEAR);
                            int month = tempCalendar.get(Calendar.MONTH);
                            int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
                            fragment = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Past, null);
                        }
                        fragment.setTitle(flowsheet.getName());
                        fragment.setMessage(getString(R.string.wp_flowsheet_select_date_message));
                        fragment.setAcceptButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
                        fragment.setRejectButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
                        fragment.show(getChildFragmentManager(), TAG_SET_UP_DATE_VIEW);
                    }
                });
            }
        }
        else {
            // Grayed text marks the date as fixed.
            dateView.setTextColor(ColorUtil.getContextColor(getContext(), R.color.wp_tmh_add_readings_date_disabled));
        }

        // Posted so the focus request runs after the current layout pass.
        dateRootView.post(this::focusDateRoot);
    }

    /**
     * Asked when the picked time already has readings that may be edited. Positive loads those
     * readings into the form; negative reopens the time picker at the same time. If the dialog
     * closes with no date chosen and no new pick started, the screen is closed.
     */
    private void promptDateTime(final Date date) {
        String challengeTitle = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_title);
        String challengeMessage = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_message,
                DateUtil.formatDateWithType(getContext(), date, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
        String challengePositive = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_positive);
        String challengeNegative = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_negative);
        DialogHelper.showTextConfirmation(getContext(), challengeTitle, challengeMessage, challengePositive, challengeNegative, new DialogHelper.ButtonListener() {
            // Set only by the negative button, so the dismissal that follows it does not close the
            // screen while the new picker is open.
            boolean accepted;

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                //User picks another time
                showTimePicker(date, date, flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
                accepted = true;
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                //User chooses to update the existing readings
                selectedDate = date;
                dateView.setText(DateUtil.formatDateWithType(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                // Replaces the form's readings with those at the picked time, adds their derived
                // readings, refills rowValues, rowTimes and optionIndices through
                // getFirstReadingDate, whose returned date is not needed because selectedDate is
                // already set, and redraws the values.
                readingsByRowId.clear();
                readingsByRowId.putAll(TrackMyHealthUtils.getReadingsMapForDate(flowsheet, selectedDate));
                addDerivedReadings(readingsByRowId);
                getFirstReadingDate();
                refreshValueViews();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without a date to add readings to, leave the screen.
                if (selectedDate == null && !accepted && getActivity() instanceof MyChartActivity) {
                    ((MyChartActivity) getActivity()).onBackPressedCallback.handleOnBackPressed();
                }
            }
        });
    }

    /**
     * The parameter shadows the field: this.selectedDate is the current choice and selectedDate
     * the rejected time. The picker checks for today against the current choice, or against the
     * rejected time if there is none, and starts at the rejected time.
     */
    private void promptNoneditableDate(Date selectedDate) {
        String challengeTitle = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_title);
        String challengeMessage = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_message);
        Date dateToShowInTimePicker = this.selectedDate;
        if (dateToShowInTimePicker == null)
        {
            dateToShowInTimePicker = selectedDate;
        }
        showTimePicker(dateToShowInTimePicker, selectedDate, challengeTitle, challengeMessage);
    }

    /**
     * Shows the time picker under the formatter locale. When the first date is today only past
     * times are allowed. timeToShowInPicker gives the starting hour and minute, or -1 for both
     * when null. The host activity becomes the listener, so a host that does not implement
     * TimePickerListener makes the cast throw.
     */
    private void showTimePicker(Date selectedDate, Date timeToShowInPicker, String timePickerTitle, String timePickerMessage) {
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
        TimePickerDialogFragment.TimePickerType allowedTimeType = TimePickerDialogFragment.TimePickerType.All;
        if (DateUtil.isTodayInDefaultZone(selectedDate)) {
            allowedTimeType = TimePickerDialogFragment.TimePickerType.PAST;
        }
        int hour = -1;
        int minute = -1;
        if (timeToShowInPicker != null) {
            Calendar tempCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            tempCalendar.setTime(timeToShowInPicker);
            hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
            minute = tempCalendar.get(Calendar.MINUTE);
        }

        TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(hour, minute, allowedTimeType, null);
        fragment.setTitle(timePickerTitle);
        fragment.setMessage(timePickerMessage);
        fragment.setAcceptButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
        fragment.setRejectButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
        fragment.setListener((TimePickerDialogFragment.TimePickerListener) getActivity());
        fragment.show(getChildFragmentManager(), TAG_SHOW_TIME);
    }

    /**
     * Deleting is offered only when stored readings were loaded; confirming the dialog calls
     * startDelete.
     */
    private void setupDeleteButton() {
        if (!hasNoReadings()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showConfirmation(getContext(),
                            R.string.wp_flowsheet_delete_readings_dialog_title,
                            R.string.wp_flowsheet_delete_readings_dialog_message,
                            R.string.wp_flowsheet_delete_readings_dialog_positive,
                            R.string.wp_flowsheet_delete_readings_dialog_negative, new DialogHelper.ButtonListener() {
                                @Override
                                public void onNegativeClick(DialogInterface dialog, int which) {
                                }

                                @Override
                                public void onPositiveClick(DialogInterface dialog, int which) {
                                    startDelete();
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                }
            });
        }
    }

    //******************************* Submit code starts here *************************/

    private void startSave() {
        // Only the first call while no request is in flight proceeds; the progress view covers the
        // form and the keyboard is hidden before the XML is built and sent.
        if (!submitting.getAndSet(true)) {
            progressMessageView.setText(R.string.wp_flowsheet_save_readings_dialog);
            progressView.setVisibility(View.VISIBLE);
            ViewHelper.hideKeyboard(getActivity());
            String xml = buildSaveRequestXml();
            submitRequest(xml);
        }
    }

    /**
     * Same guard as startSave; deleteMode is set before the request so the success path knows to
     * only drop cached readings.
     */
    private void startDelete() {
        if (!submitting.getAndSet(true)) {
            progressMessageView.setText(R.string.wp_flowsheet_delete_readings_dialog);
            progressView.setVisibility(View.VISIBLE);
            ViewHelper.hideKeyboard(getActivity());
            deleteMode = true;
            String xml = buildDeleteRequestXml();
            submitRequest(xml);
        }
    }

    /**
     * Save and delete go through the same addReadings call; a delete differs only by sending nil
     * values. The form is dimmed while waiting and brought back to full opacity only in
     * notifyAddFailed.
     */
    private void submitRequest(final String requestXml) {
        scrollView.setAlpha(.25f);
        FlowsheetWebService.addReadings(requestXml, new FlowsheetWebService.SaveListener() {
            @Override
            public void onFailure(WebServiceResult wsResult) {
                notifyAddFailed();
            }

            @Override
            public void onSuccess() {
                onReadingsSubmitted(false);
            }

            @Override
            public void onComplete() {
                // The result of the request is handled by onSuccess and onFailure.
            }
        });
    }

    /**
     * The only caller passes partialLoad false. A delete drops the cached readings for the
     * selected time or day, refreshes the per-row latest times and reports. A save drops them too,
     * then fetches the saved readings from the server and inserts them where the old ones were.
     */
    private void onReadingsSubmitted(boolean partialLoad) {
        if (deleteMode) {
            removeLaterReadings();
            deleteMode = false;
            refreshStoredTimes();
            showResultAndClose(partialLoad, partialLoad ? R.string.wp_flowsheet_addreadingdeleted_partial : R.string.wp_flowsheet_addreadingdeleted);
        }
        else {
            int startIndex = removeLaterReadings();
            insertReadingsAt(startIndex, partialLoad);
        }
    }

    /**
     * Removes, from the cached readings list, those in the same time unit as selectedDate (same
     * day for day flowsheets, same second otherwise) and returns the index where readings for that
     * unit belong, or -1 when the cache is missing or empty. Example: cache [t1, d, d, t4] and
     * date d: the search returns 2, the loop removes indexes 2 and 1, stops at t1 and returns 1.
     */
    private int removeLaterReadings() {
        // Retrieve readings cache, which we need to remove and re-insert readings for this date
        List<FlowsheetReading> readingsCache = EpisodeCache.getReadings(flowsheet.getEpisodeId());
        if (readingsCache == null) {
            return -1;
        }

        boolean isDayReadings = flowsheet.isDayReadings();

        // Find the end of the readings for the date we selected.
        int readingItemIndex = binarySearchReading(readingsCache, 0, readingsCache.size(), selectedDate, isDayReadings);
        // The search gives -1 only for an empty list.
        if (readingItemIndex < 0) {
            return -1;
        }
        else if (readingItemIndex == readingsCache.size() || !isSameTimeUnit(readingsCache.get(readingItemIndex).getTakenTime(), selectedDate, isDayReadings)) {
            // There are no readings for this date, but we should start inserting at the index we got.
            return readingItemIndex;
        }

        // This will remove any readings for the same day we are adding to, starting with the index we found
        // for the same day of readings.
        for (; readingItemIndex >= 0; --readingItemIndex) {
            // Walks backwards from the last match, removing as it goes; removing at the current
            // index does not shift the lower indexes still to visit.
            if (!isSameTimeUnit(readingsCache.get(readingItemIndex).getTakenTime(), selectedDate, isDayReadings)) {
                return readingItemIndex + 1;
            }
            readingsCache.remove(readingItemIndex);
        }
        // Every reading down to index 0 matched, so new readings start at the head.
        return 0;
    }

    /**
     * Fetches the saved readings for the selected time or day and puts them into the cache at
     * startIndex; does nothing when the cache has no list.
     */
    private void insertReadingsAt(int startIndex, boolean partialLoad) {
        // Retrieve readings cache, into which the saved readings are re-inserted.
        List<FlowsheetReading> readingsCache = EpisodeCache.getReadings(flowsheet.getEpisodeId());
        if (readingsCache == null) {
            return;
        }

        // startIndex is negative only when the list was empty, where the search returns -1 and
        // adding 1 gives 0.
        boolean isDayReadings = flowsheet.isDayReadings();

        // Find the location we should insert the new readings.
        if (startIndex < 0) {
            // Insert into the correct sorted location in the list.
            startIndex = binarySearchReading(readingsCache, 0, readingsCache.size(), selectedDate, isDayReadings) + 1;
        }

        // Once we know where to start inserting, get the date info we need and get the new readings
        // for this date. If the flowsheet is a day readings, we need to shift the start time to be the beginning of this day.
        // If the flowsheet is a standard flowsheet, we want to use the exact time that was selected.
        Date startDate = selectedDate;
        // For a standard flowsheet start and end are the same instant, so the request covers just
        // that time.
        Date endDate = selectedDate;

        if (isDayReadings) {
            startDate = DateUtil.getStartOfDay(selectedDate);
            endDate = DateUtil.getEndOfDay(selectedDate);
        }

        insertReadings(startDate, endDate, readingsCache, startIndex, partialLoad);
    }

    /**
     * Starts a fresh accumulator for the paged fetch; a LinkedList keeps the repeated inserts at
     * index 0 cheap.
     */
    private void insertReadings(Date startDate, Date endDate, List<FlowsheetReading> readingsCache, int startIndex, boolean partialLoad) {
        List<FlowsheetReading> newReadings = new LinkedList<FlowsheetReading>();
        fetchAndAddReadings(startDate, endDate, readingsCache, startIndex, newReadings, partialLoad);
    }

    /**
     * A partial result needs an alert the user dismisses, after which the host hears
     * onDialogDismissed; a full result shows a toast and calls onSaveCompleted.
     */
    private void showResultAndClose(boolean partialLoad, int resTitle) {
        if (partialLoad) {
            DialogHelper.showAlert(getContext(), 0, resTitle, 0, new DialogHelper.DismissListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onDialogDismissed();
                }
            });
        }
        else {
            Toast.makeText(getContext(), resTitle, Toast.LENGTH_SHORT).show();
            listener.onSaveCompleted();
        }
    }

    /**
     * Shows the error, puts the form back to full opacity and clears submitting so the user can
     * try again.
     */
    private void notifyAddFailed() {
        DialogHelper.showErrorAlert(getContext(), R.string.wp_flowsheet_addreadingfail);
        progressView.setVisibility(View.GONE);
        scrollView.setAlpha(1.0f);
        submitting.set(false);
        listener.onAddFailed();
    }

    //******************************* Data fetching code starts here *************************/

    private void fetchAndAddReadings(Date startDate, Date endDate, List<FlowsheetReading> readingsCache, int startIndex, List<FlowsheetReading> readingList, boolean partialLoad) {
        // Fetches readings page by page. Each page goes in front of those already gathered, and
        // while the server reports more data the next request keeps startDate and ends at the
        // returned nextEndInstant. When done, everything goes into the cache at startIndex in one
        // insert. Unlike fetchReadings there is no page limit.
        FlowsheetWebService.getReadings(flowsheet.getEpisodeId(), startDate, endDate, new FlowsheetWebService.ReadingsListener() {
            @Override
            public void onFailure(WebServiceResult wsResult) {
                notifyAddFailed();
            }

            @Override
            public void onSuccess(GetReadingsResponse result) {
                readingList.addAll(0, result.getReadings());
                Date nextEndDate = result.getNextEndInstant();
                // Paging stops when the server reports no more data or returns no next end.
                if (result.getHasMoreData() && nextEndDate != null) {
                    fetchAndAddReadings(startDate, nextEndDate, readingsCache, startIndex, readingList, partialLoad);
                }
                else {
                    readingsCache.addAll(startIndex, readingList);
                    int messageResId = partialLoad ? R.string.wp_flowsheet_addreadingsaved_partial : R.string.wp_flowsheet_addreadingsaved;
                    // Per-row latest times are rebuilt after the insert so they include the new
                    // readings.
                    refreshStoredTimes();
                    showResultAndClose(partialLoad, messageResId);
                }
            }
        });
    }

    /**
     * Recursive search over readings from startIndex up to, not including, endIndex that relies on
     * ascending taken times. If a reading matches date in the time unit, returns the index of the
     * last match; otherwise returns the index where date would be inserted; -1 for an empty list.
     * Example: times [t1, t2, t3] and a date between t1 and t2: middle 1 is after date, so it
     * searches [0, 1); middle 0 is not after date, giving 1.
     */
    private int binarySearchReading(List<FlowsheetReading> readings, int startIndex, int endIndex, Date date, boolean isMidNight) {
        if (readings == null || readings.size() == 0) {
            // There are no readings for this flowsheet.
            return -1;
        }

        int start = startIndex;
        int end = endIndex;

        int middle = (start + end) / 2;

        // An empty range means the element just before end is not after date, so end is the
        // insertion index.
        if (middle == endIndex) {
            return end;
        }

        FlowsheetReading middleReading = readings.get(middle);
        Date middleDate = middleReading.getTakenTime();

        // Matches can repeat, so the scan forward finds the last one.
        if (isSameTimeUnit(middleDate, date, isMidNight)) {
            // This date is at the current index and may cover a lot of indices.
            // Increase the index as long as it matches.
            int size = readings.size();
            for (start = middle + 1; start < size; ++start) {
                if (isSameTimeUnit(readings.get(start).getTakenTime(), date, isMidNight)) {
                    middle = start;
                }
                else {
                    break;
                }
            }

            return middle;
        }

        // A one-element range: insert after it unless it lies after date.
        if (middle == startIndex) {
            if (!middleDate.after(date)) {
                // We found the index that this new date should be inserted at.
                return middle + 1;
            }
            return middle;
        }

        if (middleDate.after(date)) {
            // The date we are checking for insertion is located in the first half of the search range.
            return binarySearchReading(readings, startIndex, middle, date, isMidNight);
        }
        else {
            return binarySearchReading(readings, middle + 1, endIndex, date, isMidNight);
        }
    }

    /**
     * Compare two dates to check whether they are on the same time unit. If isAllDay is true,
     * we compare for dates, otherwise we compare times,
     *
     *
     * @param date1 date to compare
     * @param date2 date to compare
     * @param isAllDay indicate whether date1 and date2 are dates or times
     *
     * @return true if two dates are the same on a basis of date or time (determined by isAllDay)
     *
     * */
    private boolean isSameTimeUnit(Date date1, Date date2, boolean isAllDay) {
        if (isAllDay) {
            // this is a day readings flowsheet, check for year, month and date
            return DateUtil.isSameDay(date1, date2);
        } else {
            // this is a standard readings flowsheet, check for date and time
            return DateUtil.isSameDateAndTimeToSecond(date1, date2);
        }
    }

    /**
     * Post-increment: calls 1 to 5 see 0 to 4 and return false; the sixth sees 5 and returns true,
     * so at most five page requests are made per load.
     */
    private boolean reachedRetryLimit() {
        return loadAttempts++ >= 5;
    }
    /**
     * Initial load of an episode's readings, paged like fetchAndAddReadings. When the page limit
     * is hit, what was gathered is kept and a dialog names the date loading stopped at. On failure
     * the progress view is hidden and onWebServiceTaskFailed is called.
     */
    private void fetchReadings(final String episodeId, final Date startDate, final Date endDate, final List<FlowsheetReading> readingList) {
        if (reachedRetryLimit()) {
            storeReadingsLocally(episodeId, readingList);
            showIncompleteLoadDialog(endDate);
            return;
        }

        FlowsheetWebService.getReadings(episodeId, startDate, endDate, new FlowsheetWebService.ReadingsListener() {
            @Override
            public void onFailure(WebServiceResult wsResult) {
                progressMessageView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                progressView.setVisibility(View.GONE);
                onWebServiceTaskFailed(wsResult, true);
            }

            @Override
            public void onSuccess(GetReadingsResponse result) {
                readingList.addAll(0, result.getReadings());
                Date nextEndDate = result.getNextEndInstant();
                if (result.getHasMoreData() && nextEndDate != null) {
                    fetchReadings(episodeId, startDate, nextEndDate, readingList);
                }
                else {
                    storeReadingsLocally(episodeId, readingList);
                }
            }
        });
    }

    /**
     * Puts the loaded readings into the cache and binds the screen. A day flowsheet first takes
     * today's readings as the ones being edited and sets selectedDate from them; standard
     * flowsheets had selectedDate set in loadFlowsheet.
     */
    private void storeReadingsLocally(String episodeId, List<FlowsheetReading> readings) {
        if (flowsheet.isDayReadings()) {
            // A day based flowsheet starts out with today's readings.
            Date now = new Date();
            readingsByRowId.clear();
            for (FlowsheetReading reading : readings) {
                // Later readings of the same row replace earlier ones, so one reading per row
                // remains.
                if (DateUtil.isSameDay(reading.getTakenTime(), now)) {
                    readingsByRowId.put(reading.getRowId(), reading);
                }
            }
            addDerivedReadings(readingsByRowId);
            updateSelectedTime();
        }

        // A copy is cached, so the accumulator passed in is not shared with the cache.
        EpisodeCache.setReadings(episodeId, new ArrayList<>(readings));
        progressView.setVisibility(View.GONE);
        bindAll();
    }

    // Derived readings are those that are sent over the wire as metadata rather than individual readings.
    // We should handle these as if they were separate readings too.
    private void addDerivedReadings(Map<String, FlowsheetReading> readingsMap) {
        // Derived readings are gathered in a separate map and added afterwards, because putting
        // into readingsMap while iterating its values would throw ConcurrentModificationException.
        // Each derived reading is keyed by its fixed metadata row id, so several source readings
        // of one type leave only one derived reading.
        if (readingsMap == null) {
            return;
        }

        Map<String, FlowsheetReading> metadataReadings = new HashMap<>();
        FlowsheetReading metadataReading;

        for (FlowsheetReading reading : readingsMap.values()) {
            int typeCode = reading.getTypeCode();
            if (typeCode == 32012) {
                // Blood glucose: get the derived reading's related data and add it below.
                metadataReading = createDerivedReading(reading, "2", "bloodGlucose", GraphLegend.MetadataType.BLOOD_GLUCOSE);
                if (metadataReading != null) {
                    metadataReadings.put(metadataReading.getRowId(), metadataReading);
                }
            }
            else if (typeCode == 32069) {
                // VO2 max: get the derived reading's related data and add it below.
                metadataReading = createDerivedReading(reading, "5", "VO2MaxTestType", GraphLegend.MetadataType.VO2_MAX);
                if (metadataReading != null) {
                    metadataReadings.put(metadataReading.getRowId(), metadataReading);
                }
            }
        }

        readingsMap.putAll(metadataReadings);
    }

    /**
     * Build a derived reading based on metadata value.
     *
     * @param readingWithMetadata reading possibly contains metadata
     * @param metadataKey key of the metadata value in the reading
     * @param metadataRowId rowId of the metadata row
     * @param graphLegendMetadataType type of @see GraphLegend.MetadataType
     *
     * @return reading object containing metadata row and value or null if no metadata found
     * */
    private FlowsheetReading createDerivedReading(FlowsheetReading readingWithMetadata, String metadataKey, String metadataRowId, GraphLegend.MetadataType graphLegendMetadataType) {
        // Returns null when the metadata key has no value. Otherwise builds a custom list reading
        // for the metadata row, with its option from FlowsheetFakeMetadataRow.getMetadataValue and
        // both taken times copied from the source reading so it belongs to the same moment.
        // getMetadata() must not return null here.
        FlowsheetReading metadataReading = null;

        String metadataValueString = readingWithMetadata.getMetadata().get(metadataKey);
        if (!TextHelper.isEmpty(metadataValueString)) {
            // Create a metadata reading object, which pulls the required information from the standard reading.
            metadataReading = new FlowsheetReading();
            metadataReading.setRowId(metadataRowId);
            metadataReading.setCustomListOption(FlowsheetFakeMetadataRow.getMetadataValue(getContext(), metadataValueString, graphLegendMetadataType));
            metadataReading.setValueType(FlowsheetRowValueType.CUSTOM_LIST);
            metadataReading.setTakenTime(readingWithMetadata.getTakenTime());
            metadataReading.setOriginalTakenTime(readingWithMetadata.getOriginalTakenTime());
        }

        return metadataReading;
    }

    /**
     * Builds the save request in two passes. First, each non-metadata entry in rowValues becomes a
     * reading with its value, time and, when it replaces a stored reading, that reading's original
     * time and line. Second, each stored reading whose row now has no value is sent with nil
     * values so it is cleared. Metadata values travel as StrictMetadata on rows whose type matches
     * their base row.
     */
    private String buildSaveRequestXml() {
        StringBuilder xmlRequestBuilder = new StringBuilder();
        xmlRequestBuilder.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">")
                .append("<EpisodeID>").append(flowsheet.getEpisodeId()).append("</EpisodeID>")
                .append("<Readings>");

        // This strips the fake metadata rows out of a copy of rowValues, so their values are sent only as
        // strict metadata on their base row and never as readings of their own.
        Map<String, String> valuesToSend = new HashMap<>(rowValues);
        Map<String, String> strictMetadata = extractMetadataValues(valuesToSend);
        // This strips metadata readings from the field itself, not a copy, so they are gone from
        // readingsByRowId after any save attempt.
        removeMetadataEntries(readingsByRowId);

        for (Map.Entry<String, String> entry : valuesToSend.entrySet()) {

            String rowId = entry.getKey();
            String value = entry.getValue();

            FlowsheetRow row = rowsById.get(rowId);
            FlowsheetReading reading = readingsByRowId.get(rowId);

            // Every key here comes from rowValues, so the flag is true exactly when
            // readingsByRowId holds a reading for this row.
            boolean isEdited = !hasNoReadings() && (!rowValues.containsKey(rowId) || readingsByRowId.containsKey(rowId));
            xmlRequestBuilder.append("<NewFlowsheetReading>").append("<RowID>").append(rowId).append("</RowID>");

            // Each kind test appends its own value element; string and custom list values are
            // entity-escaped, numeric ones go out as stored in rowValues.
            if (row.isString()) {
                xmlRequestBuilder.append("<StringValue>").append(XmlUtils.convertXmlEntities(value, false)).append("</StringValue>");
            }

            if (row.isNumeric()) {
                xmlRequestBuilder.append("<NumericValue>").append(value).append("</NumericValue>");
            }

            if (row.isCustomList()) {
                xmlRequestBuilder.append("<CustomListValue>")
                        .append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\">")
                        .append(XmlUtils.convertXmlEntities(value, false)).append("</Value>")
                        .append("</CustomListValue>");
            }

            Date time = rowTimes.get(rowId);
            String timeValue;

            // If this row has no time, use the currently selected time.
            if (time == null) {
                timeValue = DateUtil.formatDateWithType(getContext(), selectedDate, DateUtil.DateFormatType.SERVER);
            }
            else {
                timeValue = DateUtil.formatDateWithType(getContext(), time, DateUtil.DateFormatType.SERVER);
            }

            xmlRequestBuilder.append("<InstantTaken>").append(timeValue).append("</InstantTaken>");

            // Original time and line number identify the stored reading being replaced; new rows
            // leave both out.
            if (!hasNoReadings() && reading != null) {
                timeValue = DateUtil.formatDateWithType(getContext(), reading.getOriginalTakenTime(), DateUtil.DateFormatType.SERVER);
                xmlRequestBuilder.append("<OriginalInstantTaken>").append(timeValue).append("</OriginalInstantTaken>");
            }

            xmlRequestBuilder.append("<IsEdited>").append(isEdited).append("</IsEdited>");

            if (!hasNoReadings() && reading != null) {
                xmlRequestBuilder.append("<Line>").append(reading.getLineNumber()).append("</Line>");
            }

            // Take the metadata associated with readings.
            appendStringMap(buildStrictMetadata(rowId, strictMetadata), "StrictMetadata", xmlRequestBuilder);

            xmlRequestBuilder.append("</NewFlowsheetReading>");
        }

        String nullValue;
        // Second pass: stored readings whose row no longer has a value, such as a cleared text
        // field or a cleared option; rows unknown to rowsById are skipped because their value kind
        // can't be chosen.
        for (Map.Entry<String, FlowsheetReading> entry : readingsByRowId.entrySet()) {

            final String rowId = entry.getKey();
            FlowsheetReading reading = entry.getValue();
            FlowsheetRow row = rowsById.get(rowId);
            if (rowValues.containsKey(rowId) || row == null) {
                continue;
            }

            xmlRequestBuilder.append("<NewFlowsheetReading>").append("<RowID>").append(rowId).append("</RowID>");
            if (row.isString()) {
                xmlRequestBuilder.append("<StringValue i:nil=\"true\"></StringValue>");
            }

            if (row.isNumeric()) {
                xmlRequestBuilder.append("<NumericValue i:nil=\"true\"></NumericValue>");
            }

            if (row.isCustomList()) {
                xmlRequestBuilder.append("<CustomListValue>")
                        .append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\" ")
                        .append(" i:nil=\"true\"></Value>")
                        .append("</CustomListValue>");
            }

            // A cleared reading is sent at its stored taken time and original time.
            nullValue = DateUtil.formatDateWithType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.SERVER);
            xmlRequestBuilder.append("<InstantTaken>").append(nullValue).append("</InstantTaken>");

            nullValue = DateUtil.formatDateWithType(getContext(), reading.getOriginalTakenTime(), DateUtil.DateFormatType.SERVER);
            xmlRequestBuilder.append("<OriginalInstantTaken>").append(nullValue).append("</OriginalInstantTaken>");

            xmlRequestBuilder.append("<IsEdited>true</IsEdited>")
                    .append("<Line>").append(reading.getLineNumber()).append("</Line>")
                    .append("</NewFlowsheetReading>");

        }
        xmlRequestBuilder.append("</Readings>").append("</AddReadingsRequest>");

        return xmlRequestBuilder.toString();
    }

    /**
     * Extract metadata values from readings and store them in an hashmap.
     *
     * @param readings a hashmap which contains rowId as key and base reading value as value
     *
     * @return a hashmap containing metadata value in a string format.
     */
    private Map<String, String> extractMetadataValues(Map<String, String> readings) {
        // Moves every entry whose row is a FlowsheetFakeMetadataRow out of readings into the
        // returned map. Keys are removed in a second loop, because removing from the map while
        // iterating its keySet would throw ConcurrentModificationException. Returns an empty map
        // when the flowsheet or map is null.
        Map<String, String> rv = new HashMap<>();
        if (flowsheet == null || readings == null) {
            return rv;
        }

        Map<String, FlowsheetRow> rows = flowsheet.getRowMap();

        Set<String> rowIdSet = readings.keySet();

        for (String rowId : rowIdSet) {
            FlowsheetRow row = rows.get(rowId);
            String value = readings.get(rowId);
            if (row instanceof FlowsheetFakeMetadataRow && value != null) {
                rv.put(rowId, value);
            }
        }

        for (String rowIdToRemove : rv.keySet()) {
            readings.remove(rowIdToRemove);
        }

        return rv;
    }

    /**
     * Remove metadata reading from readings.
     *
     * @param readings a hashmap which contains rowId as key and base reading as value
     */
    private void removeMetadataEntries(Map<String, FlowsheetReading> readings) {
        // Same two-step removal as extractMetadataValues, applied to stored readings; nothing is
        // returned.
        if (flowsheet == null || readings == null) {
            return;
        }

        Map<String, FlowsheetRow> rows = flowsheet.getRowMap();
        ArrayList<String> rowIdToRemove = new ArrayList<>();

        Set<String> rowIdSet = readings.keySet();

        for (String rowId : rowIdSet) {
            FlowsheetRow row = rows.get(rowId);
            if (row instanceof FlowsheetFakeMetadataRow) {
                rowIdToRemove.add(rowId);
            }
        }

        for (String id : rowIdToRemove) {
            readings.remove(id);
        }
    }

    /**
     * Build the strict metadata to send with the value of a row
     * @param rowId the row whose value will be sent back to server
     * @param valueMetadata metadata values keyed by their metadata row id
     * @return extracted metadata corresponding to value
     */
    private Map<String, String> buildStrictMetadata(String rowId, Map<String, String> valueMetadata) {

        // Returns the pairs sent as StrictMetadata with a row's value. Rows of two fixed types
        // always get a fixed pair. Any other row collects values of metadata rows whose base row
        // has the same type, for the two types handled, each under its own key. Example: a row of
        // type 32012 with one metadata row based on a 32012 row holding v gives the map with key 2
        // and value v; a row of type 32065 gives key 3 with value 2.
        Map<String, String> metadata = new HashMap<>();
        if (flowsheet == null) {
            return metadata;
        }

        Map<String, FlowsheetRow> rows = flowsheet.getRowMap();
        FlowsheetRow row = rows.get(rowId);

        if (row == null) {
            return metadata;
        }

        if (row.getType() == 32065) {
            metadata.put("3", "2");
        }
        else if (row.getType() == 32064) {
            metadata.put("3", "1");
        }
        else if (valueMetadata != null) {
            Set<String> rowIdSet = valueMetadata.keySet();

            for (String key : rowIdSet) {
                // The cast holds because extractMetadataValues only collects keys of
                // FlowsheetFakeMetadataRow rows.
                FlowsheetFakeMetadataRow metadataRow = (FlowsheetFakeMetadataRow) rows.get(key);
                if (metadataRow != null) {
                    int readingRowType = row.getType();
                    int metadataType = metadataRow.getBaseRow().getType();

                    if (readingRowType == 32012 && metadataType == 32012) {
                        metadata.put("2", valueMetadata.get(key));
                    }
                    else if (readingRowType == 32069 && metadataType == 32069) {
                        metadata.put("5", valueMetadata.get(key));
                    }
                }
            }
        }

        return metadata;
    }

    /**
     * Append string map as an xml collection to source string.
     *
     * @param map hashmap as key/value pair
     * @param sectionName name of this section
     * @param builder source string builder
     */
    public static void appendStringMap(Map<String, String> map, String sectionName, StringBuilder builder) {
        // Writes nothing for a null or empty map. Otherwise it writes an element named after
        // sectionName holding a single KeyValueOfstringstring element in which every pair appears
        // as a Key element followed by a Value element; keys and values are not escaped.
        if (map == null || map.size() == 0) {
            return;
        }

        builder.append("<").append(sectionName).append(">");
        builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");

        Set<String> rowIdSet = map.keySet();

        for (String rowId : rowIdSet) {
            builder.append("<Key>").append(rowId).append("</Key>");
            builder.append("<Value>").append(map.get(rowId)).append("</Value>");
        }

        builder.append("</KeyValueOfstringstring>");
        builder.append("</").append(sectionName).append(">");
    }

    /**
     * Builds a delete as a save where every stored reading is sent with nil values at its stored
     * taken and original times, marked edited and carrying its line number.
     */
    private String buildDeleteRequestXml() {
        StringBuilder xmlRequestBuilder = new StringBuilder();
        xmlRequestBuilder.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">")
                .append("<EpisodeID>").append(flowsheet.getEpisodeId()).append("</EpisodeID>")
                .append("<Readings>");
        for (Map.Entry<String, FlowsheetReading> entry : readingsByRowId.entrySet()) {

            String id = entry.getKey();
            FlowsheetReading reading = entry.getValue();

            FlowsheetRow row = rowsById.get(id);
            if(row == null) {
                // Readings whose row is unknown can't be typed, so they are skipped.
                continue;
            }

            xmlRequestBuilder.append("<NewFlowsheetReading>")
                    .append("<RowID>").append(id).append("</RowID>");

            if (row.isString()) {
                xmlRequestBuilder.append("<StringValue i:nil=\"true\"></StringValue>");
            }

            if (row.isNumeric()) {
                xmlRequestBuilder.append("<NumericValue i:nil=\"true\"></NumericValue>");
            }

            if (row.isCustomList()) {
                xmlRequestBuilder.append("<CustomListValue>")
                        .append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\" ").append(" i:nil=\"true\"></Value>")
                        .append("</CustomListValue>");
            }

            String nullDate = DateUtil.formatDateWithType(getContext(), reading.getTakenTime(), DateUtil.DateFormatType.SERVER);
            xmlRequestBuilder.append("<InstantTaken>").append(nullDate).append("</InstantTaken>");

            nullDate = DateUtil.formatDateWithType(getContext(), reading.getOriginalTakenTime(), DateUtil.DateFormatType.SERVER);
            xmlRequestBuilder.append("<OriginalInstantTaken>").append(nullDate).append("</OriginalInstantTaken>");

            xmlRequestBuilder.append("<IsEdited>true</IsEdited>")
                    .append("<Line>").append(reading.getLineNumber()).append("</Line>")
                    .append("</NewFlowsheetReading>");
        }

        xmlRequestBuilder.append("</Readings>")
                .append("</AddReadingsRequest>");
        return xmlRequestBuilder.toString();
    }

    //******************************* Binding code starts here *************************/

    private void bindBanner() {
        // Shows the configurable header text only when it is not blank.
        String banner = CustomStrings.getString(getContext(),  CustomStrings.StringType.TRACK_MY_HEALTH_HEADER);
        if (!StringUtils.isNullOrWhiteSpace(banner)) {
            bannerView.setText(banner);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills rowsContainer with one cell per cached row. The cached list is changed in place first:
     * metadata rows go in after their base rows and the combined insulin row is split in two, and
     * onStop reverses both. Header entries become section headers; custom list rows get the option
     * picker and the rest get text inputs.
     */
    private void bindRows() {
        // Leave room for the info button on every row if any row has instructions
        for (FlowsheetRow row : flowsheet.getRows()) {
            if (!StringUtils.isNullOrWhiteSpace(row.getInstructions())) {
                showUnits = true;
                break;
            }
        }

        // Now we have all the data we need to populate the screen - get layout inflater to create
        // new views to display all rows.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The changes below are made to the list as returned by the cache, and onStop undoes them
        // on that same list.
        List<FlowsheetRowWithReadings> tempReadings = EpisodeCache.getRowsForEpisode(flowsheet.getEpisodeId());
        insertMetadataRows(getContext(), tempReadings);
        extractInsulinRow(tempReadings);
        for (FlowsheetRowWithReadings rowWithReadings  : tempReadings) {
            if (rowWithReadings instanceof DummyRowWithReadings) {
                // Add group header
                addSectionHeader(rowWithReadings, layoutInflater);
            } else {
                final View convertView = layoutInflater.inflate(R.layout.wp_tmh_add_reading_cell, rowsContainer, false);
                final ImageView infoButton = (ImageView) convertView.findViewById(R.id.wp_flowsheet_row_more_info);
                final TextView nameView = (TextView) convertView.findViewById(R.id.wp_flowsheet_row_name);
                final TextView timeView = (TextView) convertView.findViewById(R.id.wp_flowsheet_row_time);

                final EditText firstValueInput = (EditText) convertView.findViewById(R.id.wp_flowsheet_row_reading);
                final TextView firstReadOnlyValue = (TextView) convertView.findViewById(R.id.wp_flowsheet_row_reading_noneditable);
                final TextView slashView = (TextView) convertView.findViewById(R.id.wp_flowsheet_row_reading_slash);

                final EditText secondValueInput = (EditText) convertView.findViewById(R.id.wp_flowsheet_row_reading2);
                final TextView secondReadOnlyValue = (TextView) convertView.findViewById(R.id.wp_flowsheet_row_reading2_noneditable);
                final TextView unitView = (TextView) convertView.findViewById(R.id.wp_flowsheet_row_reading_unit);

                // avoid talkback reading out the cell and the slash badge.
                convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                slashView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // The info button is announced as labeled by the row name.
                ViewCompat.setAccessibilityDelegate(infoButton, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        info.setLabeledBy(nameView);
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    }
                });

                // For custom list rows this delegate stays; for the other rows bindRowViews
                // replaces it with one that reads out the value.
                ViewCompat.setAccessibilityDelegate(firstValueInput, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        info.setLabeledBy(infoButton);
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    }
                });

                // Determine row type and handle custom list separately
                bindInfoButton(rowWithReadings, infoButton);
                nameView.setText(rowWithReadings.getLabel());
                bindTimeView(rowWithReadings, timeView);

                // null for a row with no stored reading at this time.
                FlowsheetReading reading = readingsByRowId.get(rowWithReadings.getRowId());

                if (rowWithReadings.isCustomList()) {
                    // Custom list cells use the unit view as the empty placeholder and the slash
                    // view for the chosen option's text.
                    bindCustomRow(rowWithReadings, reading, convertView, unitView, slashView, timeView);
                }
                else {
                    bindUnitView(rowWithReadings, unitView);
                    bindRowViews(rowWithReadings, reading, convertView, nameView, timeView, firstValueInput, firstReadOnlyValue, slashView, secondValueInput, secondReadOnlyValue, unitView);
                }
                rowsContainer.addView(convertView);
            }
        }
    }

    private void bindInstructions() {
        String instructions = flowsheet.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            instructionsView.setText(instructions);
            instructionsView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoneditableSnackbar() {
        // The read-only notice stays until dismissed and names the date in long form.
        String date = DateUtil.formatDateWithType(getContext(), selectedDate, DateUtil.DateFormatType.LONG);
        String dateMessage = getString(R.string.wp_flowsheet_noneditable_readings_exist_message, date);
        Snackbar snackbar = Snackbar.make(dateRootView, dateMessage, Snackbar.LENGTH_INDEFINITE);

        // Align Snackbar text to center
        TextView snackTextView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackTextView != null) {
            snackTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    private void addSectionHeader(FlowsheetRowWithReadings rowWithReadings, LayoutInflater layoutInflater) {
        // Header rows carry only text, shown in the theme's header color when a theme exists.
        String sectionHeader = ((DummyRowWithReadings) rowWithReadings).getText();
        TextView sectionHeaderView = (TextView)layoutInflater.inflate(R.layout.wp_section_header_view_holder, rowsContainer, false);
        sectionHeaderView.setText(sectionHeader);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            sectionHeaderView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        rowsContainer.addView(sectionHeaderView);
    }

    private void bindInfoButton(final FlowsheetRowWithReadings rowWithReadings, ImageView infoButton) {
        // A two-row entry joins both rows' info texts with a space, or uses whichever one is not
        // blank.
        String infoText = rowWithReadings.getInfoText();
        if (rowWithReadings instanceof FlowsheetTwoRowsWithReadings) {
            String localInstructions = ((FlowsheetTwoRowsWithReadings)rowWithReadings).getSecondInfoText();
            if (StringUtils.isNullOrWhiteSpace(infoText)) {
                infoText = localInstructions;
            }
            else if (!StringUtils.isNullOrWhiteSpace(localInstructions)) {
                infoText = infoText + " " + localInstructions;
            }
        }

        // Without a message the button is hidden, keeping its space if other rows show one.
        if (!StringUtils.isNullOrWhiteSpace(infoText)) {
            UiUtil.applyIconColor(getContext(), infoButton.getDrawable());
            final String message = infoText;
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showInfo(getContext(), message);
                }
            });
        }
        else {
            infoButton.setVisibility(showUnits ? View.INVISIBLE : View.GONE);
        }
    }

    // For common rows with textboxes and read only textviews
    private void bindRowViews(final FlowsheetRowWithReadings row,
                              FlowsheetReading reading,
                              final View convertView,
                              final TextView label,
                              final TextView timeView,
                              final EditText editText,
                              final TextView readOnlyValue,
                              final TextView slash,
                              final EditText editText2,
                              final TextView readOnly2,
                              final TextView emptyMessage) {

        // Binds a text-input cell. A two-row entry counts as having a reading if either half has
        // one. Read-only cells without one show the empty message in the unit view, which arrives
        // as emptyMessage; otherwise editable cells get inputs wired through bindReadingInput and
        // read-only cells show the value as plain text. Shown values come from rowValues, which
        // getFirstReadingDate filled from the readings.
        boolean hasReading = reading != null || (row instanceof FlowsheetTwoRowsWithReadings && readingsByRowId.get(((FlowsheetTwoRowsWithReadings)row).getSecondRowId()) != null);
        if (readOnly && !hasReading) {
            emptyMessage.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            if(readOnly) {
                readOnlyValue.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.VISIBLE);
                // Registered so refreshValueViews can rewrite it later.
                valueViews.put(row.getRowId(), editText);
                bindReadingInput(label, timeView, editText, row, row.getRow());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.requestFocus();

                        // requestFocus does nothing if the view is already focused,
                        // even if the keyboard was dismissed by other actions, so
                        // focus again and show the soft keyboard with some delay
                        if (!flowsheet.isDayReadings()) {
                            editText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editText.requestFocus();
                                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 500);
                        }
                    }
                });
            }
            if (reading != null) {
                // The shown text comes from rowValues rather than the reading; numeric text is
                // parsed with Double.parseDouble only when isNumeric accepts it, then reformatted
                // to the row's decimals for display.
                String value = rowValues.get(row.getRowId());
                if (row.isNumeric() && TrackMyHealthUtils.isNumeric(value)) {
                    if (readOnly) {
                        readOnlyValue.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), reading.isAbnormal()));
                    } else {
                        editText.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), reading.isAbnormal()));
                    }
                    value = NumberFormatUtil.formatLocalized(Double.parseDouble(value), row.getDecimalPlaces());
                }
                if (readOnly) {
                    readOnlyValue.setText(displayValue(value));
                } else {
                    editText.setText(displayValue(value));
                }
            }
            if (!readOnly) {
                if (row.isNumeric()) {
                    ViewHelper.setNumericInput(editText);
                    if (row.isSystolic() || row.isDiastolic()) {
                        // Systolic and diastolic inputs are held to their minimum width.
                        editText.setMaxWidth(editText.getMinWidth());
                    }
                } else {
                    // Free text input
                    editText.setMaxWidth(Integer.MAX_VALUE);
                    editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }

            if (row instanceof FlowsheetTwoRowsWithReadings) {
                final FlowsheetTwoRowsWithReadings twoRowsWithReadings = (FlowsheetTwoRowsWithReadings)row;

                if (readOnly) {
                    readOnly2.setVisibility(View.VISIBLE);
                }
                else {
                    bindReadingInput(label, timeView, editText2,row, twoRowsWithReadings.getSecondRow());
                    editText2.setVisibility(View.VISIBLE);
                    valueViews.put(twoRowsWithReadings.getSecondRowId(), editText2);
                    // Moving focus down from the first input goes to the second.
                    editText.setNextFocusDownId(editText2.getId());
                }

                slash.setVisibility(View.VISIBLE);

                FlowsheetReading reading2 = readingsByRowId.get(twoRowsWithReadings.getSecondRowId());
                if (reading2 != null) {
                    String value2 = rowValues.get(twoRowsWithReadings.getSecondRowId());
                    if (twoRowsWithReadings.isSecondNumeric() && TrackMyHealthUtils.isNumeric(value2)) {

                        if (readOnly) {
                            readOnly2.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), reading2.isAbnormal()));
                        } else  {
                            editText2.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), reading2.isAbnormal()));
                        }

                        value2 = NumberFormatUtil.formatLocalized(Double.parseDouble(value2), twoRowsWithReadings.getSecondDecimalPlaces());
                    }

                    if (readOnly) {
                        readOnly2.setText(displayValue(value2));
                    } else {
                        editText2.setText(displayValue(value2));
                    }
                }

                if (!readOnly) {
                    if (twoRowsWithReadings.isSecondNumeric()) {
                        ViewHelper.setNumericInput(editText2);
                        if (twoRowsWithReadings.isSecondSystolic() || twoRowsWithReadings.isSecondDiastolic()) {
                            editText2.setMaxWidth(editText2.getMinWidth());
                        }
                    } else {
                        // Free text input
                        editText2.setMaxWidth(Integer.MAX_VALUE);
                        editText2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    }
                }
            }
        }

        // Accessibility text is built when node info is requested, from the inputs' current text,
        // so it follows what the user has typed; a two-row entry reads both halves under the row
        // label.
        ViewCompat.setAccessibilityDelegate(label, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if(row instanceof FlowsheetTwoRowsWithReadings) {
                    String systolicResultDescription;
                    if (TextHelper.isEmpty(editText.getText().toString())) {
                        systolicResultDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text));
                    } else {
                        systolicResultDescription = getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text), editText.getText().toString(), row.getTitle());
                    }
                    String diastolicResultDescription;
                    if (TextHelper.isEmpty(editText2.getText().toString())) {
                        diastolicResultDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text));
                    } else {
                        diastolicResultDescription = getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text), editText2.getText().toString(), row.getTitle());
                    }
                    info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_bp_readings_label, label.getText().toString(), systolicResultDescription, diastolicResultDescription));
                } else {
                    if(TextHelper.isEmpty(editText.getText().toString())) {
                        info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getLabel()));
                    }
                    else {
                        info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_reading_value, row.getLabel(), editText.getText().toString(), row.getTitle()));
                    }
                }
            }
        });

        // Replaces the delegate set on this input in bindRows.
        ViewCompat.setAccessibilityDelegate(editText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // In a two-row element the first input box holds the systolic value
                if (row instanceof FlowsheetTwoRowsWithReadings) {
                    String systolicResultDescription;
                    if (TextHelper.isEmpty(editText.getText().toString())) {
                        systolicResultDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text));
                    } else {
                        systolicResultDescription = getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text), editText.getText().toString(), row.getTitle());
                    }
                    info.setContentDescription(systolicResultDescription);
                } else {
                    if (TextHelper.isEmpty(editText.getText().toString())) {
                        info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getLabel()));
                    }
                    else {
                        info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_reading_value, row.getLabel(), editText.getText().toString(), row.getTitle()));
                    }
                }
            }
        });

        if(row instanceof FlowsheetTwoRowsWithReadings) {
            ViewCompat.setAccessibilityDelegate(editText2, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String diastolicResultDescription;
                    if (TextHelper.isEmpty(editText2.getText().toString())) {
                        diastolicResultDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text));
                    } else {
                        diastolicResultDescription = getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text), editText2.getText().toString(), row.getTitle());
                    }
                    info.setContentDescription(diastolicResultDescription);
                }
            });
        }
    }

    // For Itemized list type rows
    private void bindCustomRow( final FlowsheetRowWithReadings row, FlowsheetReading reading, View convertView, final TextView valueText, final TextView label, final TextView timeView) {

        // Binds a custom list cell. The view named valueText is the cell's unit view, used as the
        // empty placeholder, and label is the slash view, which shows the chosen option. Editable
        // cells register both views and open the option list on tap, asking for a time first on
        // day flowsheets when the row has none.
        if (reading == null) {
            valueText.setVisibility(View.VISIBLE);
            if (readOnly) {
                valueText.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            }
        }
        else {
            // formatValue(true, …) gives the display text of the stored option.
            label.setText(reading.formatValue(true, row.getDecimalPlaces()));
            label.setVisibility(View.VISIBLE);
        }

        if (!readOnly) {
            valueViews.put(row.getRowId(), label);
            emptyLabelViews.put(row.getRowId(), valueText);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flowsheet.isDayReadings() && !rowTimes.containsKey(row.getRowId())) {
                        // Pick the time first; the list is shown once the time is selected.
                        AddFlowsheetReadingsFragment.this.timeView = timeView;
                        optionLabelView = label;
                        optionValueView = valueText;
                        selectedReadingRow = row;
                        timeEditPending = true;
                        showTimePicker(selectedDate, TrackMyHealthUtils.getReadingDate(flowsheet, selectedReadingRow.getRowId()), row.getLabel(),
                                getString(R.string.wp_flowsheet_select_time_message));
                    }
                    else {
                        showCustomListPicker(label, valueText, row.getRow());
                    }
                }
            });
        }
    }

    private void showCustomListPicker(final TextView label, final TextView valueText, final FlowsheetRow row) {
        // Shows the options of a custom list row in a dialog. Its clear button and an option whose
        // value is empty both remove the row's value; any other option stores its value in
        // rowValues and shows its display name. Tapping the option already chosen only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.wp_tmh_custom_list_dialog, null);
        builder.setTitle(row.getName())
                .setNegativeButton(R.string.wp_flowsheet_clear_custom_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        optionIndices.remove(row.getId());
                        rowValues.remove(row.getId());
                        label.setVisibility(View.GONE);
                        valueText.setVisibility(View.VISIBLE);
                    }
                });
        // Kept in a field so the item listener can dismiss it.
        optionsDialog = builder.create();

        // Set instructions (optional) shown above the options
        String instructions = row.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            TextView instructionsView = (TextView) dialogView.findViewById(R.id.wp_Flowsheet_CustomListInstructions);
            instructionsView.setText(instructions);
        }

        // Set list of options
        final CustomListAdapter adapter = new CustomListAdapter(getContext(), row.getCustomListOptions());
        ListView customList = (ListView) dialogView.findViewById(R.id.wp_Flowsheet_CustomListOptions);
        customList.setAdapter(adapter);
        // Preselect existing entry
        final Integer existingEntryId = optionIndices.get(row.getId());
        // existingEntryId is read once when the dialog opens, so the comparison below is against
        // the choice at that time.
        if (existingEntryId != null) {
            customList.setItemChecked(existingEntryId, true);
        }

        customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((existingEntryId == null) || (position != existingEntryId)) {
                    optionIndices.put(row.getId(), position);
                    CustomListOption option = (CustomListOption) parent.getItemAtPosition(position);
                    String key = option.getValue();
                    if (TextHelper.isEmpty(key)) {
                        rowValues.remove(row.getId());
                        label.setVisibility(View.GONE);
                        valueText.setVisibility(View.VISIBLE);
                    } else {
                        // The option's value is what gets stored and sent; its display name is
                        // only shown.
                        rowValues.put(row.getId(), key);
                        label.setText(option.getDisplayName());
                        valueText.setVisibility(View.GONE);
                        label.setVisibility(View.VISIBLE);
                    }
                    hasChanges = true;
                }
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setView(dialogView);
        optionsDialog.setOwnerActivity(getActivity());
        optionsDialog.show();
    }

    private void bindUnitView(FlowsheetRowWithReadings row, TextView unitView) {
        // Shows the first row's title, or for a two-row entry the second row's units when the
        // title is blank; nothing is shown when both are blank.
        String unit = row.getTitle();
        if (StringUtils.isNullOrWhiteSpace(unit) && (row instanceof FlowsheetTwoRowsWithReadings)) {
            unit = ((FlowsheetTwoRowsWithReadings)row).getSecondUnits();
        }

        if(!StringUtils.isNullOrWhiteSpace(unit)) {
            unitView.setText(unit);
            unitView.setVisibility(View.VISIBLE);
        }
    }
    private void bindTimeView(final FlowsheetRowWithReadings row, final TextView timeView) {
        // Only day flowsheets show per-row times. Tapping the time opens the picker at the row's
        // stored time, or at the time from getReadingDate when none is stored; the picked time
        // reaches this row through selectedReadingRow.
        if (this.flowsheet.isDayReadings()) {
            Date rowTime = rowTimes.get(row.getRowId());
            if (rowTime != null) {
                timeView.setText(DateUtil.formatDateWithType(getContext(), rowTime, DateUtil.DateFormatType.TIME));
                timeView.setVisibility(View.VISIBLE);
            }

            if (!readOnly) {
                timeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddFlowsheetReadingsFragment.this.timeView = timeView;
                        selectedReadingRow = row;
                        Date time = rowTimes.get(row.getRowId());

                        if (time == null) {
                            time = TrackMyHealthUtils.getReadingDate(flowsheet, row.getRowId());
                        }

                        showTimePicker(selectedDate, time, row.getLabel(), getString(R.string.wp_flowsheet_select_time_message));
                    }
                });
            }
        }
    }

    //******************************* Data managing code starts here *************************/

    public String validateValue(String value, boolean checkRange, boolean checkMax, double maxValue, boolean checkMin, double minValue, String unit, int decimals) {
        // Public. Returns an error message or null. checkRange turns checking on, and non-numeric
        // text then fails at once. With both bounds set, the combined message wins. Example: min
        // 40, max 200 and value 250 give the out-of-range message; with only a max of 200 the same
        // value gives the above-maximum message.
        if (checkRange) {
            if (!TrackMyHealthUtils.isNumeric(value)) {
                return getString(R.string.wp_flowsheet_valuenotnumeric, value, unit);
            } else {
                double numericValue = Double.parseDouble(value);
                if (checkMax && checkMin && (numericValue > maxValue || numericValue < minValue)) {
                    return getString(R.string.wp_flowsheet_valueoutofrange,
                            NumberFormatUtil.formatLocalized(numericValue, decimals), unit, NumberFormatUtil.formatLocalized(minValue, decimals), NumberFormatUtil.formatLocalized(maxValue, decimals));
                }
                if (checkMax && numericValue > maxValue) {
                    return getString(R.string.wp_flowsheet_valueabovemaximum,
                            NumberFormatUtil.formatLocalized(numericValue, decimals), unit, NumberFormatUtil.formatLocalized(maxValue, decimals));
                }
                if (checkMin && numericValue < minValue) {
                    return getString(R.string.wp_flowsheet_valuebelowminimum,
                            NumberFormatUtil.formatLocalized(numericValue, decimals), unit, NumberFormatUtil.formatLocalized(minValue, decimals));
                }
            }
        }
        return null;
    }

    private String validateReadings() {
        // Checks run in this order: at least one non-metadata value, a complete blood pressure
        // pair, then each value's range; the first failure is returned, and HashMap order decides
        // which of several bad values is reported.
        if (!hasEditableRow()) {
            return getString(R.string.wp_flowsheet_add_reading_no_rows);
        }

        if (flowsheet.hasBloodPressure() && !isBloodPressureComplete(rowValues)) {
            return getString(R.string.wp_flowsheet_blood_pressure_incomplete);
        }

        for (Map.Entry<String, String> entry : rowValues.entrySet()) {

            String rowId = entry.getKey();
            String value = entry.getValue();
            FlowsheetRow row = rowsById.get(rowId);
            // rowsById must hold every rowValues key; row.isNumeric() is what turns the range
            // check on.
            String validationError = validateValue(value, row.isNumeric(), row.hasMaxValue(), row.getMaxValue(), row.hasMinValue(), row.getMinValue(), row.getName(), row.getDecimalPlaces());
            if(validationError != null) {
                return validationError;
            }
        }

        return null;
    }

    private void checkAbnormalAndSave() {
        // Collects the names of numeric rows whose value is above the abnormal high or below the
        // abnormal low. With none, saving starts at once; otherwise a confirmation lists them, and
        // its positive callback continues saving while the negative one returns to the form.
        // Example: abnormal high 140 and value 150 add the row's name.
        List<String> abnormalRows = new ArrayList<>();

        for (Map.Entry<String, String> entry : rowValues.entrySet()) {

            String rowId = entry.getKey();
            String value = entry.getValue();
            FlowsheetRow row = rowsById.get(rowId);

            if (row.isNumeric() && TrackMyHealthUtils.isNumeric(value)) {
                double numericValue = Double.parseDouble(value);
                boolean isOutsideRange = false;
                if (row.hasAbnormalHigh()) {
                    double abnormalHighValue = row.getAbnormalHigh();
                    isOutsideRange = numericValue > abnormalHighValue;
                }
                if (row.hasAbnormalLow()) {
                    double abnormalLowValue = row.getAbnormalLow();
                    isOutsideRange = isOutsideRange || numericValue < abnormalLowValue;
                }
                if (isOutsideRange) {
                    abnormalRows.add(row.getName());
                }
            }
        }

        if (abnormalRows.size() == 0) {
            startSave();
        }
        else {
            Map<String, String> args = new HashMap<>();
            args.put("AbnormalRowNames", joinRowNames(abnormalRows));
            String challengeMessage = CustomStrings.getFormattedString(getContext(), CustomStrings.StringType.ABNORMAL_FLOWSHEET_READING_ALERT, args);
            String challengeCancel = getString(R.string.wp_flowsheet_add_readings_continue_saving);
            String challengeOk = getString(R.string.wp_flowsheet_add_readings_go_back);
            DialogHelper.showTextConfirmation(getContext(), "", challengeMessage, challengeCancel, challengeOk, new DialogHelper.ButtonListener() {
                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    //User chooses to go back
                }

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    //User chooses to continue saving
                    startSave();
                }

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    private String joinRowNames(List<String> abnormalRows) {
        // Joined with the configurable primary list separator.
        return TextHelper.join(abnormalRows, CustomStrings.getString(getContext(), CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
    }


    /**
     * True when adding new readings, false when editing stored ones.
     */
    private boolean hasNoReadings() {
        return readingsByRowId.isEmpty();
    }

    /**
     * Returns true when both halves of the pair or neither have a value. Example: only a systolic
     * value leaves 1 and returns false; both reach 3 and return true as soon as the second is
     * seen; none leaves 0 and returns true.
     */
    private boolean isBloodPressureComplete(Map<String, String> rowValues) {
        if (!flowsheet.hasBloodPressure()) {
            return true;
        }

        // Bit 1 marks an edited systolic row, bit 2 an edited diastolic row.
        int bloodPressureRowTypesToBeEdited = 0;

        for (String rowId : rowValues.keySet()) {
            FlowsheetRow row = rowsById.get(rowId);

            if (row.isSystolic()) {
                bloodPressureRowTypesToBeEdited = bloodPressureRowTypesToBeEdited | 1;
            }
            else if (row.isDiastolic()) {
                bloodPressureRowTypesToBeEdited = bloodPressureRowTypesToBeEdited | 2;
            }

            if (bloodPressureRowTypesToBeEdited == 3) {
                return true;
            }
        }

        // We allow submitting zero readings.
        if (bloodPressureRowTypesToBeEdited == 0) {
            return true;
        }

        return false;
    }

    private boolean hasEditableRow() {
        // True if any value belongs to a row that is not a metadata row; a form holding only a
        // metadata choice counts as empty.
        for (String rowId : rowValues.keySet()) {
            if (!(rowsById.get(rowId) instanceof FlowsheetFakeMetadataRow)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blank values show a placeholder string.
     */
    private String displayValue(String value) {
        return StringUtils.isNullOrWhiteSpace(value) ? getString(R.string.wp_flowsheet_dummy_reading) : value;
    }

    /**
     * Wires one input. On losing focus the trimmed text is stored: empty removes the row's value,
     * numeric text is parsed with FormatterUtil.parseNumber, rounded to the row's decimals,
     * written back, validated and stored in invariant form, and any other text is stored as typed.
     * On gaining focus with valid input it records the focused view and, for day flowsheets, opens
     * the time picker when the row has no time yet.
     */
    private void bindReadingInput(final TextView optionSummaryView, final TextView timeView, final EditText valueView, final FlowsheetRowWithReadings readingsRow,  final FlowsheetRow row) {
        // Input is limited to 30 characters from the allowed character set.
        valueView.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext()), new InputFilter.LengthFilter(30)});
        valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String value = ((EditText) v).getText().toString().trim();
                    if (TextHelper.isEmpty(value)) {
                        // hasChanges is set only when a value actually existed.
                        if (rowValues.containsKey(row.getId())) {
                            rowValues.remove(row.getId());
                            hasChanges = true;
                        }
                    } else {
                        // Validate value, truncating if necessary
                        if (row.isNumeric()) {
                            try {
                                // The rounded text is parsed again so the check, the stored value
                                // and the shown text all use the same number.
                                String formattedValue = NumberFormatUtil.formatLocalized(FormatterUtil.parseNumber(value), row.getDecimalPlaces());
                                ((EditText)v).setText(formattedValue);
                                double numericValue = FormatterUtil.parseNumber(formattedValue);
                                // Passed as Double.toString text because validateValue parses with
                                // Double.parseDouble.
                                String validationError = validateValue(Double.toString(numericValue), row.isNumeric(), row.hasMaxValue(), row.getMaxValue(), row.hasMinValue(),
                                        row.getMinValue(), row.getName(), row.getDecimalPlaces());
                                if (validationError == null) {
                                    // Invariant form lets checkAbnormalAndSave and the save
                                    // request read the value whatever the display locale.
                                    rowValues.put(row.getId(), NumberFormatUtil.formatInvariant(numericValue, row.getDecimalPlaces()));
                                    valueView.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), TrackMyHealthUtils.isValueInRange(numericValue, row)));
                                    inputValid = true;
                                }
                                else {
                                    inputValid = false;
                                    DialogHelper.showTitledAlert(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), validationError);
                                    // Posted so the refocus runs after the current focus change,
                                    // keeping the user on the bad value with the cursor at its
                                    // end.
                                    valueView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            valueView.requestFocus();
                                            valueView.setSelection(valueView.getText().length());
                                        }
                                    });
                                }
                            } catch (ParseException e) {
                                // Unparsable numeric text blocks saving through inputValid and
                                // shows the not-numeric message.
                                Log.w("PARSE ERROR","Double: "+value+" Locale: "+ LocaleUtil.getAndroidFormatterLocale());
                                inputValid = false;
                                DialogHelper.showTitledAlert(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title),
                                        getString(R.string.wp_flowsheet_valuenotnumeric, value, row.getName()));
                            }
                        }
                        else {
                            rowValues.put(row.getId(), value);
                            inputValid = true;
                        }
                        // Reached for any non-empty entry, including one that failed validation.
                        hasChanges = true;
                    }
                }
                else {
                    // Focus on an input is handled only when the last entry was valid.
                    if (inputValid) {
                        valueView.setTextColor(TrackMyHealthUtils.getBlackColor(getContext()));
                        valueView.post(new Runnable() {
                            @Override
                            public void run() {
                                valueView.setSelection(valueView.getText().length());
                            }
                        });
                        // Remembered for onVisibilityChanged and onTimeSelected, which move focus
                        // after a time is picked.
                        AddFlowsheetReadingsFragment.this.optionSummaryView = optionSummaryView;
                        focusedView = v;
                        // readingsRow is the shown entry, which for a two-row pair covers both row
                        // ids; onTimeSelected stores the picked time under both.
                        if (flowsheet.isDayReadings() && !rowTimes.containsKey(row.getId())) {
                            AddFlowsheetReadingsFragment.this.timeView = timeView;
                            selectedReadingRow = readingsRow;
                            Date time = rowTimes.get(selectedReadingRow.getRowId());

                            if (time == null) {
                                time = TrackMyHealthUtils.getReadingDate(flowsheet, readingsRow.getRowId());
                            }

                            showTimePicker(selectedDate, time, readingsRow.getLabel(), getString(R.string.wp_flowsheet_select_time_message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Insert a metadata row after each blood glucose row (unless the flowsheet is day based)
     * and after each VO2 max row, unless such a row is already there.
     *
     * @param cacheReadings stored rows for this flowsheet
     */
    private void insertMetadataRows(Context context, List<FlowsheetRowWithReadings> cacheReadings) {
        FlowsheetRowWithReadings currentRow;
        FlowsheetRow baseRow;
        final List<Integer> indicesToBeAdded = new ArrayList<>();
        // Indices are collected from the end so that insertions don't shift the ones still to come.
        for (int i = cacheReadings.size() - 1; i >= 0; --i) {
            currentRow = cacheReadings.get(i);
            int type = currentRow.getType();

            if ((type == 32012 && !flowsheet.isDayReadings())
                    || type == 32069) {
                // skip rows whose next row is already a metadata row
                if (cacheReadings.size() <= i + 1 || !(cacheReadings.get(i + 1) instanceof FlowsheetFakeMetadataRowWithReadings)) {
                    indicesToBeAdded.add(i);
                }
            }
        }

        // Indices are in descending order, so inserting at i + 1 leaves every smaller index
        // pointing at the same row. Example: a glucose row at 0 and a VO2 max row at 2 give [2,
        // 0]; inserting at 3 and then at 1 leaves each metadata row just after its base row.
        for (int i : indicesToBeAdded) {
            currentRow = cacheReadings.get(i);
            baseRow = currentRow.getRow();

            int type = baseRow.getType();

            FlowsheetFakeMetadataRowWithReadings fakeRowWithReadings;
            if (type == 32012) {
                fakeRowWithReadings = createMetadataRow(context, baseRow, GraphLegend.MetadataType.BLOOD_GLUCOSE);
            }
            else if (type == 32069) {
                fakeRowWithReadings = createMetadataRow(context, baseRow, GraphLegend.MetadataType.VO2_MAX);
            }
            else {
                fakeRowWithReadings = null;
            }

            if (fakeRowWithReadings != null) {
                // the metadata row goes right after its base row
                cacheReadings.add(i + 1, fakeRowWithReadings);
            }
        }
    }

    private FlowsheetFakeMetadataRowWithReadings createMetadataRow(Context context, FlowsheetRow baseRow, GraphLegend.MetadataType metadataType) {
        FlowsheetFakeMetadataRow fakeRow = new FlowsheetFakeMetadataRow(context, metadataType, baseRow);
        return new FlowsheetFakeMetadataRowWithReadings(fakeRow);
    }

    /**
     * Replace the insulin delivery row with the two rows it holds, keeping it to be restored later.
     */
    private void extractInsulinRow(List<FlowsheetRowWithReadings> tempReadings) {
        // If several combined insulin rows exist, the last one found is taken. It is replaced in
        // place by its two inner rows, first then second; for example at index 3 they land at 3
        // and 4.
        int insulinIndex = -1;

        for (int i = 0; i < tempReadings.size(); ++i) {
            if (tempReadings.get(i) instanceof FlowsheetInsulinRowWithReadings) {
                pendingInsulinRow = (FlowsheetInsulinRowWithReadings) tempReadings.get(i);
                insulinIndex = i;
            }
        }

        if (insulinIndex >= 0) {
            tempReadings.remove(insulinIndex);
            tempReadings.add(insulinIndex, pendingInsulinRow.getFirstRowWithReadings());
            insulinIndex++;
            tempReadings.add(insulinIndex, pendingInsulinRow.getSecondRowWithReadings());
        }
    }

    /**
     * We need to remove the diacus and diabas rows and add the insulin delivery row back.
     */
    private void restoreInsulinRow(List<FlowsheetRowWithReadings> tempReadings) {
        // Looks for a row of each of the two types, removes both and puts the combined row back at
        // the index found for type 32065. Does nothing unless a combined row was taken out and
        // both rows are found; pendingInsulinRow is cleared only after restoring.
        if (pendingInsulinRow == null) {
            return;
        }

        FlowsheetRowWithReadings tempCurrentRow;
        int diaBasIndex = -1;
        int diaCusIndex = -1;

        for (int i = 0; i < tempReadings.size(); ++i) {
            tempCurrentRow = tempReadings.get(i);
            int type = tempCurrentRow.getType();
            if (type == 32065) {
                diaCusIndex = i;
            }
            else if (type == 32064) {
                diaBasIndex = i;
            }

            if (diaBasIndex >= 0 && diaCusIndex >= 0) {
                break;
            }
        }

        if (diaBasIndex >= 0 && diaCusIndex >= 0) { // found insulin delivery rows
            FlowsheetRowWithReadings diaCusWithReadings = tempReadings.get(diaCusIndex);
            FlowsheetRowWithReadings diaBasWithReadings = tempReadings.get(diaBasIndex);

            // remove diacus and diabas rows from flowsheet rows
            tempReadings.remove(diaCusWithReadings);
            tempReadings.remove(diaBasWithReadings);
            // add insulin delivery row which holds diacus and diabas inside
            tempReadings.add(diaCusIndex, pendingInsulinRow);

            pendingInsulinRow = null;
        }
    }

    /**
     * Remove the metadata rows that were added for display.
     */
    private void removeMetadataRows(List<FlowsheetRowWithReadings> toRemoveReadings) {
        // Walks backwards so removing by index does not shift rows still to be checked.
        FlowsheetRowWithReadings tempCurrentRow;
        for (int i = toRemoveReadings.size() - 1; i >= 0; --i) {
            tempCurrentRow = toRemoveReadings.get(i);
            if (tempCurrentRow instanceof FlowsheetFakeMetadataRowWithReadings) {
                toRemoveReadings.remove(i);
            }
        }
    }

    private void showIncompleteLoadDialog(final Date toDate) {
        // Skipped for good once the user chose not to be asked again on this account.
        if (SystemPreferences.getBoolean(buildDismissKey(), false)) {
            return;
        }

        String challengeTitle = getString(R.string.wp_flowsheet_incomplete_load_title);
        String challengeMessage = getString(R.string.wp_flowsheet_incomplete_load_message,
                DateUtil.formatDateWithType(getContext(), toDate, DateUtil.DateFormatType.MEDIUM));
        String challengePositive = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String challengeNegative = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        DialogHelper.showTextConfirmation(getContext(), challengeTitle, challengeMessage, challengePositive, challengeNegative, new DialogHelper.ButtonListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                // User chooses not to show again
                SystemPreferences.putBoolean(buildDismissKey(), true);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void loadFlowsheet(String episodeId) {
        // An inactive flowsheet shows a message and finishes the activity whichever way the
        // message is left. An active one is prepared as in onCreate, the cached rows are built,
        // the attempt counter is reset and all readings from the earliest date to the end of today
        // are fetched.
        FlowsheetWebService.getFlowsheet(episodeId, new FlowsheetWebService.FlowsheetListener() {
            @Override
            public void onFailure(WebServiceResult wsResult) {
                progressMessageView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                progressView.setVisibility(View.GONE);
                onWebServiceTaskFailed(wsResult, true);
            }

            @Override
            public void onSuccess(Flowsheet result) {
                if(!result.isActive()) {
                    progressView.setVisibility(View.GONE);
                    DialogHelper.showMessage(getContext(), R.string.wp_flowsheet_status_inactive_message, new DialogHelper.DismissListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    return;
                }
                flowsheet = result;
                result.prepare(getContext());
                addDerivedReadings(readingsByRowId);
                rebuildRowMapFromFlowsheet();
                // Day flowsheets choose their date in storeReadingsLocally, once today's readings
                // are known.
                if (!flowsheet.isDayReadings()) {
                    updateSelectedTime();
                }
                savedLocale = Locale.getDefault();
                rebuildRowsFromFlowsheet();
                loadAttempts = 0;
                fetchReadings(AddFlowsheetReadingsFragment.this.episodeId, DateUtil.getEarliestDate(),
                        DateUtil.getEndOfDay(new Date()),
                        new LinkedList<FlowsheetReading>());
            }
        });
    }

    /**
     * Rebuilds the episode's map of latest taken time per row from the cached readings. The walk
     * starts at the end and the first time seen per row wins, so each row keeps the time of its
     * last reading in the list. Expects the episode's map and reading list to be present.
     */
    private void refreshStoredTimes() {
        Map<String, Date> rowRep = EpisodeCache.getMapForEpisode(flowsheet.getEpisodeId());
        rowRep.clear();
        List<FlowsheetReading> readings = EpisodeCache.getReadings(flowsheet.getEpisodeId());
        FlowsheetReading reading;
        for (int i = readings.size() - 1; i >= 0; --i) {
            reading = readings.get(i);
            if (!rowRep.containsKey(reading.getRowId())) {
                rowRep.put(reading.getRowId(), reading.getTakenTime());
            }
        }
    }

    private void updateSelectedTime() {
        // Picks the starting time. With stored readings it is the taken time from
        // getFirstReadingDate. Without readings and without a date it tries now with seconds
        // zeroed: if nothing is stored at that time it is used; otherwise the user is asked to
        // edit those readings or, where they can't be edited, to pick another time. Without
        // readings but with a date nothing changes.
        if (hasNoReadings()) {
            if (selectedDate == null) {
                Calendar tempCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                tempCalendar.set(Calendar.SECOND, 0);
                Date time = tempCalendar.getTime();

                if (TrackMyHealthUtils.getReadingsMapForDate(flowsheet, time).isEmpty()) {
                    selectedDate = time;
                    return;
                }

                // The same isDateMissing test as in onTimeSelected decides between the two
                // prompts.
                if (TrackMyHealthUtils.isDateMissing(flowsheet, time)) {
                    promptDateTime(time);
                }
                else {
                    promptNoneditableDate(time);
                }
            }
        }
        else {
            // HashMap order decides which reading's time is used.
            selectedDate = getFirstReadingDate();
        }
    }

    private Date getFirstReadingDate() {
        // Rebuilds rowValues, rowTimes and optionIndices from readingsByRowId, dropping anything
        // entered before, and returns the taken time of the first reading iterated, or null when
        // no reading has a known row.
        rowValues.clear();
        rowTimes.clear();
        optionIndices.clear();
        Date firstRowDate = null;
        for (FlowsheetReading reading : readingsByRowId.values()) {
            FlowsheetRow row = rowsById.get(reading.getRowId());
            // Readings whose row is unknown can't be typed, so they are skipped.
            if (row == null) {
                continue;
            }
            int decimalPlaces = row.getDecimalPlaces();
            // The formatValue(false, …) text is stored and also compared against option values
            // below.
            rowValues.put(reading.getRowId(), reading.formatValue(false, decimalPlaces));
            Date rowTime = reading.getTakenTime();
            rowTimes.put(reading.getRowId(), rowTime);
            if (firstRowDate == null) {
                firstRowDate = rowTime;
            }
            if (reading.isCustomList()) {
                int index = 0;
                Iterator<CustomListOption> options = row.getCustomListOptions().iterator();
                // Linear search for the stored value among the row's options; example: options a,
                // b and c with stored value b stop at index 1.
                while (options.hasNext() && !options.next().getValue().equals(reading.formatValue(false, decimalPlaces))) {
                    index++;
                }
                optionIndices.put(reading.getRowId(), index);
            }
        }
        return firstRowDate;
    }

    private void refreshValueViews() {
        // First shows the placeholder of every custom list row without a stored reading, then
        // blanks all value views, then writes each stored reading's display text. Numeric rows are
        // colored by isValueInRange; custom list rows hide their placeholder and show the value.
        for (String rowId : emptyLabelViews.keySet()) {
            if (!readingsByRowId.containsKey(rowId)) {
                emptyLabelViews.get(rowId).setVisibility(View.VISIBLE);
            }
        }

        for (TextView valueView : valueViews.values()) {
            valueView.setText("");
        }

        for (Map.Entry<String, FlowsheetReading> entry : readingsByRowId.entrySet()) {
            String rowId = entry.getKey();
            TextView valueView = valueViews.get(rowId);
            FlowsheetRow row = rowsById.get(rowId);
            if (row == null) {
                // Readings whose row is unknown can't be typed, so they are skipped.
                continue;
            }
            if (valueView != null) {
                String value = entry.getValue().formatValue(true, row.getDecimalPlaces());
                valueView.setText(displayValue(value));
                if (row.isNumeric()) {
                    try {
                        // The display text is parsed back with FormatterUtil.parseNumber, matching
                        // the formatting used for display.
                        double numericValue = FormatterUtil.parseNumber(value);
                        valueView.setTextColor(TrackMyHealthUtils.getColorForState(getContext(), TrackMyHealthUtils.isValueInRange(numericValue, row)));
                    } catch (ParseException e) {
                        Log.e("PARSE ERROR", "Double: " + value + " Locale: " + LocaleUtil.getAndroidFormatterLocale());
                    }
                    // Numeric rows skip the custom list step below.
                    continue;
                }
                if (row.isCustomList()) {
                    emptyLabelViews.get(rowId).setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private String buildDismissKey() {
        // The account prefix keeps the setting separate per account.
        return  SystemPreferences.getAccountPrefix() + KEY_NOT_SHOW_AGAIN;
    }

    private void rebuildRowMapFromFlowsheet() {
        // Does nothing while the flowsheet is null, as in episode mode before loading.
        if (flowsheet != null) {
            rowsById.clear();
            for (FlowsheetRow row : flowsheet.getRows()) {
                rowsById.put(row.getId(), row);
            }
        }
    }

    /**
     * Builds the cached row list for the episode only when the cache has no rows yet; on later
     * loads the wrappers are built and discarded. Each group may add a header entry. Within a
     * group a systolic and a diastolic row are held until both are seen and then added as one
     * two-row entry, and the two insulin row kinds are joined the same way. A row whose partner is
     * not in the same group is not added.
     */
    private void rebuildRowsFromFlowsheet() {
        // Check whether we previously loaded data for this flowsheet.
        // Rows are only added to the cache if it is empty.
        boolean isFirstLoad = EpisodeCache.getRowsForEpisode(flowsheet.getEpisodeId()).isEmpty();

        Map<String, FlowsheetRow> rowMap = new HashMap<>();
        for(FlowsheetRow row : flowsheet.getRows()) {
            rowMap.put(row.getId(), row);
        }

        // Join rows to readings and add them to list
        for(FlowsheetRowGroup group : flowsheet.getRowGroups()) {

            if (flowsheet.hasGroupHeaders()) {
                String header;
                if (group.isPlaceholder()) {
                    header = getString(R.string.wp_flowsheet_naked_group);
                } else {
                    header = group.getName();
                }

                if (isFirstLoad) {
                    DummyRowWithReadings dummyRow = new DummyRowWithReadings(header);
                    EpisodeCache.addRow(flowsheet.getEpisodeId(), dummyRow);
                }
            }

            // Pair halves are reset for each group, so a pair never spans two groups.
            FlowsheetRowWithReadings systolic = null;
            FlowsheetRowWithReadings diacus = null;
            FlowsheetRowWithReadings diastolic = null;
            FlowsheetRowWithReadings diabas = null;

            for(String rowId : group.getRowIds()) {
                FlowsheetRow baseRow = rowMap.get(rowId);

                final FlowsheetRowWithReadings rowWithReadings = new FlowsheetRowWithReadings(baseRow);

                // Join readings to blood pressure if blood pressure is turned on
                if (flowsheet.hasBloodPressure() && (rowWithReadings.isSystolic() || rowWithReadings.isDiastolic())) {
                    if (rowWithReadings.isSystolic()) {
                        systolic = rowWithReadings;
                    }
                    else {
                        diastolic = rowWithReadings;
                    }
                    // If both systolic and diastolic are in, then calculate and add
                    if (systolic != null && diastolic != null) {

                        final FlowsheetRowWithReadings rowWithReadingsBP = new FlowsheetTwoRowsWithReadings(systolic, diastolic,
                                "52885287", getString(R.string.wp_flowsheet_blood_pressure));

                        if (isFirstLoad) {
                            EpisodeCache.addRow(flowsheet.getEpisodeId(), rowWithReadingsBP);
                        }
                    }
                    continue;
                }
                else if (flowsheet.hasInsulin() && (rowWithReadings.isInsulinDelivered() || rowWithReadings.isInsulinOrdered())) {
                    if (rowWithReadings.isInsulinDelivered()) {
                        diacus = rowWithReadings;
                    }
                    else {
                        diabas = rowWithReadings;
                    }
                    // If both diacus and diabas are in, then calculate and add
                    if (diacus != null && diabas != null) {

                        final FlowsheetRowWithReadings rowWithReadingsInsulinDelivery = new FlowsheetInsulinRowWithReadings(diacus, diabas,
                                getString(R.string.wp_trackmyhealth_insulin_delivery), "");

                        if (isFirstLoad) {
                            EpisodeCache.addRow(flowsheet.getEpisodeId(), rowWithReadingsInsulinDelivery);
                        }
                    }
                    continue;
                }

                // Add the row to the list
                if (isFirstLoad) {
                    EpisodeCache.addRow(flowsheet.getEpisodeId(), rowWithReadings);
                }
            }
        }
    }
}
