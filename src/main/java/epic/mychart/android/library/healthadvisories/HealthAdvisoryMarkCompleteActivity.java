/*
 * Lets the user pick the date an advisory was done and submit it as complete. The title, status,
 * last-done text and topic arrive as intent extras built by newIntent or newIntentIfAvailable, are
 * read in onLoginCreate, kept across recreation through onSaveState and onActivityStateRestored,
 * and shown in onInitialize. The date picker stops at today, and any date change pseudo-enables
 * the accept button. A click disables the button, stores the picked date and sends the topic with
 * a server-format date through HealthAdvisoryRequests. On success the callback finishes with
 * RESULT_OK; otherwise it re-enables the button and shows an alert for known error codes.
 */
package epic.mychart.android.library.healthadvisories;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * An activity for marking a health advisory as complete.
 */

public class HealthAdvisoryMarkCompleteActivity extends TitledMyChartActivity implements DatePicker.OnDateChangedListener
{
    private String title;
    private String status;
    private String lastDone;
    private String topic;
    private DatePicker datePicker;
    private CustomButton acceptButton;
    /**
     * Date sent by the latest click; the DATE_BEFORE_DOB alert formats it into its message.
     */
    private Date selectedDate;
    /**
     * Request handle returned by sendMarkComplete, or set through setTask.
     */
    private CustomAsyncTask task;

    /**
     * Listener passed with each request through getCallback; both branches call methods on this
     * activity instance.
     */
    private HealthAdvisoryRequests.MarkCompleteListener callback = new HealthAdvisoryRequests.MarkCompleteListener()
    {
        @Override
        public void onError(WebServiceResult result)
        {
            // For a null result nothing is shown, and the accept button stays disabled from the
            // click.
            if (result != null)
            {
                handleServiceResponse(result, false);
            }
        }

        @Override
        public void onMarkComplete(MarkCompleteResponse response)
        {
            if (response.isSuccess())
            {
                //On Success
                Toast.makeText(getBaseContext(), R.string.wp_advisory_toast_marked_complete, Toast.LENGTH_LONG).show();

                Intent i = new Intent(getBaseContext(), HealthAdvisoriesActivity.class);
                // The second setResult replaces the first, so the caller receives RESULT_OK
                // together with this intent.
                setResult(Activity.RESULT_FIRST_USER, i);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
            else
            {
                // Turned back on so the user can change the date and submit again.
                getAcceptButton().setEnabled(true);
                // handle error case
                if (response.getErrorCodes() !=null)
                {
                    // For DATE_BEFORE_DOB the alert message includes the rejected date, formatted
                    // with the DATE type; for DATE_DUPLICATE it uses a fixed message.
                    if (response.getErrorCodes().contains("DATE_BEFORE_DOB"))
                    {
                        showAlertDialog(getBaseContext().getString(R.string.wp_advisory_invalid_date_message, DateUtil.formatDateWithType(getBaseContext(), getSelectedDate(), DateUtil.DateFormatType.DATE)),
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_title), false);

                    }
                    else if(response.getErrorCodes().contains("DATE_DUPLICATE"))
                    {
                        showAlertDialog(getBaseContext().getString(R.string.wp_advisory_invalid_date_duplicate_message),
                                getBaseContext().getString(R.string.wp_advisory_invalid_date_title), false);
                    }
                    // With any error-code list, known codes or not, the button goes
                    // pseudo-disabled until onDateChanged sets it back when a new date is picked.
                    // A failed response without codes gets only the plain re-enable above.
                    getAcceptButton().setPseudoEnabled(false);
                }

            }
        }
    };

    /**
     * Builds the intent with no permission or feature check. The argument order is topic, status,
     * lastDone, title, while newIntentIfAvailable takes title first; both use the extra keys read
     * in onLoginCreate.
     */
    public static Intent newIntent(@NonNull Context context, @NonNull String topic, @NonNull String status, @NonNull String lastDone, @NonNull String title)
    {
        Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
        Bundle extras = new Bundle();
        extras.putString("epic.mychart.android.healthadvisories$title", title);
        extras.putString("epic.mychart.android.healthadvisories$status", status);
        extras.putString("epic.mychart.android.healthadvisories$lastdone", lastDone);
        extras.putString("epic.mychart.android.healthadvisories$topic", topic);
        intent.putExtras(extras);
        return intent;
    }

    private Date toDate(DatePicker datePicker)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at the current moment and set changes only the date fields,
        // so the result keeps the current time of day. DatePicker months are zero-based like
        // Calendar's, so they pass through unchanged: picking 3 March gives month 2 on both sides.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * Returns null unless the context is non-null, the title is not blank, the user holds the
     * mark-complete security point and the feature is available, so callers must check the result
     * before starting it.
     */
    public static Intent newIntentIfAvailable(@NonNull Context context, @NonNull String title, String status, String lastDone, String topicId)
    {
        Intent intent = null;
        if (context != null && !StringUtils.isBlank(title) && HealthAdvisoryUtils.hasMarkCompletePermission() && HealthAdvisoryUtils.isMarkCompleteSupported())
        {
            Bundle extras = new Bundle();
            extras.putString("epic.mychart.android.healthadvisories$title", title);
            extras.putString("epic.mychart.android.healthadvisories$status", status);
            extras.putString("epic.mychart.android.healthadvisories$lastdone", lastDone);
            extras.putString("epic.mychart.android.healthadvisories$topic", topicId);
            intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
            intent.putExtras(extras);
        }

        return intent;
    }

    @Override
    protected int getLayoutResource() { return R.layout.wp_had_mark_as_complete; }

    @SuppressLint("NewApi")
    private void initDatePicker(DatePicker datePicker)
    {
        // Caps the picker at the current moment so no future completion date can be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setEnabled(true);

        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Starts on today's date and registers this activity as the change listener, so each later
        // pick calls onDateChanged.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),this);
        datePicker.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean restoreCustomInstance(Object retainedObject)
    {
        return false;
    }

    @Override
    protected void onSaveState(Bundle outState)
    {
        // Uses the same keys as the intent extras, so saved state and launch extras share one
        // naming.
        outState.putString("epic.mychart.android.healthadvisories$title", title);
        outState.putString("epic.mychart.android.healthadvisories$status", status);
        outState.putString("epic.mychart.android.healthadvisories$lastdone", lastDone);
        outState.putString("epic.mychart.android.healthadvisories$topic", topic);
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState)
    {
        // Overwrites the values read from the launch extras with the saved ones.
        title = savedInstanceState.getString("epic.mychart.android.healthadvisories$title");
        status = savedInstanceState.getString("epic.mychart.android.healthadvisories$status");
        lastDone = savedInstanceState.getString("epic.mychart.android.healthadvisories$lastdone");
        topic = savedInstanceState.getString("epic.mychart.android.healthadvisories$topic");
    }

    @Override
    protected void onLoadSucceeded()
    {
    }

    @Override
    protected void onLoadFailed()
    {
    }

    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected Object buildRetainedState()
    {
        // No object is retained; the four strings survive recreation only through the saved-state
        // bundle.
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onInitialize()
    {
        // Fills the views from the fields set in onLoginCreate or restored state; null strings
        // display as empty text.
        setTitle(getString(R.string.wp_mark_complete_title));
        TextView titleTextView = (TextView)findViewById(R.id.wp_advisory_title);
        titleTextView.setText(title);
        titleTextView.setVisibility(View.VISIBLE);

        TextView statusTextView = (TextView)findViewById(R.id.wp_advisory_overdue_status);
        statusTextView.setText(status);
        statusTextView.setVisibility(View.VISIBLE);

        TextView lastDoneTextView = (TextView)findViewById(R.id.wp_advisory_last_done_status);
        lastDoneTextView.setText(lastDone);
        lastDoneTextView.setVisibility(View.VISIBLE);

        // Looked up only so it can receive the theme color.
        TextView dateCompletedText = (TextView)findViewById(R.id.wp_advisory_date_completed);

        datePicker = (DatePicker)findViewById(R.id.wp_advisory_date_picker);
        acceptButton = (CustomButton)findViewById(R.id.wp_advisory_accept_button);
        acceptButton.setVisibility(View.VISIBLE);

        // The listener registered here dereferences acceptButton, so acceptButton must already be
        // assigned, as it is just above.
        initDatePicker(datePicker);

        acceptButton.setOnClickListener(new AcceptClickListener());

        // Title, status and the date label take the header color, while the last-done text keeps
        // its layout color; without a theme all keep layout colors.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            int color = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            titleTextView.setTextColor(color);
            statusTextView.setTextColor(color);
            dateCompletedText.setTextColor(color);
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // A date change undoes the pseudo-disabled state set after an error response.
        acceptButton.setPseudoEnabled(true);
    }

    private class AcceptClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Disabled while the request runs to block repeat submits. Only the failure branch of
            // onMarkComplete re-enables it, since success finishes the activity.
            getAcceptButton().setEnabled(false);
            // Stored so the DATE_BEFORE_DOB alert can show the date that was sent.
            setSelectedDate(getPickedDate(getDatePicker() ));
            task = HealthAdvisoryRequests.sendMarkComplete(getTopic(),
                    DateUtil.formatDateWithType(getBaseContext(), getSelectedDate(), DateUtil.DateFormatType.SERVER_DATE), getCallback());
        }
    }

    @Override
    public void onLoginCreate(Bundle savedInstanceState)
    {
        super.onLoginCreate(savedInstanceState);
        // Without extras the four fields stay null unless restored state fills them.
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            title = extras.getString("epic.mychart.android.healthadvisories$title");
            status = extras.getString("epic.mychart.android.healthadvisories$status");
            lastDone = extras.getString("epic.mychart.android.healthadvisories$lastdone");
            topic = extras.getString("epic.mychart.android.healthadvisories$topic");
        }
    }

    /**
     * Package-private accessors used by the inner listeners.
     */
    String getTopic() {

        return topic;
    }

    DatePicker getDatePicker()
    {
        return datePicker;
    }

    CustomButton getAcceptButton()
    {
        return acceptButton;
    }

    Date getSelectedDate()
    {
        return selectedDate;
    }

    HealthAdvisoryRequests.MarkCompleteListener getCallback()
    {
        return callback;
    }

    void setSelectedDate(Date date)
    {
        selectedDate = date;
    }

    void setTask(CustomAsyncTask task)
    {
        this.task = task;
    }

    /**
     * Delegates to toDate, so the date carries the current time of day.
     */
    Date getPickedDate(DatePicker picker)
    {
        return toDate(picker);
    }
}
