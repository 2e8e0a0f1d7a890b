/*
 * Maps each alert type the server sends, by integer id or by type string, to an enum constant that
 * knows how to build its concrete Alert model from a DummyAlert. Callers resolve a type with
 * fromInt or fromString, and AlertFactory.createAlerts then calls createAlert on each DummyAlert's
 * type, keeping every non-null result. Unrecognized or blank types resolve to NONE, which still
 * yields an UnknownAlert instead of dropping the item. The four constants with ids -10 to -13
 * throw from createAlert, so a DummyAlert carrying one of those types must never reach
 * createAlerts, or the whole batch fails with that exception.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.BalanceDueAlert;
import epic.mychart.android.library.alerts.models.AutopayErrorAlert;
import epic.mychart.android.library.alerts.models.BillingLetterAlert;
import epic.mychart.android.library.alerts.models.BillingStatementAlert;
import epic.mychart.android.library.alerts.models.CommunityConnectionAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferExpiredAlert;
import epic.mychart.android.library.alerts.models.FinancialAssistanceLetterAlert;
import epic.mychart.android.library.alerts.models.HealthReminderAlert;
import epic.mychart.android.library.alerts.models.InpatientLabAlert;
import epic.mychart.android.library.alerts.models.InsuranceInvoiceAlert;
import epic.mychart.android.library.alerts.models.LabResultAlert;
import epic.mychart.android.library.alerts.models.NewEstimateAlert;
import epic.mychart.android.library.alerts.models.NewLetterAlert;
import epic.mychart.android.library.alerts.models.NewMessageAlert;
import epic.mychart.android.library.alerts.models.NewReleasedDocumentAlert;
import epic.mychart.android.library.alerts.models.NoEmailOnFileAlert;
import epic.mychart.android.library.alerts.models.NotificationReviewAlert;
import epic.mychart.android.library.alerts.models.PaperlessSignupAlert;
import epic.mychart.android.library.alerts.models.PasswordExpireAlert;
import epic.mychart.android.library.alerts.models.PrescriptionDeliveredAlert;
import epic.mychart.android.library.alerts.models.PrescriptionPickupAlert;
import epic.mychart.android.library.alerts.models.PrescriptionReadyAlert;
import epic.mychart.android.library.alerts.models.PrescriptionRenewalAlert;
import epic.mychart.android.library.alerts.models.QuestionnaireAlert;
import epic.mychart.android.library.alerts.models.RecentEncounterAlert;
import epic.mychart.android.library.alerts.models.ResearchStudyAlert;
import epic.mychart.android.library.alerts.models.SchedulingTicketAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.TodoChangeTasksAlert;
import epic.mychart.android.library.alerts.models.TodoTasksAlert;
import epic.mychart.android.library.alerts.models.UnknownAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentAlert;
import epic.mychart.android.library.utilities.TextHelper;

/**
 * An enum of the different alert types.
 */
public enum AlertType {
    /**
     * Each constant pairs a numeric id with a type string, and both must be unique across the
     * enum: the lookups return the first match in declaration order, so a repeated id or string
     * would make the later constant unreachable.
     */
    PASSWORD_EXPIRE(1, "passwordexpire") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            // Only some constructors receive the Context; createAlerts returns early on a null
            // context, so on that path it is never null here.
            return new PasswordExpireAlert(context, dummyAlert);
        }
    },
    NO_EMAIL_ON_FILE(2, "emptyemail") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NoEmailOnFileAlert(dummyAlert);
        }
    },
    NEW_RELEASED_DOCUMENT (3, "newreleaseddocuments") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewReleasedDocumentAlert(dummyAlert);
        }
    },
    /**
     * Upcoming appointment and telemedicine alerts are the two kinds
     * AlertFactory.removeDuplicateAppointments compares by appointment id. When both exist for one
     * appointment with a count of 1, the telemedicine alert is kept and the upcoming appointment
     * alert is removed.
     */
    UPCOMING_APPOINTMENT (20, "upcomingappointments") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new UpcomingAppointmentAlert(context, dummyAlert);
        }
    },
    /**
     * Besides choosing the alert class, this constant is checked by AlertFormattedDate, which
     * formats telemedicine dates in the device's default time zone instead of the zone parsed from
     * the ISO string.
     */
    TELEMEDICINE (21, "telemedicine") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new TelemedicineAlert(context, dummyAlert);
        }
    },
    SCHEDULING_TICKET(23, "tickets") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new SchedulingTicketAlert(dummyAlert);
        }
    },
    FAST_PASS_OFFER(24, "autowaitlist") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new FastPassOfferAlert(dummyAlert);
        }
    },
    FAST_PASS_OFFER_EXPIRED(25, "app_autowaitlistexpired") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new FastPassOfferExpiredAlert(dummyAlert);
        }
    },
    RECENT_ENCOUNTER(26, "recentencounter") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new RecentEncounterAlert(context, dummyAlert);
        }
    },
    NEW_MESSAGE (40, "newmessages") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewMessageAlert(dummyAlert);
        }
    },
    NEW_LETTER (41, "newletters") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewLetterAlert(dummyAlert);
        }
    },
    /**
     * Ids 60 and 61 both build a LabResultAlert, so a change to that class affects both types;
     * only id 62 maps to its own InpatientLabAlert.
     */
    NEW_LABS (60, "newlabs") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new LabResultAlert(context, dummyAlert);
        }
    },
    NEW_OUTPATIENT_LAB(61, "newoplabs") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new LabResultAlert(context, dummyAlert);
        }
    },
    /**
     * Passes the Context on, like the general lab types above.
     */
    NEW_INPATIENT_LAB(62, "newiplabs") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new InpatientLabAlert(context, dummyAlert);
        }
    },
    RX_REFILL_READY (80, "prescriptionsready") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PrescriptionReadyAlert(dummyAlert);
        }
    },
    /**
     * Type strings are compared exactly against normalized input in fromString, so values such as
     * this one must already be in the form TextHelper.normalizeString produces, or that lookup can
     * never find them.
     */
    RX_REFILL_READY_FOR_PICKUP(81, "app_prescriptionreadyforpickup") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PrescriptionPickupAlert(dummyAlert);
        }
    },
    RX_REFILL_DELIVERED(82, "app_prescriptiondelivered") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PrescriptionDeliveredAlert(dummyAlert);
        }
    },
    RX_REFILL_DUE (83, "prescriptionrenewal") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PrescriptionRenewalAlert(dummyAlert);
        }
    },
    HEALTH_REMINDERS (100, "healthreminders") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new HealthReminderAlert(dummyAlert);
        }
    },
    PAPERLESS_SIGNUP (120, "paperlesssignup") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new PaperlessSignupAlert(dummyAlert);
        }
    },
    BILLING_BALANCE_DUE (121, "balancedue") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new BalanceDueAlert(dummyAlert);
        }
    },
    BILLING_AUTOPAY_ERROR (122, "autopaycreditcardproblem") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new AutopayErrorAlert(dummyAlert);
        }
    },
    NEW_BILLING_STATEMENT (123, "newstatements") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new BillingStatementAlert(context, dummyAlert);
        }
    },
    NEW_BILLING_LETTER (124, "newbillingletters") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new BillingLetterAlert(dummyAlert);
        }
    },
    NEW_INSURANCE_INVOICE(125, "newinsuranceinvoice") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new InsuranceInvoiceAlert(dummyAlert);
        }
    },
    QUESTIONNAIRE_REMINDER (140, "questionnaires") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new QuestionnaireAlert(dummyAlert);
        }
    },
    JOIN_RESEARCH_STUDY (160, "research") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new ResearchStudyAlert(dummyAlert);
        }
    },
    UPDATE_NOTIFICATION_PREFERENCES (180, "notificationreview") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NotificationReviewAlert(dummyAlert);
        }
    },
    NEW_ESTIMATES (190, "newestimate") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new NewEstimateAlert(dummyAlert);
        }
    },
    NEW_FINANCIAL_ASSISTANCE_LETTER (200, "newfaletters") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new FinancialAssistanceLetterAlert(dummyAlert);
        }
    },
    /**
     * Ids 2000 and 2001 are separate types with separate alert classes; fromInt needs an exact id
     * match and never maps one to the other.
     */
    TODO_TASKS(2000, "todotasks") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new TodoTasksAlert(dummyAlert);
        }
    },
    TODO_CHANGE_TASKS(2001, "todochangetasks") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new TodoChangeTasksAlert(dummyAlert);
        }
    },
    /**
     * The type string here is matched as written and shares no text with the constant's name, so
     * renaming the constant does not change how the server's value resolves.
     */
    NEW_COMMUNITY_CONNECTION(3000, "happy2g") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new CommunityConnectionAlert(context, dummyAlert);
        }
    },
    // ====================================================================
    // Special cases, created through dedicated AlertFactory methods:
    // ====================================================================
    PUSH_NOTIFICATION_REGISTRATION(-10, "push_notification_registration") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            // Unlike the constants above, these special cases have no DummyAlert path, and
            // createAlert fails at once with UnsupportedOperationException instead of returning
            // null.
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makePushNotificationRegistrationAlert");
        }
    },
    PROXY_ACCESS_EXPIRATION(-11, "proxy_access_expiration") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeAccessExpirationAlert");
        }
    },
    WEB_ONLY(-12, "web_only") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeJumpToWebAlert");
        }
    },
    /**
     * New feature alerts are built by AlertFactory.createNewFeature, which constructs a
     * NewFeatureAlert straight from a feature key and returns null when the feature is off or its
     * alert was already recorded on the device.
     */
    NEW_FEATURE(-13, "newfeature") {
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeNewFeatureAlert");
        }
    },
    // ====================================================================
    // Base case, for empty and unknown alert types:
    // ====================================================================
    NONE (-1, "") {
        // Fallback for both lookups: fromInt(-1) returns this constant through the loop, and any
        // id or string with no match also ends here, so the lookups never return null. Its empty
        // type string is never matched by fromString, because blank input returns before the loop.
        @Override
        public Alert createAlert(Context context, DummyAlert dummyAlert) {
            return new UnknownAlert(dummyAlert);
        }
    };

    /**
     * Set once per constant in the constructor; only fromInt reads it, to look up types.
     */
    private final int _typeInt;
    /**
     * Compared with equals against the trimmed, normalized input, so this stored value has to be
     * in normalized form already.
     */
    private final String _typeString;

    /**
     * Enum constructors run once per constant when the class loads, and these fields never change
     * afterwards.
     */
    AlertType(int typeInt, String typeString) {
        _typeInt = typeInt;
        _typeString = typeString;
    }

    // type enum-specific methods:
    public abstract Alert createAlert(Context context, DummyAlert dummyAlert);

    public int getTypeInt() { return _typeInt;}
    public String getTypeString() { return _typeString; }

    ///////////////////////
    //
    //   Static Methods
    //
    ///////////////////////

    /**
     * Get an alert type from an integer type id
     * @param typeInt The int representing the alert type (TypeID)
     * @return The corresponding alert type, or NONE if not found.
     */
    public static AlertType fromInt(int typeInt) {
        // Linear scan in declaration order. For example, fromInt(21) returns TELEMEDICINE, while
        // fromInt(22), which no constant declares, falls through to NONE, and its createAlert then
        // gives an UnknownAlert.
        for (AlertType at : AlertType.values()) {
            if (at.getTypeInt() == typeInt) {
                return at;
            }
        }
        // Returning NONE rather than null lets callers call createAlert on the result without a
        // null check.
        return NONE;
    }

    /**
     * Get an alert type from a string type.  The string is trimmed and normalized before comparison.
     * @param typeString The string representing the alert type (TypeText)
     * @return The corresponding alert type, or NONE if not found.
     */
    public static AlertType fromString(String typeString) {
        // Blank input returns NONE before trim is called, so the later steps only ever see text
        // with at least one non-blank character.
        if (StringUtils.isBlank(typeString)) {
            return NONE;
        }

        // Surrounding whitespace is removed before normalizing. For example, "  newmessages "
        // becomes "newmessages", which matches NEW_MESSAGE if normalizeString leaves it unchanged.
        String typeNormalized = TextHelper.normalizeString(typeString.trim());

        // Same first-match scan as fromInt, using the string column instead of the id.
        for (AlertType at : AlertType.values()) {
            if (at.getTypeString().equals(typeNormalized)) {
                return at;
            }
        }
        // Any non-blank string that matches no type string, after trimming and normalizing, lands
        // here.
        return NONE;
    }
}
