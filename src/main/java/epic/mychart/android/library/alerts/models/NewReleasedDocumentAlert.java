// An alert of newly released documents; a tap opens the documents.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewReleasedDocumentAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; the base class holds what it takes from the DummyAlert.
 */
public class NewReleasedDocumentAlert extends Alert implements IWPNewReleasedDocumentAlert {

    public NewReleasedDocumentAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // One fixed string with no count in it, unlike NewLetterAlert, which opens the same
        // screen.
        return context.getString(R.string.wp_alert_newreleaseddocument);
    }

    @Override
    public Intent getIntent(Context context) {
        // Same MY_DOCUMENTS target as NewLetterAlert.
        return getFeatureIntent(context, BaseFeatureType.MY_DOCUMENTS);
    }
}
