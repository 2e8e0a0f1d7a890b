package epic.mychart.android.library.api.alerts;

/**
 * An alert of To Do tasks that are due.
 */
public interface IWPTodoTasksAlert extends IWPAlert {
}
