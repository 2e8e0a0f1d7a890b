package epic.mychart.android.library.api.alerts;

/**
 * An alert that To Do tasks changed.
 */
public interface IWPToDoChangeTaskAlert extends IWPAlert {
}
