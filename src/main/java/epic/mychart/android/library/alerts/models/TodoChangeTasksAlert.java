// An alert of changes to the to-do tasks (the app has no screen for them here).
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPToDoChangeTaskAlert;

public class TodoChangeTasksAlert extends Alert implements IWPToDoChangeTaskAlert {

    public TodoChangeTasksAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alert_todo_change_pt, R.plurals.wp_alert_todo_change_proxy);
    }
}
