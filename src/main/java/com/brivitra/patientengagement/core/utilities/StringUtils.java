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
    public static BidiFormatter bidiFormatter;

    public static String formatForBidi(String str) {
        // Lazily created without synchronization; the field is public and can be replaced.
        if (bidiFormatter == null) {
            bidiFormatter = BidiFormatter.getInstance();
        }
        // The final true also adds isolation marks around the text, not just embedding.
        return bidiFormatter.unicodeWrap(str, androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
    }

    public static String getCustomString2(Context context, IPEOrganization.OrganizationCustomString organizationCustomString, Map<String, String> map) {
        // Any missing link in the organization chain yields "" instead of throwing.
        if (ContextProvider.getInstance() == null || ContextProvider.getInstance().getOrganizationContext() == null || ContextProvider.getInstance().getOrganizationContext().getOrganization() == null) {
            return "";
        }
        return ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, organizationCustomString, map);
    }

    /** The string resource filled with the arguments (no bidi wrapping). */
    public static String formatString(Context context, int i, Object... objArr) {
        return context.getString(i, objArr);
    }

    public static String getStringBidi(Context context, int i, Object... objArr) {
        // String arguments are wrapped on their own before formatting so their direction does not
        // bleed into the template; the caller's array is changed in place.
        if (objArr != null) {
            for (int i2 = 0; i2 < objArr.length; i2++) {
                if (objArr[i2] instanceof String) {
                    objArr[i2] = formatForBidi(objArr[i2].toString());
                }
            }
        }
        return formatForBidi(context.getString(i, objArr));
    }

    public static boolean containsToken(String str, String str2, String str3, boolean z) {
        // The separator is a regex, so "." or "|" must be escaped by the caller.
        for (String split : str.split(str2)) {
            if (z && split.equals(str3)) {
                return true;
            }
            if (!z && split.equalsIgnoreCase(str3)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the part before the first dash, ignoring case: "en-US" equals "EN-GB".
     */
    public static boolean equalsIgnoreSuffix(String str, String str2) {
        if (isBlank(str) || isBlank(str2)) {
            return false;
        }
        return getBeforeDash(str).equalsIgnoreCase(getBeforeDash(str2));
    }

    public static String getQuantityStringBidi(Context context, int i, int i2, Object... objArr) {
        if (objArr != null) {
            for (int i3 = 0; i3 < objArr.length; i3++) {
                if (objArr[i3] instanceof String) {
                    objArr[i3] = formatForBidi(objArr[i3].toString());
                }
            }
        }
        return formatForBidi(context.getResources().getQuantityString(i, i2, objArr));
    }

    public static String getCustomStringBidi(Context context, IPEOrganization.OrganizationCustomString organizationCustomString, Map<String, String> map) {
        HashMap hashMap = new HashMap();
        if (map != null) {
            for (String str : map.keySet()) {
                hashMap.put(str, formatForBidi((String) map.get(str)));
            }
        }
        return formatForBidi(getCustomString2(context, organizationCustomString, hashMap));
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String capitalize(String str) {
        if (str == null) {
            return "";
        }
        int length = str.length();
        String str2 = "";
        if (length == 0) {
            return str2;
        }
        if (length != 1) {
            str2 = Character.toUpperCase(str.charAt(0)) + str.substring(1);
        } else {
            str2 = Character.toString(Character.toUpperCase(str.charAt(0)));
        }
        return str2;
    }

    public static boolean equalsNullSafe(String str, String str2) {
        if (str == null) {
            return str2 == null;
        }
        return str.equals(str2);
    }

    public static boolean equalsIgnoreCaseNullSafe(String str, String str2) {
        if (str == null) {
            return str2 == null;
        }
        return str.equalsIgnoreCase(str2);
    }

    /**
     * Compares two URLs without their schemes ("https://", "epichttp://", ...).
     */
    public static boolean schemeInsensitiveCompare(String url, String rhs, boolean ignoreCase) {
        if (url == null || rhs == null) {
            return url == null && rhs == null;
        }
        String lhsStripped = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        String rhsStripped = rhs.contains("://") ? rhs.substring(rhs.indexOf("://") + 3) : rhs;
        return ignoreCase ? lhsStripped.equalsIgnoreCase(rhsStripped) : lhsStripped.equals(rhsStripped);
    }

    public static boolean isNullOrWhiteSpace(String str) {
        return isBlank(str);
    }

    public static boolean isBlank(CharSequence charSequence) {
        return charSequence == null || charSequence.toString().trim().isEmpty();
    }

    public static String joinWithSlash(Object obj, Object obj2) {
        return obj + "/" + obj2;
    }

    public static List<String> splitNonEmpty(String str, char c) {
        ArrayList arrayList = new ArrayList();
        // Consecutive separators yield blank pieces, which are dropped along with whitespace-only
        // ones.
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(c);
        simpleStringSplitter.setString(str);
        Iterator it = simpleStringSplitter.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            if (!isBlank(str2)) {
                arrayList.add(str2);
            }
        }
        return arrayList;
    }

    public static String stripHtml(String str) {
        Spanned fromHtml = Html.fromHtml(str, 0);
        if (fromHtml != null) {
            return fromHtml.toString();
        }
        return str;
    }

    /**
     * @return whether str begins with prefix (ignoring case when asked); false when either is null
     */
    public static boolean startsWith(String str, String prefix, Boolean ignoreCase) {
        if (str == null || prefix == null) {
            return false;
        }
        return str.regionMatches(Boolean.TRUE.equals(ignoreCase), 0, prefix, 0, prefix.length());
    }

    /**
     * @return the text without markup and surrounding white space, as a title shows it; null stays null
     */
    public static String sanitize(String str) {
        return str == null ? null : stripHtml(str).trim();
    }

    public static Boolean urlsEqual(String str, String str2, Boolean bool) {
        if (str == null && str2 == null) {
            return Boolean.valueOf(true);
        }
        if (str == null || str2 == null) {
            return Boolean.valueOf(false);
        }
        // Strips the scheme so http and https forms compare equal; comparison ignores case across
        // the whole remaining URL.
        if (str.contains("://")) {
            str = str.substring(str.indexOf("://") + 3);
        }
        if (str2.contains("://")) {
            str2 = str2.substring(str2.indexOf("://") + 3);
        }
        // The flag must be non-null; it is unboxed directly.
        if (bool.booleanValue()) {
            if (str.contains("?")) {
                str = str.substring(0, str.indexOf("?"));
            }
            if (str2.contains("?")) {
                str2 = str2.substring(0, str2.indexOf("?"));
            }
        }
        return Boolean.valueOf(str.equalsIgnoreCase(str2));
    }

    public static String getBeforeDash(String str) {
        if (isBlank(str)) {
            return "";
        }
        // A string starting with "-" yields an empty first piece, so the result is "".
        String[] split = str.split("-");
        String str2 = split[0];
        return str2;
    }

    public static String nullIfBlank(String str) {
        if (isBlank(str)) {
            return null;
        }
        return str;
    }

    public static String toLowerCaseOrEmpty(String str) {
        if (str == null) {
            return "";
        }
        // Locale.US keeps results stable regardless of device locale, for example the Turkish
        // dotless i.
        return str.toLowerCase(Locale.US);
    }

    public static String wrapInHtmlDocument(Context context, String str) {
        String str2;
        StringBuilder sb = new StringBuilder();
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\">");
        if (LocaleUtil.isRightToLeft(context)) {
            str2 = "text-align: right;";
        } else {
            str2 = "";
        }
        sb.append(String.format("body { %s }", new Object[]{str2}));
        sb.append("</style></head><body>");
        // The body text is inserted as-is without escaping.
        sb.append(str);
        sb.append("</body></html>");
        return sb.toString();
    }
}
