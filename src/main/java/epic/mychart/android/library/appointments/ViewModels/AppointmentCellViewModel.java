/*
 * Builds the display state for one appointment card from a single Appointment: title, subtitle,
 * discharge, provider and department text, date info, which of the visit-details, notes and
 * feedback buttons appear, and a spoken accessibility label. The constructor does all of this
 * once. Most text is held as DisplayText and only becomes a string when a getter is given a
 * Context, so resources are read at display time. The tap handlers re-check the same
 * AppointmentDisplayManager rules used to build the buttons, update the appointment's pending flag
 * and the selected observable, then pass the appointment to the optional
 * AppointmentActionListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.shared.ViewModels.DateInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * AppointmentCellViewModel houses the info the appointment cell needs to display an appointment.
 */
public class AppointmentCellViewModel implements ViewModelMarker {

    /**
     * Gets a string that can be provided to an accessibility voice so it can read
     * a description of this appointment cell.
     */
    public DisplayText getAccessibilityLabel() {
        return accessibilityLabel;
    }

    /**
     * The constructor always assigns this to one of four deferred texts, chosen by which of the
     * provider and department names are blank; the label string is only built when getString is
     * called with a Context.
     */
    private DisplayText accessibilityLabel;

    /**
     * Handles a tap on the appointment card.
     */
    public void openAppointment() {
        if (!appointment.isActionable()) { //If this appointment is not actionable then we should do nothing.
            return;
        }
        // The listener may be null here and in every other handler; each forwarding call is
        // guarded, so with no listener a tap has no effect.
        if (listener != null) {
            listener.onAppointmentOpened(appointment);
        }
    }

    /**
     * Called when the feedback button is clicked
     */
    public void onFeedbackClicked() {
        // Re-checks the rule that decided whether the feedback button was built, so a press that
        // no longer qualifies does nothing.
        if (!AppointmentDisplayManager.canShowFeedback(appointment)) {
            return;
        }

        if (listener != null) {
            listener.onFeedbackRequested(appointment);
        }
    }

    /**
     * Called when the notes button is clicked
     */
    public void onNotesClicked() {
        if (!AppointmentDisplayManager.canShowNotes(appointment)) {
            return;
        }

        // clearPendingState is sent only if the appointment was pending, but the pending flag is
        // cleared and the cell deselected in every case before notes are requested, so the
        // listener always receives a non-pending appointment.
        if (appointment.isPending()) {
            if (listener != null) {
                listener.clearPendingState();
            }
        }
        appointment.setPending(false);
        setSelectedState(false);

        if (listener != null) {
            listener.onNotesRequested(appointment);
        }
    }

    /**
     * What a list of cells is told; the list's section turns each cell's actions into these.
     */
    public interface CellListener {
        void onAppointmentSelected(Appointment appointment);

        void onAppointmentPressed(Appointment appointment);

        void onCheckInAppointment(Appointment appointment);

        void onListRefresh();
    }

    /**
     * Event listener
     */
    public interface AppointmentActionListener {
        /**
         * Called after an appointment is opened or activated by tapping anywhere on the card.
         * @param appointment The appointment that was opened
         */
        void onAppointmentOpened(Appointment appointment);

        /**
         * Called if the default pending state of an appointment should be reset.
         */
        void clearPendingState();

        /**
         * Called after feedback is requested from the FB button.
         * @param appointment The appointment that requested feedback
         */
        void onFeedbackRequested(Appointment appointment);

        /**
         * Called after notes is requested from the Notes button.
         * @param appointment The appointment that requested notes
         */
        void onNotesRequested(Appointment appointment);

        /**
         * Called when check in is requested from the Check In button.
         * @param appointment The appointment that requested check in
         */
        void onCheckInRequested(Appointment appointment);
    }

    // Title text
    private DisplayText title;
    // Subtitle text
    private DisplayText subtitle;
    // Discharge text
    private DisplayText dischargeText;
    // Provider name text
    private DisplayText providerText;
    // Department name text
    private DisplayText departmentText;
    // Cell date info
    private DateInfo dateInfo;

    // View model for Check In Button
    private boolean checkInAvailable = false;

    // View model for 'View Visit Details' button
    private boolean showVisitDetails = false;
    /**
     * Built only when showVisitDetails ends up true in the constructor; otherwise it stays null.
     */
    private ButtonViewModel visitDetailsButton;

    // View model for 'View Notes' button
    private boolean showNotes = false;
    /**
     * Built only when showNotes is true; otherwise null.
     */
    private ButtonViewModel notesButton;

    // View model for FB button
    private boolean showFeedback = false;
    /**
     * Built only when showFeedback is true; otherwise null.
     */
    private ButtonViewModel feedbackButton;

    // Cell's listener
    private AppointmentActionListener listener;

    /**
     * Holds the cell's selected flag. It starts false, the constructor sets it from
     * isSelectedByDefault, and the notes and check-in handlers reset it to false; views follow it
     * through getSelectedObservable.
     */
    private final PEChangeObservable selectedObservable = new PEChangeObservable<>(false);

    // The appointment we are describing
    private Appointment appointment;

    // Is the appointment actionable
    private boolean actionable = false;

    public PEChangeObservable getSelectedObservable() {
        return selectedObservable;
    }

    /**
     * Create the view model for the cell
     */
    public AppointmentCellViewModel(Appointment appointment, AppointmentActionListener listener) {
        this.appointment = appointment;
        this.listener = listener;
        setTitle(appointment.getVisitTitle());
        setSubtitle(appointment.getSubtitleText());
        // Only past admissions get a discharge line; its callback reads the discharge date at
        // display time and yields null when there is none.
        if (appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission) {
            setDischargeText(new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return getDischargedDateText(appointment, context);
                }
            }));
        } else {
            setDischargeText(null);
        }
        // Provider and department texts stay null when the model is missing, and their getters
        // then return null.
        Provider provider = appointment.getProvider();
        if (provider != null) {
            setProviderText(new DisplayText.LiteralText(provider.getName()));
        }
        Department department = appointment.getDepartment();
        if (department != null) {
            setDepartmentText(new DisplayText.LiteralText(department.getName()));
        }
        setActionable(appointment.isActionable());
        // Date info stays null when the appointment has no date.
        Date date = appointment.getAppointmentDate();
        if (date != null) {
            setDateInfo(new DateInfo(date, appointment.getTimeZone()));
        }
        setSelectedState(AppointmentDisplayManager.isSelectedByDefault(appointment));

        // The check-in flag is taken from the view-details rule, and the visit-details button
        // below depends on this flag, so both follow the same condition.
        setCheckInAvailable(AppointmentDisplayManager.canViewAppointmentDetails(appointment));

        // All three buttons also need the panel-appointments feature for the current user; without
        // it showVisitDetails, showNotes and showFeedback are all false and no button models are
        // built.
        boolean showButtons = WPUser.hasFeature(EpicServicesAvailable2019.PANEL_APPOINTMENTS);

        setShowVisitDetails(showButtons && isCheckInAvailable());
        if (isShowVisitDetails()) {
            // Falls back to the plain view-details label when the visit summary is hidden or
            // cannot be viewed; otherwise the summary button label is used.
            int resId = (appointment.isAfterVisitSummaryHidden() || !AppointmentDisplayManager.canViewVisitSummary(appointment))
                    ? R.string.wp_past_appointment_view_visit_details_button
                    : R.string.wp_past_appointment_avs_button_text;
            DisplayText resourceDisplayText = new DisplayText.ResourceDisplayText(resId);
            setVisitDetailsButton(new ButtonViewModel(
                    resourceDisplayText,
                    UnreadIndicatorView.UnreadIndicatorStyle.VISIT_AVS));
        }

        setShowNotes(showButtons && AppointmentDisplayManager.canShowNotes(appointment));
        if (isShowNotes()) {
            DisplayText resourceDisplayText = new DisplayText.ResourceDisplayText(R.string.wp_past_appointment_notes_button_text);
            setNotesButton(new ButtonViewModel(
                    resourceDisplayText,
                    UnreadIndicatorView.UnreadIndicatorStyle.VISIT_NOTE));
        }

        setShowFeedback(showButtons && AppointmentDisplayManager.canShowFeedback(appointment));
        if (isShowFeedback()) {
            // The questionnaire count is captured once here. For example, with 2 questionnaires
            // the plural resource is looked up with quantity 2 and "2" as its argument.
            // Questionnaires added later do not change the label.
            int q = appointment.getQuestionnaires().size();
            DisplayText callbackDisplayText = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return getQnrButtonText(q, context);
                }
            });
            setFeedbackButton(new ButtonViewModel(callbackDisplayText, R.drawable.feedbackthumbsup));
        }

        // A provider or department counts as blank when it is missing or its name is blank; these
        // two flags choose one of the four label formats below.
        final boolean isProviderBlank = provider == null || StringUtils.isBlank(provider.getName());
        final boolean isDepartmentBlank = department == null || StringUtils.isBlank(department.getName());
        // This local shadows the dateInfo field. It and summary are deferred, so the label formats
        // the full date and the current title and subtitle only when it is read.
        final DisplayText dateInfo = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
            @Override
            public String getText(Context context) {
                return formatAppointmentDate(appointment, context);
            }
        });
        final DisplayText summary = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
            @Override
            public String getText(Context context) {
                return getSummaryText(context);
            }
        });
        // For example, a named provider with a blank department uses the provider-only format:
        // summary, provider name, then full date.
        if (!isProviderBlank && isDepartmentBlank) {
            accessibilityLabel = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return buildProviderSummary(summary, dateInfo, context);
                }
            });
        } else if (isProviderBlank && !isDepartmentBlank) {
            accessibilityLabel = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return buildDepartmentSummary(summary, dateInfo, context);
                }
            });
        } else if (!isProviderBlank && !isDepartmentBlank) {
            accessibilityLabel = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return buildProviderDepartmentSummary(summary, dateInfo, context);
                }
            });
        } else {
            // When both provider and department are blank, generates a brief summary without them.
            accessibilityLabel = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
                @Override
                public String getText(Context context) {
                    return buildBriefSummary(summary, dateInfo, context);
                }
            });
        }
    }

    /**
     * Uses a plural resource so the wording follows the count; the count is also passed as a
     * string format argument.
     */
    private static String getQnrButtonText(int q, Context context) {
        String value = Integer.toString(q);
        return context.getResources().getQuantityString(R.plurals.wp_past_appointment_qnr_button_text, q, value);
    }

    private static String getDischargedDateText(Appointment appointment, Context context) {
        Date date = appointment.getDischargeDate();
        // With no discharge date this returns null, so getDischargeText also returns null.
        if (date == null) {
            return null;
        }
        // Formats in the appointment's own time zone using the LONG style.
        String dateStr = DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.LONG, appointment.getTimeZone());
        return context.getString(R.string.wp_appointment_discharged_date_string, dateStr);
    }

    /**
     * Reading the summary through this method lets the accessibility callback use the title and
     * subtitle as they are when spoken, including later setTitle or setSubtitle changes.
     */
    private String getSummaryText(Context context) {
        return getSummary(context);
    }

    /**
     * Argument order must match the format's placeholders: summary, department, date.
     */
    private String buildDepartmentSummary(DisplayText summary, DisplayText dateInfo, Context context) {
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary_department,
                summary.getString(context), getDepartmentText(context), dateInfo.getString(context));
    }

    /**
     * Argument order must match the format's placeholders: summary, provider, department, date.
     */
    private String buildProviderDepartmentSummary(DisplayText summary, DisplayText dateInfo, Context context) {
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary_provider_and_department,
                summary.getString(context), getProviderText(context), getDepartmentText(context), dateInfo.getString(context));
    }

    /**
     * Argument order must match the format's placeholders: summary, provider, date.
     */
    private String buildProviderSummary(DisplayText summary, DisplayText dateInfo, Context context) {
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary,
                summary.getString(context), getProviderText(context), dateInfo.getString(context));
    }

    /**
     * Uses the FULL style in the appointment's time zone for the spoken date.
     */
    private static String formatAppointmentDate(Appointment appointment, Context context) {
        return DateUtil.formatDateInZone(context,
                appointment.getAppointmentDate(),
                DateUtil.DateFormatType.FULL,
                appointment.getTimeZone());
    }

    private static String buildBriefSummary(DisplayText summary, DisplayText dateInfo, Context context) {
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary_brief,
                summary.getString(context), dateInfo.getString(context));
    }

    /**
     * Pushes the new value to every observer of selectedObservable.
     */
    public void setSelectedState(boolean selectedState) {
        selectedObservable.setValue(selectedState);
    }

    public List getChildAppointments() {
        return appointment.getComponentAppointments();
    }

    /**
     * Sets the actionable state of the current appointment
     * @param actionable True if actionable, false otherwise
     */
    public void setActionable(boolean actionable){
        this.actionable = actionable;
    }

    public void setTitle(DisplayText title) {
        this.title = title;
    }

    /**
     * The text getters are null-safe: an unset DisplayText yields null rather than an exception.
     */
    public String getTitle(Context context) {
        return title == null ? null : title.getString(context);
    }

    public void setSubtitle(DisplayText subTitle) {
        this.subtitle = subTitle;
    }

    public String getSubtitle(Context context) {
        return subtitle == null ? null : subtitle.getString(context);
    }

    public void setDateInfo(DateInfo dateInfo) {
        this.dateInfo = dateInfo;
    }

    public DateInfo getDateInfo() {
        return dateInfo;
    }

    public void setDischargeText(DisplayText dischargeText) {
        this.dischargeText = dischargeText;
    }

    public String getDischargeText(Context context) {
        return dischargeText == null ? null : dischargeText.getString(context);
    }

    public void setProviderText(DisplayText providerText) {
        this.providerText = providerText;
    }

    public String getProviderText(Context context) {
        return providerText == null ? null : providerText.getString(context);
    }

    public void setDepartmentText(DisplayText departmentText) {
        this.departmentText = departmentText;
    }

    public String getDepartmentText(Context context) {
        return departmentText == null ? null : departmentText.getString(context);
    }

    public void setCheckInAvailable(boolean checkInAvailable) {
        this.checkInAvailable = checkInAvailable;
    }

    public boolean isCheckInAvailable() {
        return checkInAvailable;
    }

    public void setShowVisitDetails(boolean showVisitDetails) {
        this.showVisitDetails = showVisitDetails;
    }

    public boolean isShowVisitDetails() {
        return showVisitDetails;
    }

    public void setVisitDetailsButton(ButtonViewModel detailsButton) {
        this.visitDetailsButton = detailsButton;
    }

    public ButtonViewModel getVisitDetailsButton() {
        return visitDetailsButton;
    }

    public void setNotesButton(ButtonViewModel notesButton) {
        this.notesButton = notesButton;
    }

    public ButtonViewModel getNotesButton() {
        return notesButton;
    }

    public void setShowNotes(boolean showNotes) {
        this.showNotes = showNotes;
    }

    public boolean isShowNotes() {
        return showNotes;
    }

    public void setFeedbackButton(ButtonViewModel feedbackButton) {
        this.feedbackButton = feedbackButton;
    }

    public ButtonViewModel getFeedbackButton() {
        return feedbackButton;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    /**
     * Gated by the view-details rule that also set checkInAvailable. Otherwise it follows
     * onNotesClicked: clear pending, deselect, then forward.
     */
    public void onCheckInClicked() {
        if (!AppointmentDisplayManager.canViewAppointmentDetails(appointment)) {
            return;
        }

        if (appointment.isPending()) {
            if (listener != null) {
                listener.clearPendingState();
            }
        }
        appointment.setPending(false);
        setSelectedState(false);

        if (listener != null) {
            listener.onCheckInRequested(appointment);
        }
    }

    /**
     * Gets the status of this appointment's actionability
     * @return True if actionable
     */
    public boolean isActionable() {
        return actionable;
    }

    public String getSummary(Context context) {
        // Joins title and subtitle with one space when the subtitle is not blank; for example
        // "Office Visit" and "Follow-up" give "Office Visit Follow-up". Otherwise only the title
        // is returned.
        return !StringUtils.isBlank(getSubtitle(context)) ? getTitle(context) + " " + getSubtitle(context) : getTitle(context);
    }
}
