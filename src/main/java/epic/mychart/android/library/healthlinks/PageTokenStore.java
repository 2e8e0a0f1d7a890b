package epic.mychart.android.library.healthlinks;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.SystemPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// Manages the page tokens a particular user has synced
public final class PageTokenStore {
    private PageTokenStore() { }

    // Returns a timestamp of the time at the precision of a minute.
    // Used in place of a page token when none has been saved.
    static String currentSyncTimestamp() {
        // Clear seconds and milliseconds from the current date/time.
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed. For example, 10:42:37.512 becomes 10:42:00.000, and
        // its epoch millis are returned as a string.
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return Long.toString(calendar.getTimeInMillis());
    }

    private static String pageTokenKey(@NonNull String userId, int fieldType) {
        // The key depends on both the user and the field, so each user keeps separate tokens per
        // field.
        return userId + "PageToken" + fieldType;
    }

    /**
     * Loads the saved page tokens for the given fields
     */
    static Map loadPageTokens(@NonNull String userId, int[] fieldTypes) {
        // Blank stored tokens are left out, so callers see null rather than an empty string.
        HashMap pageTokens = new HashMap<Integer, String>();
        for (int fieldType : fieldTypes) {
            String token = SystemPreferences.getString(pageTokenKey(userId, fieldType), "");
            if (!StringUtils.isBlank(token)) {
                pageTokens.put(fieldType, token);
            }
        }

        return pageTokens;
    }

    /**
     * Persists the next page token for this field and sync key
     */
    public static void savePageToken(@NonNull String userId, int fieldType, String nextPageToken) {
        // The token is written under the same key that loadPageTokens reads.
        SystemPreferences.putString(pageTokenKey(userId, fieldType), nextPageToken);
    }
}
