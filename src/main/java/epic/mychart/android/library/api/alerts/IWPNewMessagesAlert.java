package epic.mychart.android.library.api.alerts;

/**
 * An alert of new messages.
 */
public interface IWPNewMessagesAlert extends IWPAlert {
}
