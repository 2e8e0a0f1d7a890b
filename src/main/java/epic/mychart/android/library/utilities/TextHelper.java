package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class TextHelper {

    /**
     * A TextHelper instance is unnecessary as we treat this as a utility class. This is to prevent construction.
     */
    private TextHelper() {}

    /**
     * If `defaultVal` is a valid integer, this method will return it as an integer.
     *
     * @param defaultVal String to check if it is a valid integer
     * @param def        Value to return if defaultVal is not a valid integer
     * @return Integer value for defaultVal, or the def value.
     */
    public static int parseIntOrDefault(String defaultVal, int def) {
        try {
            return Integer.parseInt(defaultVal);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Builds a Spanned CharSequence out of the two strings in the desired format.
     *
     * @param context Context used to retrieve resources.
     * @param text1 String to appear first.
     * @param style1 The style to apply to the first string.
     * @param text2 The string appearing after text1.
     * @param style2 The style to apply to the second string.
     * @return The CharSequence built.
     */
    public static CharSequence buildSpannedText(Context context, String text1, int style1, String text2, int style2) {
        // A non-breaking space keeps the two parts on the same line.
        String separator = "\u00A0"; // non-breaking space
        return buildSpannedTextWithSeparator(context, text1, style1, text2, style2, separator);
    }

    /**
     * Builds a Spanned CharSequence out of the two strings in the desired format.
     *
     * @param context Context used to retrieve resources.
     * @param text1 String to appear first.
     * @param style1 The style to apply to the first string.
     * @param text2 The string appearing after text1.
     * @param style2 The style to apply to the second string.
     * @param separator The stirng which separates the strings that build the spanned text
     * @return The CharSequence built.
     */
    public static CharSequence buildSpannedTextWithSeparator(Context context, String text1, int style1, String text2, int style2, String separator) {
        SpannableStringBuilder labelBuilder = new SpannableStringBuilder();
        if (!isEmpty(text1)) {
            labelBuilder.append(text1);
            labelBuilder.setSpan(new TextAppearanceSpan(context, style1),
                    0,
                    labelBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!isEmpty(text2)) {
            // The second span starts at the end of text1, so it covers the separator too; if text1
            // is empty it starts at 0.
            int text1Length = labelBuilder.length();
            // A null separator joins the texts directly, with no gap.
            if (separator != null) {
                labelBuilder.append(separator);
            }
            labelBuilder.append(text2);
            labelBuilder.setSpan(new TextAppearanceSpan(context, style2),
                    text1Length,
                    labelBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return labelBuilder;
    }

    /**
     * Joins a list of strings with the primary list separator.
     * @param context the context used to look up the separator
     * @param strings a list of strings to join
     * @return A string of the strings, joined by the primary list separator
     */
    public static String joinList(Context context, List<String> strings) {
        return TextUtils.join(CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY), strings);
    }

    /**
     * Ensures a string is not null, and removes carriage returns that can appear as a result of
     * using the android html parser.
     *
     * @param text the string to remove carriage returns from
     * @return An empty string "" (if text is null or empty) or text without carriage returns
     */
    public static String removeCarriageReturns(String text) {
        if (!isEmpty(text)) {
            return text.replace("\r", "");
        }
        return "";
    }

    /**
     * Checks whether two strings are equal, ignoring null sensitivity and case.
     *
     * @param a A string to compare.
     * @param b Another string to compare.
     * @return True if the strings are equal, ignoring case, otherwise returns false.
     */
    public static boolean stringEquals(String a, String b) {
        return StringUtils.equalsIgnoreCaseNullSafe(a, b);
    }

    public static String join(Collection<String> values, String separator) {
        if (values == null || values.isEmpty()) {
            return "";
        }

        // A null or empty separator falls back to a single space.
        if (isEmpty(separator)) {
            separator = " ";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String element : values) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            // Null elements are appended as "null".
            sb.append(element);
        }
        return sb.toString();
    }

    public static byte[] encodeUtf8(CharSequence input) throws CharacterCodingException {
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
        // Returns null when the input contains characters UTF-8 cannot encode, such as unpaired
        // surrogates.
        if (!encoder.canEncode(input)) {
            return null;
        }

        ByteBuffer bytes = encoder.encode(CharBuffer.wrap(input));
        int lim = bytes.limit();
        // The backing array can be larger than the encoded data, so it is trimmed to the limit;
        // for example, "é" gives 2 bytes.
        return Arrays.copyOf(bytes.array(), lim);
    }

    /**
     * Change the first letter of the string to upper case.
     *
     * @param text The text to change.
     * @return The text with correct casing.
     */
    public static String capitalize(String text) {
        if (text == null) {
            return null;
        }
        // The length is measured after trimming; a single character surrounded by whitespace is
        // returned trimmed and upper-cased, so " a " gives "A".
        final int len = text.trim().length();
        if (len == 0) {
            return "";
        } else if (len == 1) {
            return Character.toString(Character.toUpperCase(text.trim().charAt(0)));
        }

        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Checks whether the CharSequence provided is null or empty
     * @param value The text to check for emptiness.
     * @return True if the value is null or the empty string
     */
    public static boolean isEmpty(CharSequence value){
        return (value == null || value.length() == 0);
    }

    public static String trimOrEmpty(String text) {
        if (StringUtils.isBlank(text)) {
            return "";
        }
        return text.trim();
    }

    public static String normalizeString(String text) {
        return StringUtils.toLowerCaseOrEmpty(text);
    }

    public static String toUpperUS(String string) {
        return (string == null) ? "" : string.toUpperCase(Locale.US);
    }

    public static String usLowerCase(String string) {
        return (string == null) ? "" : string.toLowerCase(Locale.US);
    }
}
