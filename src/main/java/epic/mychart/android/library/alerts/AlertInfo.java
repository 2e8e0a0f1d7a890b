// The named values an alert carries (its date, the appointment or prescription it is about, ...), as the server sends them.
package epic.mychart.android.library.alerts;

import java.util.Collections;
import java.util.Map;

public class AlertInfo {

    /** The keys the app reads, with their names in the server's list. */
    public enum AlertInfoKey {
        APP_FORMATTED_DATE("AppFormattedDate"),
        DATETIME_ISO("DateTimeISO"),
        HIDE_DATE("HideDate");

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

    public boolean isDateHidden() {
        return Boolean.parseBoolean(getValue(AlertInfoKey.HIDE_DATE)) || "1".equals(getValue(AlertInfoKey.HIDE_DATE));
    }
}
