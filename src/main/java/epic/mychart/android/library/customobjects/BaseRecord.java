package epic.mychart.android.library.customobjects;

/**
 * Base class for records aka "Rec".  Works like a remote object.
 */
public abstract class BaseRecord {
}
