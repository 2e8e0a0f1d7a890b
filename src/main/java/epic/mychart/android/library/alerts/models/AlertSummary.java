// One alert that sums up alerts the app can't show itself: the patients who have items to view on the website.
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;

public class AlertSummary extends Alert {
    private final String description;

    /**
     * @param description the names of the patients, joined
     * @param summaryType the patient index the summary belongs to; negative for none
     */
    public AlertSummary(String description, int count, int summaryType) {
        super(AlertType.WEB_ONLY, count, summaryType);
        this.description = description;
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_webonly_summary, description);
    }
}
