package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;

/**
 * Told the result of a login started through WPAPIAuthentication. Implementations give either the
 * fragment or the activity the login runs from.
 */
public interface IWPOnLoginListener {
    /**
     * @param requestCode the request code the login was started with
     * @param resultCode  Activity.RESULT_OK on success, else Activity.RESULT_CANCELED
     * @param data        holds the login result code (WPAPIAuthentication.getLoginResult reads it)
     * @param deepLink    the deep link to open after the login, if any
     */
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @Nullable IWPDeepLink deepLink);

    @Nullable
    FragmentActivity getFragmentActivity();

    @Nullable
    Fragment getFragment();
}
