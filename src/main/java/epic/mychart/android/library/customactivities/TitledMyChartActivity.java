package epic.mychart.android.library.customactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Base of the library's titled screens for a signed-in user: the screen's layout comes from
 * getLayoutResource; on creation its saved and retained state is restored (onLoginCreate), its
 * data loaded, then onAfterCreate runs. Results of activities it started reach
 * onApiActivityResult.
 */
public abstract class TitledMyChartActivity extends PostLoginMyChartActivity {

    /** @return the layout of this screen. */
    @LayoutRes
    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        onLoginCreate(savedInstanceState);
        refreshData();
        onAfterCreate();
    }

    /**
     * Restores the saved and retained state; a screen reads its extras here, after this base call,
     * and its data is loaded once this returns.
     */
    protected void onLoginCreate(@Nullable Bundle savedInstanceState) {
        restoreStateOrInit(savedInstanceState);
    }

    /** Runs once the screen is created and its data requested. */
    protected void onAfterCreate() {
    }

    /** @return true to show, in the title bar, whose record the screen is for. */
    protected boolean isProxyMode() {
        return false;
    }

    /** @return true to leave the person's photo out of the title bar. */
    protected boolean isUserInfoHidden() {
        return false;
    }

    /** @return false when the screen has nothing to load before it can show. */
    protected boolean isLoadingRequired() {
        return true;
    }

    @Override
    protected boolean isDataLoaded() {
        return !isLoadingRequired();
    }

    /** @return false to show titles exactly as given, without removing markup. */
    protected boolean shouldFormatTitle() {
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title != null && shouldFormatTitle()) {
            title = android.text.Html.fromHtml(title.toString(), android.text.Html.FROM_HTML_MODE_LEGACY).toString();
        }
        super.setTitle(title);
    }

    /** @return false while the screen holds changes that signing out would lose. */
    protected boolean isLogoutAllowed() {
        return true;
    }

    /** Called when a menu action is refused (for example signing out while isLogoutAllowed is false). */
    protected void onMenuItemDenied(MenuItem item) {
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        onAppBarOffsetChanged(appBarLayout, verticalOffset);
    }

    /** Called as the collapsing app bar of the screen scrolls. */
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onApiActivityResult(requestCode, resultCode, data);
    }

    /** Receives the result of an activity this screen started. */
    protected void onApiActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /** Re-checks the monitoring of appointment arrivals (after navigating within the screen). */
    protected void recheckAppointmentLocation() {
        checkAppointmentLocation();
    }
}
