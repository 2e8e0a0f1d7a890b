package epic.mychart.android.library.api.alerts;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * An alert the library shows for a patient (new messages, bills due, reminders, ...). Each kind
 * of alert has its own interface extending this one.
 */
public interface IWPAlert {
    /** @return the patient the alert is about. */
    IWPPatient getPatient();

    /** @return how many items the alert counts (for example unread messages). */
    int getCount();

    /** @return the text that describes the alert to the user. */
    String getDisplayString(Context context);
}
