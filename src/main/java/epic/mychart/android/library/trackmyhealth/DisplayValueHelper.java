// Picks the text a reading's strict-metadata entry shows: entries under the display-value key ("1", as addDisplayValue stores them).
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

final class DisplayValueHelper {

    /** The key FlowsheetReading.addDisplayValue stores a display value under. */
    private static final String DISPLAY_VALUE_KEY = "1";

    private DisplayValueHelper() {
    }

    /** @return the value when the entry is a display value, otherwise null (other metadata is not shown). */
    static String getDisplayValue(Context context, String key, String value) {
        return DISPLAY_VALUE_KEY.equals(key) ? value : null;
    }
}
