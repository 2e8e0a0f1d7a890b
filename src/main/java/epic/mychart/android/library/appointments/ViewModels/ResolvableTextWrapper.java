/*
 * Holds a DisplayText and resolves it to a string only when getText is called, because resolving
 * requires an Android Context.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.customobjects.DisplayText;

public class ResolvableTextWrapper implements ViewModelMarker {

    private DisplayText displayText;

    public ResolvableTextWrapper(DisplayText displayText) {
        this.displayText = displayText;
    }

    public String getText(Context context) {
        return displayText.getString(context);
    }
}
