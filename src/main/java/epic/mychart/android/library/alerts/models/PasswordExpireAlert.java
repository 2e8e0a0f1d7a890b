// An alert that the user's password is about to expire; a tap opens the password change.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert;

public class PasswordExpireAlert extends Alert implements IWPPasswordExpireAlert {
    /**
     * Null when createIfVisible yields no date. getDisplayString checks this to decide whether a
     * date appears in the text.
     */
    private final AlertFormattedDate expirationDate;

    public PasswordExpireAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        // Computed once here from the DummyAlert, using the Context given to the constructor.
        expirationDate = AlertFormattedDate.createIfVisible(context, dummyAlert, true);
    }

    @Override
    public String getDisplayString(Context context) {
        // With no date, the plain wp_alert_passwordexpire text is shown. Otherwise the formatted
        // date is put into wp_alert_passwordexpire_date.
        if (expirationDate == null) {
            return context.getString(R.string.wp_alert_passwordexpire);
        }
        return context.getString(R.string.wp_alert_passwordexpire_date, expirationDate.getFormattedDate());
    }

    @Override
    public Intent getIntent(Context context) {
        // Goes straight to PasswordChangeActivity with the PasswordReset type, instead of to a
        // springboard feature.
        return PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordReset);
    }
}
