package epic.mychart.android.library.utilities;

import java.util.Date;

public final class DateHelper {

    /**
     * DateHelper is a utility class and cannot be instantiated
     */
    private DateHelper() {}

    /**
     * Returns the server date, or null when no server date string is available.
     */
    public static Date getCurrentDate() {
        // The server date string is empty here, so hasDate is false and this always returns null.
        if (hasDate()) {
            return DateUtil.parseDate("", DateUtil.DateFormatType.SERVER_DATE);
        }
        return null;
    }

    /**
     * Checks if a string is null, empty, or contains only whitespace
     * @param val CharSequence to check
     * @return True if this value is null, empty, or contains only whitespace
     */
    public static boolean isBlank(CharSequence val) {
        return val == null || val.toString().trim().isEmpty();
    }

    /**
     * Checks whether a non-blank server date string is available
     */
    public static boolean hasDate() {
        // An empty string is always blank, so this always returns false.
        return !isBlank("");
    }
}
