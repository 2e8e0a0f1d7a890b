package epic.mychart.android.library.api.alerts;

/**
 * An alert that a new linked organization is available.
 */
public interface IWPNewCommunityConnectionAlert extends IWPAlert {
}
