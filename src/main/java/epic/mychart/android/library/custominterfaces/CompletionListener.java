package epic.mychart.android.library.custominterfaces;

/**
 * A generic interface for callbacks that are notified after a certain action has been completed.
 */
public interface CompletionListener {
    /**
     * Called once the action has finished, with no result passed back.
     */
    void onComplete();
}
