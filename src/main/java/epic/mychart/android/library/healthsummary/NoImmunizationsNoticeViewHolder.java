/*
 * Holds the inflated no-immunizations notice view; it adds no behavior to HealthSummaryViewHolder.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

import androidx.annotation.NonNull;

public class NoImmunizationsNoticeViewHolder extends HealthSummaryViewHolder {
    public NoImmunizationsNoticeViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
