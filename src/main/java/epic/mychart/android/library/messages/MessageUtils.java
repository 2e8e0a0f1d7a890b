package epic.mychart.android.library.messages;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of utilities used for messages.
 */
public final class MessageUtils {

    /**
     * This is a {@code utility} class and its constructor should not be used.
     */
    private MessageUtils() {
    }

    /**
     * Joins all viewers into one string.
     *
     * @param context The context used to create the string.
     * @param viewers The viewers to be used.
     */
    public static String joinViewerNames(Context context, ArrayList<MessageViewer> viewers) {
        // Blank names are skipped, so the divider never appears twice or at either end.
        String divider = CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
        StringBuilder stringBuilder = new StringBuilder();
        boolean firstViewer = true;

        for (MessageViewer viewer : viewers) {
            String name = viewer.getName();
            if (StringUtils.isBlank(name)) {
                continue;
            }

            if (!firstViewer) {
                stringBuilder.append(divider);
            }

            stringBuilder.append(name);
            firstViewer = false;
        }

        return stringBuilder.toString();
    }

    /**
     * Gets the name of the designated recipient.
     *
     * @param recipient The given recipient.
     * @return the name of the recipient.
     */
    public static String getRecipientName(MessageRecipient recipient) {
        //Use the recipient's legal name OR the recipient name.
        String recipientName = recipient.getLegalName();
        // A blank legal name falls back to the display name, which may itself be null.
        if (!StringUtils.isBlank(recipientName)) {
            return recipientName;
        }
        return recipient.getName();
    }

    /**
     * Get viewer names as an array of CharSequence.
     *
     * @param viewers The list of viewers to get names for.
     * @return the names as a sequence.
     */
    public static CharSequence[] getViewerNames(List viewers) {
        // Every item must be a MessageViewer, or the cast fails; null names stay in the array.
        CharSequence[] viewerNames = new CharSequence[viewers.size()];
        for (int i = 0; i < viewers.size(); i++) {
            viewerNames[i] = ((MessageViewer) viewers.get(i)).getName();
        }
        return viewerNames;
    }
}
