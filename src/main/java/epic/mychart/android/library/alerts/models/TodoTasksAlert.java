// An alert of new to-do tasks (the app has no screen for them here).
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert;

public class TodoTasksAlert extends Alert implements IWPTodoTasksAlert {

    public TodoTasksAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alert_todo_pt, R.plurals.wp_alert_todo_proxy);
    }
}
