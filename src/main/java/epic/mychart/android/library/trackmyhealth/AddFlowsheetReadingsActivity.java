/*
 * Screen that hosts an AddFlowsheetReadingsFragment for adding, editing or viewing flowsheet
 * readings. onLoginCreate reads the flowsheet, date, row-to-reading map, read-only flag and an
 * optional "id" query parameter from the intent, and onInitialize then picks the title and creates
 * or reuses the fragment. Date and time picker results are relayed to the fragment. Leaving with
 * unsaved changes asks the user first, and the activity finishes with RESULT_OK once the fragment
 * reports a completed save or a dismissed dialog.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.todo.shared.TimePickerDialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 *
 * An activity for entering flowsheet readings manually
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity implements DatePickerFragment.DatePickerListener, TimePickerDialogFragment.TimePickerListener, AddFlowsheetReadingsFragment.AddReadingsListener {

    /**
     * Intent extra keys written by createIntent and createIntentWithDate and read back in
     * onLoginCreate.
     */
    public static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";
    public static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_DATE";
    public static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    public static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";

    private Flowsheet flowsheet;
    /**
     * Holds -1 when the intent carries no date; createFragment uses the date only when it is
     * greater than 0.
     */
    private long dateMillis;
    /**
     * Set from a non-empty "id" query parameter; when present it takes priority over the flowsheet
     * and date in createFragment.
     */
    private String readingId;
    /**
     * Null or empty means new readings are added; a non-empty map means existing readings are
     * edited, which onInitialize reflects in the title.
     */
    private HashMap rowIdReadingMap;
    private boolean readOnly;
    private boolean useReadingId = false;
    /**
     * Null until onInitialize runs, so every callback checks that it is non-null and added before
     * using it.
     */
    private AddFlowsheetReadingsFragment readingsFragment;

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected boolean restoreCustomInstance(Object retainedInstance) {
        return false;
    }

    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        super.onLoginCreate(savedInstanceState);
        if (DeviceUtil.isNotTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        flowsheet = intent.getParcelableExtra(EXTRA_FLOWSHEET);
        dateMillis = intent.getLongExtra(EXTRA_DATE, -1);
        // Absent when createIntentWithDate was given a null or empty map, because that method then
        // skips the extra.
        rowIdReadingMap = (HashMap) intent.getSerializableExtra(EXTRA_ROW_ID_READING_MAP);
        readOnly = intent.getBooleanExtra(EXTRA_ROW_READONLY, false);

        // If several "id" parameters are present, the last non-empty one wins. Example: parameters
        // [id=42] set readingId and useReadingId, so the flowsheet may be null; with no usable id
        // and no flowsheet the activity finishes because nothing can be loaded.
        ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
        if (queryParameters != null && !queryParameters.isEmpty()) {
            for (Parameter query : queryParameters) {
                if ("id".equalsIgnoreCase(query.getName()) && query.getValue() != null
                        && !query.getValue().isEmpty()) {
                    readingId = query.getValue();
                }
            }

            // Link did not contain flowsheet or id, so we can't gather any data for the user, nothing to do
            if (readingId != null && !readingId.isEmpty()) {
                useReadingId = true;
            } else if (flowsheet == null) {
                finish();
            }
        } else if (flowsheet == null) {
            // Without query parameters, a flowsheet extra is the only source of data, so its
            // absence ends the activity.
            finish(); 
        }
    }

    @Override
    public void onDismissed(boolean confirmed) {
        // The time picker is hidden now, whether a time was picked or not
        if (readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onVisibilityChanged(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // If the user backed or swiped away from this activity make sure the
        // readings fragment is released
        if (isFinishing() && readingsFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(readingsFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {

    }

    @Override
    protected void onLoadSucceeded() {

    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    public boolean shouldInterceptBack() {
        if (readingsFragment != null && readingsFragment.isAdded() && readingsFragment.hasChanges()) {
            // Unsaved changes are confirmed before leaving. The positive button saves the changes
            // and the negative button discards them.
            DialogHelper.showAlertDialog(this, 0, R.string.wp_flowsheet_unsaved_changes,
                    R.string.wp_flowsheet_unsaved_changes_save, R.string.wp_flowsheet_unsaved_changes_discard, new DialogHelper.ButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            readingsFragment.saveReadings();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            finish();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Noop
                        }
                    });
            // Returning true keeps the activity open while the dialog is shown; only the discard
            // button finishes it here, and the save button just calls saveReadings.
            return true;
        }

        return super.shouldInterceptBack();
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onInitialize() {
        int titleId;

        // Example: a map with two entries and readOnly true gives the read-only edit title, while
        // a null or empty map gives the add title whatever readOnly is.
        if (rowIdReadingMap == null || rowIdReadingMap.isEmpty()) {
            titleId = R.string.wp_flowsheet_add_readings_title;
        } else {
            titleId = readOnly ? R.string.wp_flowsheet_edit_readings_title_readonly :
                    R.string.wp_flowsheet_edit_readings_title;
        }

        setTitle(titleId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment already in the container, such as one the FragmentManager restored after
        // recreation, is reused so that a second copy is not added.
        readingsFragment = (AddFlowsheetReadingsFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (readingsFragment == null) {
            readingsFragment = createFragment();
        }

        // Adding happens only for a fragment not yet attached; a reused, already added fragment is
        // left as it is.
        if (!readingsFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, readingsFragment).commit();
        }
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public boolean onDateSelected(DatePickerFragment fragment, int year, int month, int day) {
        // Calendar months are zero-based, so 0 is a valid month, while year and day must be
        // positive; other values leave the readings unchanged.
        if (year > 0 && month >= 0 && day > 0) {
            if (readingsFragment != null && readingsFragment.isAdded()) {
                // Apply the selected date to the readings being edited
                Locale locale = LocaleUtil.getAndroidFormatterLocale();
                Calendar time = Calendar.getInstance(locale);
                // Calendar.set(year, month, day) changes only the date fields, so the time of day
                // comes from the current time taken by getInstance.
                time.set(year, month, day);

                readingsFragment.editReadingTime(time.getTime());
            }
        }

        // Reports true whether or not the date was applied.
        return true;
    }

    @Override
    public void onDateCancelled() {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            // Always need to reset back to our locale
            readingsFragment.restoreLocale();
        }
    }

    @Override
    public boolean onTimeSet(TimePickerDialogFragment fragment, int hour, int minute) {
        // A negative hour or minute is ignored, and true is still returned.
        if (hour >= 0 && minute >= 0) {
            if (readingsFragment != null && readingsFragment.isAdded()) {
                readingsFragment.onTimeSelected(hour, minute);
            }
        }

        return true;
    }

    @Override
    public void onSaveCompleted() {
        // Clear web view data before finishing
        WebViewUtil.clearWebViewData(this);
        // The result is set before finish so that the calling activity receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onAddFailed() {

    }

    @Override
    public void onDialogDismissed() {
        // Clear web view data before finishing
        WebViewUtil.clearWebViewData(this);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Priority runs reading id, then a positive date with its existing readings, then a blank
     * fragment for the flowsheet. Example: dateMillis of -1 and no id leads to
     * newInstance(flowsheet).
     */
    private AddFlowsheetReadingsFragment createFragment() {
        AddFlowsheetReadingsFragment fragment;
        if (useReadingId) {
            fragment = AddFlowsheetReadingsFragment.newInstanceForEpisode(readingId);
        } else if (dateMillis > 0) {
            fragment = AddFlowsheetReadingsFragment.newInstanceWithReadings(flowsheet, new Date(dateMillis), rowIdReadingMap, readOnly);
        } else {
            fragment = AddFlowsheetReadingsFragment.newInstance(flowsheet);
        }
        return fragment;
    }

    public static Intent createIntent(Context context, Flowsheet flowsheet) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        return intent;
    }

    /**
     * The date must be non-null because its getTime is read directly. The map is stored only when
     * non-empty, so onLoginCreate then reads null and onInitialize shows the add title.
     */
    public static Intent createIntentWithDate(Context context, Flowsheet flowsheet, Date date,
                                              HashMap rowIdReadingMap, boolean readOnly) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_DATE, date.getTime());
        if (rowIdReadingMap != null && !rowIdReadingMap.isEmpty()) {
            intent.putExtra(EXTRA_ROW_ID_READING_MAP, rowIdReadingMap);
        }
        intent.putExtra(EXTRA_ROW_READONLY, readOnly);
        return intent;
    }
}
