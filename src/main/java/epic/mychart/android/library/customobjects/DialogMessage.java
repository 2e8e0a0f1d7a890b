/*
 * Holds an alert's title and message and shows the alert only when at least one of them is not
 * blank, so no empty dialog is opened.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.dialogs.DialogHelper;

public class DialogMessage {
    public String title;
    public String message;

    public DialogMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void show(Context context) {
        if (hasContent()) {
            DialogHelper.showAlert(context, title, message);
        }
    }

    public boolean hasContent() {
        return !StringUtils.isBlank(title) || !StringUtils.isBlank(message);
    }
}
