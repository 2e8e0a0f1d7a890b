package epic.mychart.android.library.utilities;

/**
 * Marker base class that is not meant to be instantiated.
 */
public abstract class AbstractUtility {
    // Should not be instantiated
}
