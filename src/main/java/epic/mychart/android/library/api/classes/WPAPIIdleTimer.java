package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.timer.IdleTimeoutManager;

/**
 * The public API of the signed-in session's idle timer (IdleTimeoutManager).
 */
public final class WPAPIIdleTimer {

    private WPAPIIdleTimer() {
    }

    public static void startTimer() {
        IdleTimeoutManager.startTimer();
    }

    /** Restarts the countdown, as user activity does. */
    public static void resetTimer() {
        IdleTimeoutManager.resetTimer();
    }

    public static void stopTimer() {
        IdleTimeoutManager.stopTimer();
    }

    /** @return true if the listener was added. */
    public static boolean addTimeoutListener(IWPOnIdleTimeoutListener listener) {
        return IdleTimeoutManager.addListener(listener);
    }

    /** @return true if the listener was removed. */
    public static boolean removeTimeoutListener(IWPOnIdleTimeoutListener listener) {
        return IdleTimeoutManager.removeListener(listener);
    }
}
