/*
 * String helpers for display and comparison: bidirectional wrapping of resource strings and their
 * arguments, null-safe and case-insensitive comparisons, URL comparison without schemes,
 * splitting, HTML stripping and an HTML document wrapper. The Bidi variants wrap each String
 * argument first and then the finished text, all through formatForBidi and the shared
 * bidiFormatter. Organization custom strings come from the ContextProvider singleton, and the
 * wrapper's alignment comes from LocaleUtil.isRightToLeft.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.text.BidiFormatter;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtils {
    /**
     * Created on the first formatForBidi call and reused after that; it is public and can be
     * replaced from outside.
     */
    public static BidiFormatter bidiFormatter;

    public static String formatForBidi(String text) {
        if (bidiFormatter == null) {
            bidiFormatter = BidiFormatter.getInstance();
        }
        // Direction is taken from the first strong character, or left-to-right when there is none.
        // isolate=true adds marks so the wrapped text doesn't garble the direction of the text
        // around it.
        return bidiFormatter.unicodeWrap(text, androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
    }

    public static String getCustomString(Context context, IPEOrganization.OrganizationCustomString organizationCustomString, Map<String, String> map) {
        // If the singleton, its organization context or the organization is missing, the result is
        // an empty string.
        if (ContextProvider.getInstance() == null || ContextProvider.getInstance().getOrganizationContext() == null || ContextProvider.getInstance().getOrganizationContext().getOrganization() == null) {
            return "";
        }
        return ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, organizationCustomString, map);
    }

    /** The string resource filled with the arguments (no bidi wrapping). */
    public static String formatString(Context context, int stringId, Object... args) {
        return context.getString(stringId, args);
    }

    public static String getStringBidi(Context context, int stringId, Object... args) {
        // String arguments are replaced inside args itself, so an array the caller passes
        // explicitly is changed. Numbers and other non-String arguments are formatted without
        // wrapping.
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                if (args[index] instanceof String) {
                    args[index] = formatForBidi(args[index].toString());
                }
            }
        }
        // After each argument is wrapped, the finished string is wrapped again.
        return formatForBidi(context.getString(stringId, args));
    }

    public static boolean containsToken(String text, String separator, String token, boolean caseSensitive) {
        // The separator is a regular expression, as String.split treats it, so "|" or "." must be
        // escaped. containsToken("a,b,c", ",", "B", false) is true; with caseSensitive true it is
        // false.
        for (String piece : text.split(separator)) {
            if (caseSensitive && piece.equals(token)) {
                return true;
            }
            if (!caseSensitive && piece.equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    public static boolean equalsIgnoreSuffix(String lhs, String rhs) {
        if (isBlank(lhs) || isBlank(rhs)) {
            return false;
        }
        // Compares only the text before the first dash, ignoring case, so "en-US" and "EN-gb"
        // match; a blank side always gives false.
        return getBeforeDash(lhs).equalsIgnoreCase(getBeforeDash(rhs));
    }

    public static String getQuantityStringBidi(Context context, int pluralsId, int quantity, Object... args) {
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                if (args[index] instanceof String) {
                    args[index] = formatForBidi(args[index].toString());
                }
            }
        }
        // quantity picks the plural form; it appears in the text only if args also supplies it.
        return formatForBidi(context.getResources().getQuantityString(pluralsId, quantity, args));
    }

    public static String getCustomStringBidi(Context context, IPEOrganization.OrganizationCustomString organizationCustomString, Map<String, String> map) {
        // Wrapped values go into a new map, so the caller's map is not changed; a null map leads
        // to a lookup with an empty map.
        HashMap hashMap = new HashMap();
        if (map != null) {
            for (String key : map.keySet()) {
                hashMap.put(key, formatForBidi(map.get(key)));
            }
        }
        return formatForBidi(getCustomString(context, organizationCustomString, hashMap));
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String capitalize(String text) {
        if (text == null) {
            return "";
        }
        int length = text.length();
        String capitalized = "";
        if (length == 0) {
            return capitalized;
        }
        // Only the first character changes; the rest is kept as it is, so "hELLO" becomes "HELLO".
        if (length != 1) {
            capitalized = Character.toUpperCase(text.charAt(0)) + text.substring(1);
        } else {
            capitalized = Character.toString(Character.toUpperCase(text.charAt(0)));
        }
        return capitalized;
    }

    public static boolean equalsNullSafe(String lhs, String rhs) {
        if (lhs == null) {
            // Two nulls are equal; a null and a non-null value are not.
            return rhs == null;
        }
        return lhs.equals(rhs);
    }

    public static boolean equalsIgnoreCaseNullSafe(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null;
        }
        return lhs.equalsIgnoreCase(rhs);
    }

    /**
     * Compares two URLs without their schemes ("https://", "epichttp://", ...).
     */
    public static boolean schemeInsensitiveCompare(String url, String rhs, boolean ignoreCase) {
        if (url == null || rhs == null) {
            // Two nulls compare equal and a single null does not. Each side then loses everything
            // up to and including its first "://", and text without one is compared whole.
            return url == null && rhs == null;
        }
        String lhsStripped = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        String rhsStripped = rhs.contains("://") ? rhs.substring(rhs.indexOf("://") + 3) : rhs;
        return ignoreCase ? lhsStripped.equalsIgnoreCase(rhsStripped) : lhsStripped.equals(rhsStripped);
    }

    public static boolean isNullOrWhiteSpace(String text) {
        return isBlank(text);
    }

    public static boolean isBlank(CharSequence text) {
        // trim removes only characters up to U+0020, so text made of other space characters, such
        // as a no-break space, is not blank.
        return text == null || text.toString().trim().isEmpty();
    }

    public static String joinWithSlash(Object first, Object second) {
        // A null part appears as the text "null", as string concatenation renders it.
        return first + "/" + second;
    }

    public static List<String> splitNonEmpty(String text, char separator) {
        ArrayList arrayList = new ArrayList();
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(separator);
        simpleStringSplitter.setString(text);
        Iterator it = simpleStringSplitter.iterator();
        while (it.hasNext()) {
            String piece = (String) it.next();
            // Blank pieces are dropped, but kept pieces are not trimmed: " a , ,b" split on ','
            // gives [" a ", "b"].
            if (!isBlank(piece)) {
                arrayList.add(piece);
            }
        }
        return arrayList;
    }

    public static String stripHtml(String html) {
        // Flag 0 is the legacy parsing mode, which drops tags and decodes entities. A null result
        // returns the input unchanged.
        Spanned fromHtml = Html.fromHtml(html, 0);
        if (fromHtml != null) {
            return fromHtml.toString();
        }
        return html;
    }

    /**
     * @return whether str begins with prefix (ignoring case when asked); false when either is null
     */
    public static boolean startsWith(String str, String prefix, Boolean ignoreCase) {
        if (str == null || prefix == null) {
            return false;
        }
        // A null ignoreCase counts as case-sensitive.
        return str.regionMatches(Boolean.TRUE.equals(ignoreCase), 0, prefix, 0, prefix.length());
    }

    /**
     * @return the text without markup and surrounding white space, as a title shows it; null stays null
     */
    public static String sanitize(String text) {
        return text == null ? null : stripHtml(text).trim();
    }

    public static Boolean urlsEqual(String lhs, String rhs, Boolean ignoreQuery) {
        if (lhs == null && rhs == null) {
            return Boolean.valueOf(true);
        }
        if (lhs == null || rhs == null) {
            return Boolean.valueOf(false);
        }
        // Unlike schemeInsensitiveCompare, the final comparison here always ignores case.
        if (lhs.contains("://")) {
            lhs = lhs.substring(lhs.indexOf("://") + 3);
        }
        if (rhs.contains("://")) {
            rhs = rhs.substring(rhs.indexOf("://") + 3);
        }
        // ignoreQuery must not be null. When it is true, each side is cut at its first '?', so two
        // addresses that differ only in their queries compare equal.
        if (ignoreQuery.booleanValue()) {
            if (lhs.contains("?")) {
                lhs = lhs.substring(0, lhs.indexOf("?"));
            }
            if (rhs.contains("?")) {
                rhs = rhs.substring(0, rhs.indexOf("?"));
            }
        }
        return Boolean.valueOf(lhs.equalsIgnoreCase(rhs));
    }

    public static String getBeforeDash(String text) {
        if (isBlank(text)) {
            return "";
        }
        // "en-US" gives "en", and text with no dash comes back whole.
        String[] split = text.split("-");
        return split[0];
    }

    public static String nullIfBlank(String text) {
        if (isBlank(text)) {
            return null;
        }
        return text;
    }

    public static String toLowerCaseOrEmpty(String text) {
        if (text == null) {
            return "";
        }
        // Locale.US keeps the result independent of the device locale, so "ID" becomes "id" even
        // under a Turkish locale.
        return text.toLowerCase(Locale.US);
    }

    public static String wrapInHtmlDocument(Context context, String body) {
        String textAlignStyle;
        StringBuilder sb = new StringBuilder();
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\">");
        if (LocaleUtil.isRightToLeft(context)) {
            textAlignStyle = "text-align: right;";
        } else {
            textAlignStyle = "";
        }
        // Without right-to-left the rule is the empty "body {  }".
        sb.append(String.format("body { %s }", new Object[]{textAlignStyle}));
        sb.append("</style></head><body>");
        // body is appended as it is, with no escaping.
        sb.append(body);
        sb.append("</body></html>");
        return sb.toString();
    }
}
