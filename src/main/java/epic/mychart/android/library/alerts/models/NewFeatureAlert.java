// An alert that introduces a feature new to the user, with its title, icon and the screen that opens it.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;

public class NewFeatureAlert extends Alert implements IWPNewFeatureAlert {
    private final String title;
    private final Integer iconResId;
    private final Intent intent;

    public NewFeatureAlert(String title, Integer iconResId, Intent intent, int count, WPAPINewFeatureKey key) {
        super(AlertType.NEW_FEATURE, count, -1);
        this.title = title;
        this.iconResId = iconResId;
        this.intent = intent;
    }

    @Override
    public String getDisplayString(Context context) {
        return title;
    }

    @Override
    public Intent getIntent(Context context) {
        return intent;
    }

    @Override
    public int getDefaultImageResId() {
        return iconResId == null ? 0 : iconResId;
    }
}
