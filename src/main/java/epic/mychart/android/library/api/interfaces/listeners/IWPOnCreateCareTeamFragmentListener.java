package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Told the care team fragment made by WPAPICareTeam (null when the care team is empty), or why it
 * could not be made.
 */
public interface IWPOnCreateCareTeamFragmentListener {
    void onCreated(@Nullable Fragment fragment);

    void onFailed(WPAPIError error);
}
