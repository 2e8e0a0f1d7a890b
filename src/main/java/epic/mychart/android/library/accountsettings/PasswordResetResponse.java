// The server's answer to a password change: its status, and the allowed password length for the length error.
package epic.mychart.android.library.accountsettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * Filled by parseXml from the password change reply. A new instance with nothing parsed reads as
 * status unknown with both lengths 0, which is what PasswordResetApi hands back when there is no
 * usable reply.
 */
public class PasswordResetResponse implements XmlParseable {

    /** The outcome codes the server sends; an unlisted code is PasswordStatusUnknown. */
    public enum PasswordStatus {
        PasswordStatusUnknown(-1),
        PasswordStatusSuccess(0),
        PasswordStatusErrorIncorrectOld(1),
        PasswordStatusErrorIncorrectLength(2),
        PasswordStatusErrorAlphanumeric(3),
        PasswordStatusErrorCase(4),
        PasswordStatusErrorSpecialCharacters(5),
        PasswordStatusErrorID(6),
        PasswordStatusTooManyAttempts(7),
        PasswordStatusExpired(8),
        PasswordStatusErrorReusedTooSoon(9);

        private final int value;

        PasswordStatus(int value) {
            this.value = value;
        }

        /**
         * Linear search by code: 9 gives PasswordStatusErrorReusedTooSoon, while 12, or the -1
         * from an unreadable number, gives PasswordStatusUnknown.
         */
        public static PasswordStatus toStatus(int value) {
            for (PasswordStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return PasswordStatusUnknown;
        }
    }

    private PasswordStatus passwordStatus = PasswordStatus.PasswordStatusUnknown;
    /**
     * Stays 0 when the reply has no such element.
     */
    private int minLength;
    private int maxLength;

    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Reads only start tags until XmlUtils.isWithinElement reports that the enclosing element
        // has ended; tags other than status, minlength and maxlength are skipped.
        for (; XmlUtils.isWithinElement(xpp, eventType, namespace); eventType = xpp.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // Lower-casing with Locale.US makes the match ignore case, so Status and MinLength
            // both match, without locale-specific case rules.
            String name = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);
            if (name.equals("status")) {
                passwordStatus = PasswordStatus.toStatus(parseInt(xpp.nextText()));
            } else if (name.equals("minlength")) {
                minLength = parseInt(xpp.nextText());
            } else if (name.equals("maxlength")) {
                maxLength = parseInt(xpp.nextText());
            }
        }
    }

    /**
     * Surrounding whitespace is trimmed, so " 8 " gives 8; text that is not an integer gives -1
     * instead of throwing.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public PasswordStatus getPasswordStatus() {
        return passwordStatus;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
