package epic.mychart.android.library.healthsummary;

/**
 * Common interface for objects that can refresh themselves.
 */

public interface Refreshable {
    /**
     * Refreshes the content.
     */
    void refresh();
}
