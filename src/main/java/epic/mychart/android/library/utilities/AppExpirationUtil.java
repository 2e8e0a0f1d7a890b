package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The date after which a branded build stops working, from the branding resource
 * Branding_App_Expiration_Date (yyyy-MM-dd; blank means the build does not expire).
 */
public final class AppExpirationUtil {
    private AppExpirationUtil() {
    }

    public static boolean hasExpirationDate() {
        return getExpirationDate() != null;
    }

    /** @return the start of the day after the configured date, or null when none is configured */
    @Nullable
    public static Date getExpirationDate() {
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return null;
        }
        String value = context.getString(R.string.Branding_App_Expiration_Date).trim();
        if (value.isEmpty()) {
            return null;
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
            return day == null ? null : new Date(day.getTime() + 24L * 60 * 60 * 1000);
        } catch (ParseException e) {
            // A date that does not parse counts as already passed, so the check stays in force.
            return new Date(0);
        }
    }
}
