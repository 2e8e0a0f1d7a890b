// An alert of research studies the patient may join (the app has no screen for them).
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPJoinResearchStudiesAlert;

public class ResearchStudyAlert extends Alert implements IWPJoinResearchStudiesAlert {

    public ResearchStudyAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alerts_researchstudy, 0);
    }
}
