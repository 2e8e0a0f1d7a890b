// An alert of new messages in the inbox; a tap opens the messages.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class NewMessageAlert extends Alert implements IWPNewMessagesAlert {

    public NewMessageAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Supplies both wp_alerts_newmessage and its _pt variant to getCountString in the base
        // class.
        return getCountString(context, R.plurals.wp_alerts_newmessage, R.plurals.wp_alerts_newmessage_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Targets MESSAGES_LIST through the base class's getFeatureIntent.
        return getFeatureIntent(context, BaseFeatureType.MESSAGES_LIST);
    }
}
