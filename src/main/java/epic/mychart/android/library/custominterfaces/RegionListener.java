package epic.mychart.android.library.custominterfaces;

/**
 * A generic interface for callbacks notified of changes to a visible region of a View.
 */
public interface RegionListener {
    /**
     * Reports the visible region as an origin plus a size in pixels.
     */
    void onRegionChanged(int x, int y, int width, int height);
}
