// The named values an alert carries (its date, the appointment or prescription it is about, ...), as the server sends them.
package epic.mychart.android.library.alerts;

import java.util.Collections;
import java.util.Map;

public class AlertInfo {

    /** The keys the app reads, with their names in the server's list. */
    public enum AlertInfoKey {
        APP_FORMATTED_DATE("AppFormattedDate"),
        DATETIME_ISO("DateTimeISO"),
        HIDE_DATE("HideDate"),
        APPOINTMENT_ID("AppointmentID"),
        REQUIRES_TELEMEDICINE_SUPPORT("RequiresTelemedicineSupport"),
        VISIT_DAT("VisitDAT"),
        PRESCRIPTION_ID("PrescriptionID"),
        IS_OVERDUE("IsOverdue"),
        EMAIL("Email"),
        PHONE("Phone");

        private final String serverKey;

        AlertInfoKey(String serverKey) {
            this.serverKey = serverKey;
        }
    }

    private final Map<String, String> values;

    public AlertInfo() {
        this(Collections.<String, String>emptyMap());
    }

    public AlertInfo(Map<String, String> values) {
        this.values = values;
    }

    /** @return the value of the key, or null if the alert has none. */
    public String getValue(AlertInfoKey key) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key.serverKey)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** @return true if the key's value is "true" or "1". */
    public boolean isTrue(AlertInfoKey key) {
        String value = getValue(key);
        return Boolean.parseBoolean(value) || "1".equals(value);
    }

    public boolean isDateHidden() {
        return isTrue(AlertInfoKey.HIDE_DATE);
    }
}
