// The placeholder alert that stands for no alerts; it shows no text, so the alert list drops it.
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.alerts.AlertType;

public class NoAlert extends Alert {

    public NoAlert(int count) {
        super(AlertType.NONE, count, 0);
    }

    @Override
    public String getDisplayString(Context context) {
        return "";
    }
}
