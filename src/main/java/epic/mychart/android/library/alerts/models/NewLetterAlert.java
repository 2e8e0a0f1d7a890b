// An alert of new letters; a tap opens the documents.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; the base class holds what it takes from the DummyAlert.
 */
public class NewLetterAlert extends Alert implements IWPNewLettersAlert {

    public NewLetterAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Supplies both wp_alert_newletter and its _pt variant to getCountString in the base
        // class.
        return getCountString(context, R.plurals.wp_alert_newletter, R.plurals.wp_alert_newletter_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Shares the MY_DOCUMENTS target with NewReleasedDocumentAlert.
        return getFeatureIntent(context, BaseFeatureType.MY_DOCUMENTS);
    }
}
