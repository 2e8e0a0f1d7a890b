package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.CancelReason;
import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.appointments.Services.CancelAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customviews.ItemSelector;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientNameUtil;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.LengthToastFilter;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.ServiceResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CancelAppointmentActivity extends TitledMyChartActivity
{
    private final static String PARCEL_SELECTEDREASON = "PARCEL_SELECTEDREASON";

    private View loadingDialog;
    private View cancelViews;
    private ItemSelector reasonSelector;
    private TextView pretextLabel;
    private ImageView reasonsChevron;
    private EditText messageBody;
    private CoreButton cancelButton;

    // Linked Appointments
    private LinearLayout linkedAppointmentsRoot;
    private TextView linkedAppointmentsHeader;
    private LinearLayout linkedAppointmentsContainer;
    private LinkedAppointments linkedAppointments;
    private final ArrayList<String> cancelAppointmentIds = new ArrayList<>();
    private boolean linkedAppointmentsLoaded;

    private int selectedReasonIndex = -1;
    private boolean isDirectCancel;

    private Appointment appointment;
    private List<CancelReason> cancelReasons;

    private boolean hasLoadedAppointments;
    private boolean restoredState;
    private boolean viewsReady;

    public static Intent createIntent(Context context, Appointment appointment, boolean isDirCancel)
    {
        Intent intent = new Intent(context, CancelAppointmentActivity.class);
        intent.putExtra("extras_appointment", appointment);
        intent.putExtra("extras_isDirCancel", isDirCancel);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The appointment and the kind of cancel are read before the base class builds the screen from them.
        Bundle extras = getIntent().getExtras();
        boolean requestedDirectCancel = false;
        if (extras != null)
        {
            appointment = extras.getParcelable("extras_appointment");
            requestedDirectCancel = extras.getBoolean("extras_isDirCancel");
        }

        // Can only do direct cancel if they have the right security and the ability to cancel the appointment/visit.
        isDirectCancel = (MyChartPerson.hasSecurityPoint("APPTDIRCANCEL", WPUser.getCurrentPerson()) || (appointment.isExternal() && appointment.canCancel()))
                && requestedDirectCancel;
        super.onCreate(savedInstanceState);

        // If they don't have the right security or they can't cancel this appointment, close the activity
        if ((!MyChartPerson.hasSecurityPoint("APPTCANCEL", WPUser.getCurrentPerson()) && !MyChartPerson.hasSecurityPoint("APPTDIRCANCEL", WPUser.getCurrentPerson())
                && !appointment.isExternal()) || !(appointment.canCancel() || appointment.canCancelRequest()))
        {
            finish();
            return;
        }

        setResult(Activity.RESULT_CANCELED, new Intent());
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.wp_apt_cancel_appointment;
    }

    @Override
    protected void onInitialize()
    {
        View rootContainer = findViewById(R.id.wp_cancel_root);
        loadingDialog = findViewById(R.id.wp_cancelAppt_loadingDialog);
        cancelViews = findViewById(R.id.wp_cancel_views);
        TextView cancelReasonSpinner = (TextView) findViewById(R.id.CancelAppt_Reasons);
        reasonSelector = new ItemSelector(cancelReasonSpinner, R.string.wp_cancelappt_selectcancelreason);
        pretextLabel = (TextView) findViewById(R.id.CancelAppt_CancelPretext);
        reasonsChevron = (ImageView) findViewById(R.id.wp_cancel_appt_reasons_chevron);
        messageBody = (EditText) findViewById(R.id.CancelAppt_MessageBody);
        messageBody.setBackgroundResource(R.drawable.wp_text_area_border);
        cancelButton = (CoreButton) findViewById(R.id.CancelAppt_CancelButton);
        linkedAppointmentsRoot = (LinearLayout) findViewById(R.id.wp_linked_appointments_root);
        linkedAppointmentsHeader = (TextView) findViewById(R.id.wp_linked_appointments_header_label);
        linkedAppointmentsContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);

        //set colors
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            rootContainer.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            cancelViews.setBackgroundColor(theme.getBrandedColor(
                    this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            reasonSelector.getView().setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            linkedAppointmentsHeader.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // populate views with preselected or old appointment
        populateViews();
        setupListeners();
    }

    @Override
    protected void onActivityStateRestored(Bundle savedState)
    {
        selectedReasonIndex = savedState.getInt(PARCEL_SELECTEDREASON);
        restoredState = true;
    }

    @Override
    protected void onSaveState(Bundle stateToSave)
    {
        stateToSave.putInt(PARCEL_SELECTEDREASON, reasonSelector != null ? reasonSelector.getSelectedIndex() : -1);
    }

    @Override
    protected Object buildRetainedState()
    {
        return linkedAppointments;
    }

    @Override
    protected boolean restoreCustomInstance(Object state)
    {
        if(state != null)
        {
            linkedAppointments = (LinkedAppointments)state;
            hasLoadedAppointments = true;
            linkedAppointmentsLoaded = true;
        }

        return hasLoadedAppointments;
    }

    @Override
    protected boolean isDataLoaded()
    {
        return viewsReady;
    }

    @Override
    protected boolean hasRequiredData()
    {
        // If they can do a direct cancel and have already loaded appointments and either restored state or successfully loaded
        // Or they can't do a direct cancel and restored state
        return (isDirectCancel && ((hasLoadedAppointments && restoredState) || (linkedAppointmentsLoaded))) ||
            (!isDirectCancel && restoredState);
    }

    @Override
    protected void onLoadSucceeded()
    {
        // For direct cancels we get the reasons if the load succeeds.
        // For request cancels we don't need reasons
        if (isDirectCancel)
        {
            setupReasons();
        }
        else
        {
            // The appointment ids to request a cancel for still need to be gathered
            onLoadFailed();
        }

        loadingDialog.setVisibility(View.GONE);
        cancelViews.setVisibility(View.VISIBLE);

        reasonSelector.setSelectedIndex(selectedReasonIndex);

        viewsReady = true;
    }

    @Override
    public void onLoadFailed()
    {
        cancelAppointmentIds.clear();

        // If direct cancel, load linked appointments
        if (isDirectCancel)
        {
            // Direct cancel can have linked appoitments retrieve those
            loadLinkedAppointments();
        }
        else // Otherwise we don't load any linked appointmnets and move on without it
        {
            loadingDialog.setVisibility(View.GONE);
            cancelViews.setVisibility(View.VISIBLE);

            // Setup linked appointments
            if (appointment.hasComponentAppointments())
            {
                List<String> ids = ListUtil.map(
                    appointment.getComponentAppointments(),
                    new ListUtil.IMapping<Appointment, String>()
                    {
                        @Override
                        public String map(Appointment appointment)
                        {
                            return appointment.getAppointmentId();
                        }
                    }
                );
                cancelAppointmentIds.addAll(ids);
            }
            else
            {
                cancelAppointmentIds.add(appointment.getAppointmentId());
            }
        }
    }

    /**
     * Loads the linked appointments for the given appointment. The request will be different depending on whether the
     * 2018 telehealth services are available.
     */
    private void loadLinkedAppointments()
    {
        String appointmentId = this.appointment.getAppointmentId();

        if (WPUser.hasFeature(EpicServicesAvailable2018.XORG_TELEHEALTH))
        {
            loadLinkedAppointmentsFromServer(appointmentId);
        }
        else
        {
            CustomAsyncTask linkedAppointmentsTask = new CustomAsyncTask(this,
                new ResponseCallback<LinkedAppointments>()
                {
                    @Override
                    public void onSuccess(LinkedAppointments linkedAppointments)
                    {
                        CancelAppointmentActivity.this.linkedAppointments = linkedAppointments;
                        linkedAppointmentsLoaded = true;
                        onLoadSucceeded();
                    }

                    @Override
                    public void onFailure(WebServiceResult result)
                    {
                        handleServiceResponse(result, true);
                    }
                });
            linkedAppointmentsTask.getObject("linkedAppointments", new String[]{appointmentId}, LinkedAppointments.class, "LinkedAppointments");
        }
    }

    /**
     * Calls the server to gather the linked appointments for this appointment if the server
     * can return those details
     *
     * @param appointmentId The appointmentId to retrieve the linked appointments for
     */
    private void loadLinkedAppointmentsFromServer(String appointmentId)
    {
        CustomAsyncTask task = new CustomAsyncTask(this, new ResponseCallback<ServiceResponse>()
        {
            @Override
            public void onSuccess(ServiceResponse result)
            {
                linkedAppointments = (LinkedAppointments)XmlUtils.parseObject(result.getResponseXml(), "LinkedAppointments", LinkedAppointments.class);
                linkedAppointmentsLoaded = true;
                onLoadSucceeded();
            }

            @Override
            public void onFailure(WebServiceResult result)
            {
                handleServiceResponse(result, true);
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
        // Set up the request for the server, it will be a form post to linkedAppointments
        try
        {
            String reqXml = LinkedAppointments.buildRequestXml(appointmentId, this.appointment.getOrganizationInfo());
            task.setResponseClass(ServiceResponse.class);
            task.postForm("linkedAppointments", reqXml, WPUser.getActiveIndex());
        }
        catch (IOException ioe)
        {
            WebServiceResult result = new WebServiceResult();
            result.setException(ioe);
            handleServiceResponse(result, false);
        }
    }

    /**
     * Sets up the cancellation reasons for a direct cancel
     */
    private void setupReasons()
    {
        if(linkedAppointments.isCommentAllowed())
        {
            // show the comment field
            messageBody.setVisibility(View.VISIBLE);
        }
        // See if they can skip the reasons page
        if(!linkedAppointments.isCancelReasonRequired())
        {
            // if they can skip setting a reason, set the cancel button to enabled
            setCancelButtonEnabled(true);
        }
        else
        {
            // Set the spinner text and disable the button
            reasonSelector.getView().setText(R.string.wp_cancelappt_selectcancelreasonrequired);
            setCancelButtonEnabled(false);
        }

        // Linked appointments
        setupLinkedAppointments();

        // Get the reasons to list for the appointment cancellation
        if (linkedAppointments.getCancelReasons() != null)
        {
            cancelReasons = linkedAppointments.getCancelReasons().getItems();
            if (cancelReasons.size() > 0)
            {
                // Drop a leading reason without text
                if (cancelReasons.get(0).getDisplayName().length() == 0) {
                    cancelReasons.remove(0);
                }
                // Format reason list and display
                List<String> reasonStrings = new ArrayList<>(linkedAppointments.getCancelReasons().getItems().size());

                for (CancelReason reason : cancelReasons)
                {
                    reasonStrings.add(reason.getDisplayName());
                }
                reasonSelector.setItems(reasonStrings);

                reasonSelector.getView().setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        reasonSelector.show(CancelAppointmentActivity.this, view);
                    }
                });

                reasonsChevron.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        reasonSelector.show(CancelAppointmentActivity.this, view);
                    }
                });

                findViewById(R.id.wp_reason_root).setVisibility(View.VISIBLE);
            }
        }
    }

    // Populate for both request cancel and direct cancel.
    private void populateViews()
    {
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        // Show the pre-text if one is configured and the appointment isn't external
        String preText = CustomStrings.getCustomString(this, CustomStrings.StringType.DIRECT_CANCEL_WORKFLOW_PRE_TEXT);
        if (!StringUtils.isNullOrEmpty(preText) && !appointment.isExternal())
        {
            pretextLabel.setText(preText);
            pretextLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            pretextLabel.setVisibility(View.GONE);
        }

        // Right-to-left UI layout:
        if (LocaleUtil.isRightToLeft(this))
        {
            pretextLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Find appointment information
        TextView appointmentTitleLabel = (TextView) findViewById(R.id.CancelAppt_ApptTitle);
        String appointmentTitle = appointment.getTitle(this);
        appointmentTitleLabel.setText(appointmentTitle);

        TextView providerNameLabel = (TextView) findViewById(R.id.CancelAppt_ProviderName);
        String providerName = appointment.getProvider() != null ?
                appointment.getProvider().getName() : null;
        ActivityUtils.setTextOrHide(providerNameLabel, providerName);

        TextView dateLabel = (TextView) findViewById(R.id.CancelAppt_DateLabel);
        String a_date = null;
        Date d = appointment.getAdjustedDateTime();
        if (d != null)
        {
            if (appointment.isUpcomingED() && !appointment.isInProgress())
            {
                a_date = getString(R.string.wp_ed_visit_expected_date,
                        DateUtil.formatDateInZone(this, d, DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZone()));
            }
            else if (AppointmentDisplayManager.hasScheduledDate(appointment))
            {
                a_date = DateUtil.formatDateInZone(this, d, DateUtil.DateFormatType.FULL, appointment.getTimeZone());
            }
        }

        ActivityUtils.setTextOrHide(dateLabel, a_date);

        TextView timeLabel = (TextView) findViewById(R.id.CancelAppt_TimeLabel);
        String time = appointment.isUpcomingED() ? null : appointment.isArrivalCheckInAvailable() ? AppointmentDisplayManager.getArrivalTime(this, appointment)
                                                                                                  : AppointmentDisplayManager.getTimeDisplay(this, appointment).first;
        ActivityUtils.setTextOrHide(timeLabel, time);

        TextView departmentLabel = (TextView) findViewById(R.id.CancelAppt_DepartmentLabel);
        String departmentName;
        if (AppointmentDisplayManager.hasLocationDetails(appointment) && appointment.getDepartment() != null)
        {
            departmentName = appointment.getDepartment().getDepartmentName();
        }
        else
        {
            departmentName = null;
        }
        ActivityUtils.setTextOrHide(departmentLabel, departmentName);

        // Set message body restrictions: a length limit with a warning and a character set filter
        InputFilter lengthFilter = new LengthToastFilter(this, 254, String.format(getString(R.string.wp_cancelappt_commentmaxlengthwarning), String.valueOf(254)));
        messageBody.setFilters(new InputFilter[]{lengthFilter, new CharacterSetInputFilter(this)});

        // Visit-specific changes:
        if (appointment.isUpcomingED())
        {
            cancelButton.setText(R.string.wp_visit_cancel_button_caption);
        }
        else
        {
            // Set button title based on if we are cancelling one appointment or multiple linked appointments
            int quantity = appointment.hasComponentAppointments() ? appointment.getComponentAppointments().size() : 1;
            cancelButton.setText(getResources().getQuantityString(R.plurals.wp_appointment_cancel_appointment_button_title, quantity));
        }

        // A cancel request can be sent right away and always shows the message body
        if (!isDirectCancel)
        {
            setCancelButtonEnabled(true);
            messageBody.setVisibility(View.VISIBLE);
        }
        else
        {
            setCancelButtonEnabled(false);
        }

        //set colors
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            int brandedColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            appointmentTitleLabel.setTextColor(brandedColor);
            providerNameLabel.setTextColor(brandedColor);
            pretextLabel.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Audit
            AuditLogEntry auditEntry = new AuditLogEntry(AuditUtil.LogType.AppointmentDirCancel,
                    AuditUtil.CommandActionType.Put, "did not cancel");
            ActivityUtils.audit(auditEntry);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupListeners()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                validateAndCancel();
            }
        });

        reasonSelector.setOnItemSelectedListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                setCancelButtonEnabled(true);
            }
        });
    }

    private void validateAndCancel()
    {
        // If linked appointments hasn't loaded yet and this is a direct cancel then we should do nothing
        if (isDirectCancel && !linkedAppointmentsLoaded)
        {
            return;
        }

        // For direct cancels we need to check against their requirement data
        if (isDirectCancel)
        {
            // Find the selected index
            int selectedIndex = reasonSelector.getSelectedIndex();

            // If reasons are required and we don't have something selected then we need to let the user know
            if (linkedAppointments.isCancelReasonRequired() && selectedIndex == -1)
            {
                showErrorResource(R.string.wp_cancelappt_reasonrequiredmsg);
                return;
            }
        }

        sendCancelRequest();
    }

    /**
     * Sends the request for a cancel request or cancel to the server based on if the user can perform a direct cancel
     */
    private void sendCancelRequest()
    {
        String requestReason = "";
        String requestMessage = messageBody.getText().toString();
        if (isDirectCancel)
        {
            if (reasonSelector.getSelectedIndex() != -1)
            {
                requestReason = cancelReasons.get(reasonSelector.getSelectedIndex()).getId();
            }
            if(!linkedAppointments.isCommentAllowed())
            {
                //comments aren't allowed, so don't send the message body
                requestMessage = "";
            }
        }
        else if (WPUser.getCurrentUserOrNew().isInProxyContext() && !WebServer.getCurrentOrNew().getTurnOffMobileAppReviewCard())
        {
            String userName = WPUser.getCurrentUserOrNew().getFullname();
            String patientName = PatientNameUtil.getLegalOrFullName(WPUser.getCurrentPatientOrNew());
            requestMessage = getString(R.string.wp_compose_messagesentbyproxynotice, userName, patientName) + "\n\n" + requestMessage;
        }

        CustomAsyncTask cancelTask = new CustomAsyncTask(
                this,
                getString(R.string.wp_appointment_canceling),
                false,
                new ResponseCallback<String>()
                {
                    @Override
                    public void onSuccess(String responseXml)
                    {
                        handleCancelResponse(responseXml);
                    }

                    @Override
                    public void onFailure(WebServiceResult result)
                    {
                        handleServiceResponse(result, false);
                    }
                });

        // Add cancelled appointments
        // For direct cancel method use the 'cancelAppointment', otherwise 'cancelAppointmentRequest'
        cancelTask.postForm(isDirectCancel ? "cancelAppointment" : "cancelAppointmentRequest",
                buildCancelRequestXml(requestReason, requestMessage), WPUser.getActiveIndex());
    }

    private String buildCancelRequestXml(String selectedReason, String messageBody)
    {
        String requestXml = "";
        try
        {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2010_Service);
            writer.startDefaultDocument();
            writer.startTag("CancelAppointment");
            writer.startTag("Appointments");
            for (String appointmentId : cancelAppointmentIds)
            {
                writer.startTag("AppointmentToRequestCancel");
                writer.writeDefaultElementNonNil("Dat", appointmentId);
                writer.endTag("AppointmentToRequestCancel");
            }
            writer.endTag("Appointments");
            writer.writeDefaultElementNonNil("Reason", selectedReason);
            writer.writeDefaultElementNonNil("Comment", messageBody);
            writer.writeDefaultElementNonNil("IsExternal", Boolean.toString(appointment.isExternal()));
            writer.writeDefaultElementNonNil("OrganizationId", appointment.getOrganizationInfo().getOrganizationID());
            writer.writeDefaultElementNonNil("SeparateMessages", Boolean.toString(appointment.hasComponentAppointments()));
            if (!isDirectCancel)
            {
                writer.writeDefaultElementNonNil("CancellationSubject", getString(R.string.wp_appointment_cancel_request_subject));
            }
            writer.endTag("CancelAppointment");
            writer.endDocument();
            
            requestXml = writer.toString();
        }
        catch (Exception e)
        {
            WebServiceResult result = new WebServiceResult();
            result.setException(e);
            handleServiceResponse(result, false);
        }
        return requestXml;
    }

    private void handleCancelResponse(String responseXml)
    {
        if (responseXml != null)
        {
            CancelAppointmentResponse response = (CancelAppointmentResponse)XmlUtils.parseObject(responseXml, "boolean", CancelAppointmentResponse.class);
            Intent data = new Intent();
            data.putExtra("extras_canceled_appts", cancelAppointmentIds);
            data.putExtra("extras_isDirCancel", isDirectCancel);

            if (response.isSuccess())
            {
                AppointmentLocationManager.refresh(this);
                setResult(101, data);
                if (isDirectCancel)
                {
                    if(appointment.isUpcomingED())
                    {
                        Toast.makeText(this,
                                R.string.wp_visit_cancelled_direct_popup_message,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // For notification indicate single vs multiple
                        int quantity = appointment.hasComponentAppointments() ? appointment.getComponentAppointments().size() : 1;
                        // Toast message for success
                        Toast.makeText(this,
                                getResources().getQuantityString(R.plurals.wp_appointment_direct_cancellation_succeeded_alert_message, quantity),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.wp_cancelappt_requestcancelconfirm, Toast.LENGTH_LONG).show();
                }

                // Refresh Alerts
                AlertManager.getInstance().refreshPatient(this, WPUser.getCurrentPatient());

                WebViewUtil.clearWebViewData(this);

                // Clear any 'just scheduled appointment' states since we are leaving the cancel page.
                BroadcastManager.sendBroadcast(this,
                        "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");

                // Close the cancel screen
                finish();
            }
            else
            {
                // Report that the cancel failed
                setResult(102, data);
                if (appointment != null && appointment.hasArrivalWindow())
                {
                    final String displayLocation = appointment.getDisplayLocation();
                    DialogHelper.showConfirmationDialog(CancelAppointmentActivity.this, null,
                            StringUtils.formatString(this, appointment.isUpcomingED() ? R.string.wp_visit_cancel_phone_alert_message : R.string.wp_futureappointment_calltocancel, displayLocation),
                            getString(R.string.wp_futureappointment_makecall), getString(R.string.wp_futureappointment_donotmakecall), new DialogHelper.ButtonListener()
                            {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, int which)
                                {
                                    ActivityUtils.callPhoneNumber(CancelAppointmentActivity.this, displayLocation);
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog, int which)
                                {
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    finish();
                                }
                            });
                }
                else
                {
                    // Show appropriate failure UI appropriate for either visit or appointment
                    // cancel that has failed
                    showFormattedErrorMessage(appointment.isUpcomingED() ? R.string.wp_cancelvisit_attempt_failure_message : R.string.wp_cancelappt_attempt_failure_message, R.string.wp_cancelappt_attempt_failure_title, true);
                }
            }
        }
        else
        {
            // No response came back, so indicate failure
            int message =appointment.isUpcomingED() ? R.string.wp_visit_cancel_fail_generic : R.string.wp_cancelappt_failure;
            // Cancellation failure audit log
            AuditLogEntry auditEntry =
                    new AuditLogEntry(AuditUtil.LogType.AppointmentCancel,
                            AuditUtil.CommandActionType.Put,
                            "failed to cancel appointment");
            ActivityUtils.audit(auditEntry);
            showWarningResource(message);
        }
    }

    /**
     * Enables or disables the cancel button
     */
    private void setCancelButtonEnabled(boolean enabled)
    {
        cancelButton.setDisabled(!enabled);
    }

    /**
     * Sets up the appointments that will be related to the canceled appointment
     */
    @SuppressWarnings("unchecked")
    private void setupLinkedAppointments()
    {
        // Grab the appointments that are component appointments and add them to the list for this appointment
        AlertCollection linkedAppointmentAlerts = linkedAppointments.getLinkedAppointmentList();
        ArrayList<Appointment> linkedAppointments = new ArrayList<>();

        if (linkedAppointmentAlerts != null)
        {
            linkedAppointments.addAll(linkedAppointmentAlerts.getItems());
        }

        // Clear the appointment IDs
        cancelAppointmentIds.clear();

        final ArrayList<Appointment> allAppointments = new ArrayList<>();

        // A parent appointment already contains its separate appointments, so linked appointments
        // that are already in the list must not be added again.
        if (appointment.hasComponentAppointments())
        {
            final List<Appointment> componentAppointments = appointment.getComponentAppointments();

            // Start with the component appointments of the parent
            allAppointments.addAll(componentAppointments);

            // Find the linked appointments that are actually separate appointments, and add them to the list
            allAppointments.addAll(
                    ListUtil.filter(linkedAppointments, new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment singleAppointment)
                {
                    // Keep only appointments not already in the list
                    return !allAppointments.contains(singleAppointment);
                }
            }));

            // Add all the IDs to the list of IDs to cancel/request cancel
            cancelAppointmentIds.addAll(
                    ListUtil.map(allAppointments, new ListUtil.IMapping<Appointment, String>() {
                        @Override
                        public String map(Appointment appointment)
                        {
                            return appointment.getAppointmentId();
                        }
                    })
            );
        }
        else
        {
            allAppointments.addAll(linkedAppointments);

            // Non-parent, so find the linked appointments that are actually separate appointments and add their ID, and the non-parent's ID
            cancelAppointmentIds.add(appointment.getAppointmentId());
            cancelAppointmentIds.addAll(
                    ListUtil.map(linkedAppointments, new ListUtil.IMapping<Appointment, String>() {
                        @Override
                        public String map(Appointment appointment)
                        {
                            return appointment.getAppointmentId();
                        }
                    })
            );
        }

        // Show them if there are any
        if (allAppointments.size() > 0)
        {
            linkedAppointmentsRoot.setVisibility(View.VISIBLE);
            linkedAppointmentsHeader.setText(getString(R.string.wp_linked_appointment_cancellation_related_text, Integer.toString(allAppointments.size())));

            // Load the appointments in to the expanding list
            final LinearLayout container = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);
            for (Appointment linkedAppointment : allAppointments)
            {
                View linkedAppointmentView = createLinkedAppointmentView(container, linkedAppointment);
                container.addView(linkedAppointmentView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            container.setVisibility(View.GONE);

            // Add the listener to expand and collapse them
            linkedAppointmentsHeader.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (container.getVisibility() == View.GONE)
                    {
                        expandLinkedAppointments();
                    }
                    else
                    {
                        collapseLinkedAppointments();
                    }
                }
            });
        }
        else
        {
            // Nothing should be showing...
            linkedAppointmentsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Expands the linked appointments view
     */
    public void expandLinkedAppointments()
    {
        // Show the container so that the size is calculated
        linkedAppointmentsContainer.setVisibility(View.VISIBLE);

        final int measuredHeight = measureLinkedAppointmentsHeight();

        ValueAnimator expandAnim = ValueAnimator.ofInt(0, measuredHeight);
        expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int v = (Integer)valueAnimator.getAnimatedValue();
                linkedAppointmentsContainer.getLayoutParams().height = v;
                linkedAppointmentsContainer.setVisibility(View.VISIBLE);
                linkedAppointmentsContainer.requestLayout();
                // Once finished, let the container wrap its content again
                if (v == measuredHeight)
                {
                    linkedAppointmentsContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
            }
        });
        expandAnim.setDuration(250);

        expandAnim.start();
    }

    /**
     * Calculates the measured height for the expanding component
     *
     * @return Returns an integer representing the measured height for the linked appointments
     */
    private int measureLinkedAppointmentsHeight()
    {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(linkedAppointmentsRoot.getWidth(), View.MeasureSpec.EXACTLY);

        // If they are not already specified then set them to wrap/match
        if (linkedAppointmentsContainer.getLayoutParams() == null)
        {
            linkedAppointmentsContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Get the width spec for the difference
        widthSpec = ViewGroup.getChildMeasureSpec(widthSpec, linkedAppointmentsRoot.getPaddingLeft() + linkedAppointmentsRoot.getPaddingRight(),
                linkedAppointmentsContainer.getLayoutParams().width);
        // Use this to measure the height
        linkedAppointmentsContainer.measure(widthSpec, 0);
        return linkedAppointmentsContainer.getMeasuredHeight();
    }

    /**
     * Collapses the linked appointments view
     */
    public void collapseLinkedAppointments()
    {
        ValueAnimator collapseAnim = ValueAnimator.ofInt(linkedAppointmentsContainer.getHeight(), 0);
        collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int v = (Integer)valueAnimator.getAnimatedValue();
                linkedAppointmentsContainer.getLayoutParams().height = v;
                linkedAppointmentsContainer.requestLayout();
                if (v == 0)
                {
                    linkedAppointmentsContainer.setVisibility(View.GONE);
                }
            }
        });
        collapseAnim.setDuration(250);
        collapseAnim.start();
    }

    /**
     * Creates a view that represents a linked appointments subrow
     * @param rootView The parent view that we are adding this linked appointment to
     * @param linkedAppointment The LinkedAppointment data for the cell
     */
    private View createLinkedAppointmentView(LinearLayout rootView, Appointment linkedAppointment)
    {
        View listItem = getLayoutInflater().inflate(R.layout.wp_list_item, rootView, false);

        TextView titleTextView = (TextView)listItem.findViewById(R.id.ListItem_Title);
        TextView providerNameTextView = (TextView)listItem.findViewById(R.id.ListItem_SubTitle);
        TextView dateTextView = (TextView)listItem.findViewById(R.id.ListItem_Date);

        titleTextView.setVisibility(View.VISIBLE);
        providerNameTextView.setVisibility(View.VISIBLE);
        dateTextView.setVisibility(View.VISIBLE);

        titleTextView.setText(linkedAppointment.getTitle(this));
        if (linkedAppointment.getProvider() != null)
        {
            providerNameTextView.setText(linkedAppointment.getProvider().getName());
        }

        dateTextView.setText(DateUtil.formatDateWithType(listItem.getContext(), linkedAppointment.getAdjustedDateTime(), DateUtil.DateFormatType.RELATIVE));

        return listItem;
    }
}
