package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Told when the signed-in session times out for lack of use.
 */
public interface IWPOnIdleTimeoutListener {
    /** Called when the idle time has run out. */
    void onIdleTimeout();

    /** Called after every listener has been told of the timeout. */
    void onIdleTimeoutComplete();
}
