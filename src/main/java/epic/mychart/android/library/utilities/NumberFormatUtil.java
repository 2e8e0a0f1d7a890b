package epic.mychart.android.library.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats the numbers of health readings: for display in the user's locale (grouped, rounded to
 * the given decimals), or invariant for the server (no grouping, '.' as decimal separator).
 */
public final class NumberFormatUtil {

    private NumberFormatUtil() {
    }

    /** @return the value in the default locale, grouped, with up to decimals decimal places. */
    public static String formatLocalized(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Math.max(0, decimals));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** @return the value with up to decimals decimal places, '.' as separator and no grouping. */
    public static String formatInvariant(double value, int decimals) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(Math.max(0, decimals), RoundingMode.HALF_UP);
        String text = rounded.stripTrailingZeros().toPlainString();
        return "-0".equals(text) ? "0" : text;
    }

    /** @return the value as sent to the server, with up to precision decimal places. */
    public static String formatRaw(double value, int precision) {
        return formatInvariant(value, precision);
    }

    /** @return the value for display: localized, grouped, with up to decimals decimal places. */
    public static String formatForDisplay(double value, int decimals) {
        return formatLocalized(value, decimals);
    }

    /** @return the value localized without grouping, with up to decimals decimal places. */
    public static String formatPlain(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Math.max(0, decimals));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** @return the value with every one of its decimals decimal places shown. */
    public static String formatFull(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(Math.max(0, decimals));
        format.setMaximumFractionDigits(Math.max(0, decimals));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** @return the value shortened for a small space: thousands as K and millions as M. */
    public static String formatAbbreviated(double value, int decimals) {
        double magnitude = Math.abs(value);
        if (magnitude >= 1_000_000) {
            return formatLocalized(value / 1_000_000, 1) + "M";
        } else if (magnitude >= 10_000) {
            return formatLocalized(value / 1_000, 1) + "K";
        }
        return formatLocalized(value, decimals);
    }

    /** @return the value for display with the row's number of decimal places. */
    public static String formatValue(double value, int decimals) {
        return formatForDisplay(value, decimals);
    }
}
