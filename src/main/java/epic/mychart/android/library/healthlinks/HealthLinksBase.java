package epic.mychart.android.library.healthlinks;

/**
 * Empty base class for health links types.
 */
public abstract class HealthLinksBase {
}
