// What a schedule row and an event's details header show of an event: its title, who added it, its day and time,
// and its icon.
package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.IPEPatient;

public interface EventDetailsData {

    String getTitle(Context context);

    /** Who added the event, or an empty string. */
    String getCreatingUserText(Context context);

    String getDayText(Context context);

    String getTimeText(Context context);

    /** The time shown under the event on the schedule's timeline. */
    String getTimelineTimeText(Context context);

    /** Hands the event's icon for the patient to the listener. */
    void loadIcon(Context context, IPEPatient patient, IconListener listener);

    interface IconListener {
        void onIconLoaded(Drawable icon);
    }
}
