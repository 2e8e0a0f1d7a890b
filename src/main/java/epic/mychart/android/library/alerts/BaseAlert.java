package epic.mychart.android.library.alerts;

/**
 * Abstract base type for alerts.
 */

public abstract class BaseAlert {
}
