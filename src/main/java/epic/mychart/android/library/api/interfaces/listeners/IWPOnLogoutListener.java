package epic.mychart.android.library.api.interfaces.listeners;

import android.app.Activity;

/**
 * Lets the host app show its own screen while the library signs the user out.
 */
public interface IWPOnLogoutListener {
    /** @return true to show the host's own UI instead of the library's signing-out screen. */
    boolean shouldUseCustomUI();

    /** Called when the logout starts, from the activity it started in. */
    void onLogoutStarted(Activity activity);

    /** Called when the logout has finished and the host's UI may be dismissed. */
    void canDismissUI();
}
