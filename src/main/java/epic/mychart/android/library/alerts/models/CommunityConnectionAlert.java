// An alert that new organizations were linked to the account; a tap opens the linked accounts page.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewCommunityConnectionAlert;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;

public class CommunityConnectionAlert extends Alert implements IWPNewCommunityConnectionAlert {

    public CommunityConnectionAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_communityconnection);
    }

    @Override
    public Intent getIntent(Context context) {
        return WebCommunityManageMyAccountsActivity.createManageIntent(context);
    }
}
