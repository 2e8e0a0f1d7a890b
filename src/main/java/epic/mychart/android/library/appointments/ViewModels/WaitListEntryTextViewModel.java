/*
 * Exposes the offer cell text for one wait list entry, deferring the display manager lookup until
 * a Context is passed to getText.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;

public class WaitListEntryTextViewModel implements ViewModelMarker {

    private DisplayText displayText;

    public WaitListEntryTextViewModel(final WaitListEntry entry) {
        displayText = new DisplayText.CallbackDisplayText(new DisplayText.CallbackDisplayText.DynamicTextSource() {
            @Override
            public String getText(Context context) {
                // The text is built from the captured entry with the caller's Context, so no
                // Context is needed when the view model is created.
                return AppointmentDisplayManager.getOfferCellText(context, entry);
            }
        });
    }

    public String getText(Context context) {
        return displayText == null ? null : displayText.getString(context);
    }
}
