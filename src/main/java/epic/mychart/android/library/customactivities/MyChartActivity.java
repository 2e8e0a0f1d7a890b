/*
 * Gives subclass activities a branded action bar, a collapsing toolbar, one shared progress
 * dialog, alert dialogs, web-service error handling, permission requests and a load/initialize
 * sequence. handleResponse sorts a WebServiceResult by exception type or HTTP status and passes it
 * to a show*Error method. Those methods either report the issue and show an alert right away, or
 * first test the connection in checkConnectionThenRetry. Alerts can finish the activity when
 * closed. The progress dialog is shared state guarded by isResumed and progressDialogShowing, so
 * it is shown or dismissed only between onResume and onPause. Subclasses fill in abstract hooks:
 * refreshData runs onInitialize once and then onLoadSucceeded or onLoadFailed, and
 * restoreStateOrInit hands saved and retained state back.
 */
package epic.mychart.android.library.customactivities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.custominterfaces.ActivityCallbacks;
import epic.mychart.android.library.dialogs.MyChartDialogBuilder;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.fragments.FragmentHost;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ViewHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom class inherits from CoreActivity to handle UI related operation.
 *
 */
public abstract class MyChartActivity extends CoreActivity implements ActivityCallbacks, AppBarLayout.OnOffsetChangedListener {
    /**
     * Set by setupActionBar from getSupportActionBar and null when the activity has no support
     * action bar, which is why most methods check it before touching the custom views.
     */
    protected ActionBar actionBar;
    /**
     * This and the other custom bar views are looked up by id in setupActionBar and stay null
     * until an action bar has been found.
     */
    protected TextView actionBarTitle;
    protected ImageView actionBarIcon;
    protected ImageView actionBarLogo;
    protected RelativeLayout actionBarTitleContainer;
    protected RelativeLayout actionBarRightSpacer;
    protected Toolbar toolbar;
    //AppBarLayout contains collapsible toolbar
    protected AppBarLayout appBarLayout;
    //Views of the collapsible toolbar
    protected TextView toolbarTitle;
    /**
     * Set only by initActionBarViews, so it stays null in activities that never call it; setTitle
     * and the avatar helpers check for that.
     */
    protected ImageView toolbarIcon;

    /**
     * Set to true atomically when a show is requested and back to false by the dialog's dismiss
     * listener, so two show calls cannot both pass the getAndSet test.
     */
    private final AtomicBoolean progressDialogShowing = new AtomicBoolean();
    /**
     * False until the first refreshData call has run onInitialize; it is never reset.
     */
    private boolean isInitialized;
    /**
     * The one progress dialog fragment. It is built lazily and set back to null by its own dismiss
     * listener, so the next show builds a new one with the new message.
     */
    private FragmentHost progressDialog;
    /**
     * Loaded in onCreate from the "sharedPrefs" file in mode 0.
     */
    private SharedPreferences sharedPreferences = null;
    //Set flags to determine states of UI_Components
    protected boolean isAppBarExpanded = true;
    protected boolean isCancelable = false;
    //create permissionRequestlauncher and callback
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionRequestLauncher;
    /**
     * Holds the callback of the latest requestPermissionsWithCallback call. A newer request
     * replaces it, so only the latest caller hears a result.
     */
    private PermissionUtil.PermissionResultCallback permissionCallback;
    /**
     * True between onResume and onPause. The progress dialog methods do nothing while it is false,
     * which keeps their fragment transactions out of the paused window.
     */
    private final AtomicBoolean isResumed = new AtomicBoolean(false);

    /**
     * The permission launcher is registered here, during construction, because AndroidX result
     * registration has to happen before the activity reaches the started state.
     */
    public MyChartActivity() {
        //initialize the launcher
        permissionRequestLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionsResult((Map<String, Boolean>) result));
    }

    /**
     * Called from restoreStateOrInit only when ActivityUtils.shouldRestoreState accepts the saved
     * bundle.
     */
    protected abstract void onActivityStateRestored(Bundle restoredState);

    /**
     * Receives whatever buildRetainedState returned before a configuration change, or null if
     * there was none; restoreStateOrInit ignores the returned boolean.
     */
    protected abstract boolean restoreCustomInstance(Object customRetainedState);

    /**
     * Returned from onRetainCustomNonConfigurationInstance, so whatever it returns survives a
     * configuration change.
     */
    protected abstract Object buildRetainedState();

    /**
     * Run by refreshData after the first initialization when data is present. On later calls it
     * runs only when the data is present but not yet loaded.
     */
    protected abstract void onLoadSucceeded();

    /**
     * Run by refreshData each time hasRequiredData returns false, on the first call and on later
     * ones.
     */
    protected abstract void onLoadFailed();

    /**
     * Run once, by the first refreshData call, before any data check.
     */
    protected abstract void onInitialize();

    protected abstract boolean hasRequiredData();

    protected abstract boolean isDataLoaded();

    /**
     * Called after super.onSaveInstanceState, so subclass keys are added to a bundle the framework
     * has already filled.
     */
    protected abstract void onSaveState(Bundle outState);

    //Handling Title Change
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // The custom title and content description change only when a subclass opts in with
        // usesCustomActionBar and a bar exists; otherwise only the framework title changes.
        if (usesCustomActionBar() && actionBar != null) {
            actionBarTitle.setText(title);
            actionBarTitleContainer.requestLayout();

            if (toolbarTitle != null) {
                toolbarTitle.setText(title);  //Update the toolbarTitle
                toolbarTitle.requestLayout();
            }

            //Processing the titles string, nickname, and content
            String contentDescriptionToSet;
            String patientOrUserNickname;
            // A TitledWebViewActivity that asks for the user's nickname gets the signed-in user's.
            // Everyone else gets the patient's nickname, then the current person's, then an empty
            // string.
            if (this instanceof TitledWebViewActivity && ((TitledWebViewActivity) this).shouldShowUserNickname()) {
                IPEPerson user = WPUser.getCurrentUser();
                patientOrUserNickname = user != null ? user.getNickname() : "";
            } else {
                IWPPerson currentPerson = (IWPPerson) WPUser.getCurrentPerson();
                MyChartPerson patient = WPUser.getCurrentPatient();
                if (patient != null && !TextHelper.isEmpty(patient.getNickname())) {
                    patientOrUserNickname = patient.getNickname();
                } else if (currentPerson != null && !TextHelper.isEmpty(currentPerson.getNickname())) {
                    patientOrUserNickname = currentPerson.getNickname();
                } else {
                    patientOrUserNickname = "";
                }
            }
            // With title "Messages" and nickname "X", the description uses both through
            // wp_content_description_action_bar_title. If the title is blank or equals the
            // nickname, only the nickname string is used. If both are blank, the raw title is
            // used.
            if (!StringUtils.isBlank(title) && !StringUtils.equalsNullSafe(title.toString(), patientOrUserNickname)) {
                contentDescriptionToSet = getString(R.string.wp_content_description_action_bar_title, title, patientOrUserNickname);
            } else if (!StringUtils.isBlank(patientOrUserNickname)) {
                contentDescriptionToSet = getString(R.string.wp_content_description_action_bar_no_title, patientOrUserNickname);
            } else {
                contentDescriptionToSet = title.toString();
            }

            //Update the action bar title views
            actionBarTitle.setContentDescription(contentDescriptionToSet);
            if (toolbarTitle != null) {
                toolbarTitle.setContentDescription(contentDescriptionToSet);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the CharSequence overload so the custom title views and content description
        // are updated as well.
        setTitle(getString(titleId));
    }

    //Setup ActionBar
    protected void setupActionBar(IPETheme theme) {
        // When no support action bar exists, the method returns here and every custom view field
        // stays null.
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.wp_action_bar);

        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0, 0);
        }

        //Change color and title
        int brandedTint = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
        actionBar.setBackgroundDrawable(new ColorDrawable(brandedTint));
        // setTitle, setHeaderImage and onCreateOptionsMenu later update the views found here by
        // id.
        actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
        actionBarIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);
        actionBarTitleContainer = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.wp_actionbar_title_container);
        actionBarRightSpacer = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_spacer);
        int brandedText = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);
        actionBarTitle.setTextColor(brandedText);
    }

    //Helper Methods for Error Handling
    private void finishOnDialogDismiss(boolean shouldFinish, DialogInterface dialogInterface) {
        // The alert helpers below are all listener targets; each calls finish only when the alert
        // was opened with shouldFinish set.
        if (shouldFinish) {
            finish();
        }
    }

    private void finishOnOkClick(boolean shouldFinish, DialogInterface dialogInterface, int which) {
        if (shouldFinish) {
            finish();
        }
    }

    private void finishOnUiClick(boolean shouldFinish, DialogInterface dialogInterface, int which) {
        if (shouldFinish) {
            finish();
        }
    }

    protected void setActionBarIconVisibility(int visibility) {
        if (actionBarIcon != null) {
            actionBarIcon.setVisibility(visibility);
        }
        // Asks the title container to lay out again so it measures itself again after the icon
        // appears or disappears.
        actionBarTitleContainer.requestLayout();
    }

    private void updateActionBarIconFromPerson(AvatarDrawable avatarDrawable) {
        // Used by setHeaderImage as an async avatar callback when only a person is known; it
        // copies the updated avatar to both bars.
        actionBarIcon.setImageDrawable(avatarDrawable);
        if (toolbarIcon != null) {
            toolbarIcon.setImageDrawable(avatarDrawable);
        }
    }

    private void updateActionBarIcon(AvatarDrawable avatarDrawable) {
        // Used by setHeaderImage as an async avatar callback for a patient avatar; it copies the
        // update to both bars.
        actionBarIcon.setImageDrawable(avatarDrawable);
        if (toolbarIcon != null) {
            toolbarIcon.setImageDrawable(avatarDrawable);
        }
    }

    public void dismissProgressDialog() {
        // Does nothing while paused or when no dialog is showing. The fragment's dismiss listener
        // then clears progressDialog and the showing flag.
        if (isResumed.get()) {
            if (progressDialog != null && progressDialogShowing.get()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void handleResponse(WebServiceResult result, boolean showLoadingDialog) {
        // The boolean reaches handleServiceResponse as its shouldFinish argument, so true here
        // finishes the activity after the error alert, and any connection probe runs without a
        // loading dialog.
        handleServiceResponse(result, showLoadingDialog);
    }

    public void handleResponse(WebServiceResult result, boolean shouldFinish, boolean shouldShowLoadingDialog) {
        // A null result gets a generic server-error toast, not a dialog, and skips reporting.
        if (result == null) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            if (shouldFinish) {
                finish();
            }
            return;
        }

        // Exceptions are sorted first; the HTTP status is read only when the result carries no
        // exception.
        if (result.hasException()) {
            if (result.hasSecurityError()) {
                showBadSecurityError(shouldFinish, result);
            } else {
                Throwable webServiceException = result.getException();
                // ClassCastException, runtime, XML parsing and VM errors show a device error. An
                // IOException goes to the network/retry path. Any other exception shows an unknown
                // error, after a connection probe.
                if (webServiceException instanceof ClassCastException ||
                        webServiceException instanceof RuntimeException ||
                        webServiceException instanceof XmlPullParserException ||
                        webServiceException instanceof VirtualMachineError) {
                    showDeviceError(shouldFinish, result);
                } else if (webServiceException instanceof IOException) {
                    showNetworkErrorOrRetry(shouldFinish, result, shouldShowLoadingDialog);
                } else {
                    showUnknownError(shouldFinish, result, shouldShowLoadingDialog);
                }
            }
            return;
        }

        int responseCode = result.getStatusCode();
        // For example, 400 shows a device error, 401 a security error, 404 the network/retry path
        // and 503 a server error. Any status outside 400 to 599, such as 200 or 302, ends in
        // showUnknownError.
        if (responseCode >= 400 && responseCode < 600) {
            if (responseCode == 400) {
                showDeviceError(shouldFinish, result);
            } else if (responseCode == 401) {
                showBadSecurityError(shouldFinish, result);
            } else if (responseCode < 500) {
                showNetworkErrorOrRetry(shouldFinish, result, shouldShowLoadingDialog);
            } else {
                showServerError(shouldFinish, result);
            }
        } else {
            showUnknownError(shouldFinish, result, shouldShowLoadingDialog);
        }
    }

    protected void showBadSecurityError(boolean shouldFinish, WebServiceResult result) {
        // Security errors are reported and shown without any connection probe.
        int errorMessageId = R.string.wp_generic_badsecurityerror_report;
        int errorTitleId = R.string.wp_generic_badsecurityerrortitle;
        showErrorDialog(errorMessageId, errorTitleId, shouldFinish, result);
    }

    protected void showNetworkErrorOrRetry(boolean shouldFinish, WebServiceResult result, boolean shouldShowLoadingDialog) {
        // With no network, the network alert is shown at once and nothing is reported. With a
        // network, the fixed status URL is probed first.
        if (!NetworkUtil.isNetworkConnected(this)) {
            String errorMessage = getString(R.string.wp_generic_networkerror);
            String errorTitle = getString(R.string.wp_generic_networkerrortitle);
            showAlertDialog(errorMessage, errorTitle, shouldFinish);
        } else {
            int errorMessageId = R.string.wp_generic_servererror;
            int errorTitleId = R.string.wp_generic_servererrortitle;
            checkConnectionThenRetry(errorMessageId, errorTitleId, shouldFinish, result, shouldShowLoadingDialog);
        }
    }

    protected void showDeviceError(boolean shouldFinish, WebServiceResult result) {
        int errorMessageId = R.string.wp_generic_deviceerror;
        int errorTitleId = R.string.wp_generic_deviceerrortitle;
        showErrorDialog(errorMessageId, errorTitleId, shouldFinish, result);
    }

    protected void showServerError(boolean shouldFinish, WebServiceResult result) {
        int errorMessageId = R.string.wp_generic_servererror;
        int errorTitleId = R.string.wp_generic_servererrortitle;
        showErrorDialog(errorMessageId, errorTitleId, shouldFinish, result);
    }

    protected void showUnknownError(boolean shouldFinish, WebServiceResult result, boolean shouldShowLoadingDialog) {
        int errorMessageId = R.string.wp_generic_unknownerror;
        int errorTitleId = R.string.wp_generic_unknownerrortitle;
        checkConnectionThenRetry(errorMessageId, errorTitleId, shouldFinish, result, shouldShowLoadingDialog);
    }

    private void showErrorDialog(int errorMessageId, int errorTitleId, boolean shouldFinish, WebServiceResult result) {
        // Does nothing while the activity is finishing, so no report is sent and no dialog is
        // opened on a window that is going away.
        if (isFinishing()) {
            return;
        }
        // The issue is reported before the alert is shown, so it is reported even if showing fails
        // with a bad window token.
        result.reportIssue(this);
        showFormattedErrorMessage(errorMessageId, errorTitleId, shouldFinish);
    }

    private void checkConnectionThenRetry(int errorMessageId, int errorTitleId, boolean shouldFinish, WebServiceResult result, boolean shouldShowLoadingDialog) {
        // Fetches a fixed status URL with a timeout read from the "ConnectionTestTimeout"
        // preference, 500 by default. Success means the server is reachable, so the original error
        // is reported and shown. Failure shows the network alert without reporting.
        String orgInfoXmlUrl = "https://status.example/orginfo.xml";
        int timeout = SystemPreferences.getInt("ConnectionTestTimeout", 500);
        CustomAsyncTask connectionRetryTask = new CustomAsyncTask(this, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                showErrorDialog(errorMessageId, errorTitleId, shouldFinish, result);
            }

            @Override
            public void onFailure(WebServiceResult error) {
                String errorMessage = getString(R.string.wp_generic_networkerror);
                String errorTitle = getString(R.string.wp_generic_networkerrortitle);
                showAlertDialog(errorMessage, errorTitle, shouldFinish);
            }
        });

        // The loading dialog during the probe appears only when the caller asked for it.
        connectionRetryTask.setShowLoading(shouldShowLoadingDialog);
        connectionRetryTask.getUrlWithTimeout(orgInfoXmlUrl, timeout);
    }

    @Override
    public void notifyEvent(int messageId, int titleId, boolean shouldFinish, Object... params) {
        // The params are formatted into the message resource, and titleId 0 leaves the title
        // empty.
        showFormattedErrorMessage(messageId, titleId, shouldFinish, params);
    }

    public void showAlertMessage(String message, String title, boolean shouldFinish) {
        showAlertDialog(message, title, shouldFinish);
    }

    @Override
    public void showTitle(String messageStr) {
        // Opens the shared progress dialog with this text, not a title.
        showMessage(messageStr);
    }

    public void showMessage(String messageStr) {
        // The null cancel listener means that cancelling this dialog finishes the activity, as
        // onCancel below shows.
        showProgressDialog(messageStr, null, false, null);
    }

    public void showProgressDialog(String messageString, DialogInterface.OnCancelListener onCancelListener, boolean showCancelButton, DialogInterface.OnClickListener cancelClickListener) {
        showProgressDialogWithOptions(messageString, onCancelListener, showCancelButton, cancelClickListener, true);
    }

    public void showProgressDialogWithOptions(String messageString, DialogInterface.OnCancelListener onCancelListener, boolean showCancelButton, DialogInterface.OnClickListener cancelClickListener, boolean isCancelable) {
        // Ignored while paused. If a dialog already exists, the new message, listeners and cancel
        // options are not applied to it.
        if (isResumed.get()) {
            if (progressDialog == null) {
                MyChartDialogBuilder dialogBuilder = new MyChartDialogBuilder(this);
                if (showCancelButton && cancelClickListener != null)
                    dialogBuilder.setNegativeButton(R.string.wp_generic_cancel, cancelClickListener);

                // The builder is always cancelable; whether the fragment can be cancelled depends
                // only on the isCancelable argument set below.
                dialogBuilder.setCancelable(true);
                dialogBuilder.setMessage(messageString);
                dialogBuilder.setOverlayEnabled(true);

                progressDialog = FragmentHost.newInstance();
                progressDialog.setBuilder(dialogBuilder);
                progressDialog.setCancelable(isCancelable);
                // On cancel, the caller's listener runs if one was given, otherwise the activity
                // finishes. On dismiss, the showing flag and the reference are cleared for the
                // next show.
                progressDialog.setDismissListener(new FragmentHost.DialogDismissListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancelListener != null) {
                            onCancelListener.onCancel(dialog);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressDialogShowing.set(false);
                        progressDialog = null;
                    }
                });
            }

            // getAndSet marks the dialog as showing before show is called, and isAdded guards
            // against showing a fragment that is already attached.
            if (!progressDialogShowing.getAndSet(true) && !progressDialog.isAdded()) {
                // A fixed tag names this fragment in the support fragment manager.
                String tag = "epic.mychart.android.customactiviies.MyChartActivity#progressDialog";
                progressDialog.show(getSupportFragmentManager(), tag);
            }
        }
    }

    public void showErrorResource(int errorResId) {
        // No title (resource 0), and the activity is never finished.
        showFormattedErrorMessage(errorResId, 0, false);
    }

    public void showWarningResource(int warningResId) {
        // Uses the generic warning title and finishes the activity on dismiss, because
        // showErrorMessageWithTitle always passes true.
        showErrorMessageWithTitle(warningResId, R.string.wp_generic_warning);
    }

    public void showErrorMessageWithTitle(int titleResourceId, int warningResId) {
        // The first argument is formatted as the message and the second as the title, and
        // shouldFinish is always true.
        showFormattedErrorMessage(titleResourceId, warningResId, true);
    }

    public void showFormattedErrorMessage(int messageResource, int titleResId, boolean shouldFinish, Object... params) {
        String messageString = getString(messageResource, params);
        String titleString = null;

        // A titleResId of 0 means no title; the builder then gets an empty string rather than
        // null.
        if (titleResId != 0) {
            titleString = getString(titleResId);
        }
        showAlertDialog(messageString, titleString, shouldFinish);
    }

    public void showAlertDialog(String message, String title, boolean shouldFinish) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both lambdas lead to the finish helpers, so with shouldFinish set, the activity finishes
        // after the OK click or after any other close.
        builder.setMessage(message).setPositiveButton(R.string.wp_generic_ok, (clicked, option) -> finishOnOkClick(shouldFinish, clicked, option)).setOnDismissListener(dismissed -> finishOnDialogDismiss(shouldFinish, dismissed));

        if (TextHelper.isEmpty(title)) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }

        Dialog alertDialog = builder.create();

        try {
            // show throws BadTokenException when the activity's window token is no longer valid.
            // The dialog is then cancelled instead of the app crashing.
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            alertDialog.cancel();
        }
    }

    public void showCancelableAlert(String message, String title, boolean shouldFinish, boolean cancelable) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Apart from passing cancelable to the builder first, this works like showAlertDialog.
        builder.setCancelable(cancelable);
        builder.setMessage(message).setPositiveButton(R.string.wp_generic_ok, (clicked, option) -> finishOnUiClick(shouldFinish, clicked, option)).setOnDismissListener(dismissed -> finishOnDismissOrCancel(shouldFinish, dismissed));

        if (TextHelper.isEmpty(title)) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }

        Dialog alertDialog = builder.create();

        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            alertDialog.cancel();
        }
    }

    private void finishOnDismissOrCancel(boolean shouldFinish, DialogInterface dialogInterface) {
        if (shouldFinish) {
            finish();
        }
    }

    public void showErrorDialogWithButtons(int messageStringId, int titlerStringId, int posId, int negId, Object... params) {
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each button lambda dismisses the dialog and then calls its overridable hook; the close
        // lambda calls onErrorDialogCancelled.
        builder.setMessage(getString(messageStringId, params)).setPositiveButton(posId, (clicked, option) -> onErrorDialogPositiveClickDismiss(clicked, option)).setNegativeButton(negId, (clicked, option) -> onErrorDialogNegativeClickDismiss(clicked, option)).setOnDismissListener(dismissed -> onErrorDialogDismissed(dismissed));

        // A title id of 0 gives an empty title string.
        if (titlerStringId != 0) {
            builder.setTitle(titlerStringId);
        } else {
            builder.setTitle("");
        }

        Dialog alertDialog = builder.create();

        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            alertDialog.cancel();
        }
    }

    /**
     * Empty hooks that subclasses override to react to the buttons of showErrorDialogWithButtons.
     */
    protected void onErrorDialogPositiveClick() {
    }

    protected void onErrorDialogNegativeClick() {
    }

    protected void onErrorDialogCancelled() {
    }

    private void onErrorDialogPositiveClickDismiss(DialogInterface dialogInterface, int which) {
        // Dismisses before the hook runs, so a hook that opens a new dialog does not stack it on
        // this one.
        dialogInterface.dismiss();
        onErrorDialogPositiveClick();
    }

    private void onErrorDialogNegativeClickDismiss(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        onErrorDialogNegativeClick();
    }

    private void onErrorDialogDismissed(DialogInterface dialogInterface) {
        onErrorDialogCancelled();
    }

    @Override
    protected void onPause() {
        //Hide the dialog before state is stored.
        if (progressDialog != null && progressDialogShowing.get()) {
            // The dialog is dismissed before isResumed is cleared, because after that
            // dismissProgressDialog would do nothing.
            progressDialog.dismiss();
        }

        isResumed.set(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SystemPreferences is initialized again on each resume, before progress requests are
        // allowed through.
        SystemPreferences.initialize(this);
        isResumed.set(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Load shared preferences.
        sharedPreferences = getSharedPreferences("sharedPrefs", 0);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // Falls back to DefaultTheme when no current theme is set.
        IPETheme currentTheme = (theme == null) ? DefaultTheme.getInstance() : theme;
        setupActionBar(currentTheme);

        Window window = getWindow();
        // A missing window or root view returns early, which also skips the accessibility delegate
        // and the back callback registration below.
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        View rootView = decorView.getRootView();
        if (rootView == null) {
            return;
        }

        rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                // Accessibility events that pass through the root view reset the idle timer, so
                // use of assistive technology counts as user activity.
                IdleTimeoutManager.resetTimer();
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        // Registers the onBackPressedCallback field defined below.
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The preferences item is added once, and only when branding enables app preferences.
        if (menu.findItem(R.id.Menu_Preferences) == null
                && getResources().getBoolean(R.bool.Branding_Enable_App_Preferences)) {
            getMenuInflater().inflate(R.menu.wp_preferences, menu);
        }

        //Show the right spacer only when the menu has no visible items
        if (!menu.hasVisibleItems()) {
            actionBarRightSpacer.setVisibility(View.VISIBLE);
        } else {
            actionBarRightSpacer.setVisibility(View.GONE);
        }
        actionBarTitleContainer.invalidate();

        IPETheme theme = ContextProvider.getCurrentTheme();
        // Menu icons are tinted with the same theme fallback as onCreate.
        UiUtil.tintMenu(this, menu, theme == null ? DefaultTheme.getInstance() : theme);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Menu_Preferences) {
            // Returning true consumes the preferences item, so subclasses never see it.
            openPreferences();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!usesCustomActionBar() && actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The object built here comes back through getLastCustomNonConfigurationInstance in
        // restoreStateOrInit.
        return buildRetainedState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    /**
     * Checks the saved instance. If it is valid, the activity state is restored from it.
     * Afterwards any retained custom state is handed to restoreCustomInstance().
     *
     * @param savedInstanceState: State information given to onCreate()
     */
    protected void restoreStateOrInit(Bundle savedInstanceState) {
        if (ActivityUtils.shouldRestoreState(savedInstanceState, this)) {
            onActivityStateRestored(savedInstanceState);
        }

        // Retained state is passed on even when the bundle was rejected, and it can be null after
        // a fresh start.
        Object lastCustomState = getLastCustomNonConfigurationInstance();
        restoreCustomInstance(lastCustomState);
    }

    /**
     * Called when the activity is interacted with the user in any way (meaning the user is actually using the app,
     * unlike an implicit or programmatically activated interaction). This could be since more than the inactivity
     * timeout, so we need to resetTimer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        IdleTimeoutManager.resetTimer();
    }

    /**
     * determine if back button should be intercepted.
     *
     * @return false as default behavior
     */
    public boolean shouldInterceptBack() {
        // Override to return true and handle back in the subclass; with the default false, back
        // finishes the activity.
        return false;
    }

    /**
     * Enabled back callback that finishes the activity unless shouldInterceptBack() returns true.
     */
    public OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Finishes unless the subclass intercepts back; an intercepting subclass must handle
            // back itself, because nothing else runs here.
            if (!shouldInterceptBack()) {
                finish();
            }
        }
    };


    /**
     * open preferences menu.
     */
    protected void openPreferences() {
        int requestCode = getPreferencesRequestCode();
        Intent intent = new Intent(this, MyChartPreferencesActivity.class);
        // A negative request code, as in the default -1, starts preferences without waiting for a
        // result. A value of 0 or more uses startActivityForResult, so the subclass gets
        // onActivityResult.
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    protected int getPreferencesRequestCode() {
        return -1;
    }

    /**
     * initialize the collapsible toolbar views and the combined logo, whose alpha starts at '0'
     */
    protected void initActionBarViews() {
        // Needs setupActionBar to have run first; without an action bar nothing here is set up.
        if (actionBar == null) {
            return;
        }

        actionBar.setElevation(0.0F);
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbarTitle = (TextView) findViewById(R.id.wp_actionbar_title);
        toolbarIcon = (ImageView) findViewById(R.id.wp_actionbar_icon);
        toolbar = findViewById(R.id.toolbar);
        actionBarLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.wp_actionbar_combined_logo);
        // The combined logo starts fully transparent, and onOffsetChanged changes its alpha as the
        // app bar moves.
        actionBarLogo.setAlpha(0.0F);

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        IPETheme theme = (currentTheme == null) ? DefaultTheme.getInstance() : currentTheme;

        //set theme and text colors
        int brandedText = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);
        final WebServer webServer = WebServer.instance;
        // The branded logo is loaded only when the toolbar is not hidden and a WebServer instance
        // exists. A logo URL is loaded asynchronously; otherwise the bundled action bar logo is
        // used. Both are passed through getThemedBitmap.
        if (!MyChartManager.shouldHideToolBar() && webServer != null) { //load the branded logo into the action bar
            if (!TextHelper.isEmpty(webServer.getBrandLogoUrl())) {
                ImageLoader.loadImage(MyChartActivity.this, new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return webServer.getBrandLogoUrl();
                    }
                }, new IImageLoaderListener() {
                    @Override
                    public void onImageLoadFailed(IImageDataSource dataSource) {
                    }

                    @Override
                    public void onImageLoaded(BitmapDrawable loadedDrawable, IImageDataSource loadedDataSource) {
                        Bitmap bitmap = loadedDrawable.getBitmap();
                        Bitmap scaled_bitmap = BitmapUtil.getThemedBitmap(bitmap, theme, MyChartActivity.this);
                        actionBarLogo.setImageBitmap(scaled_bitmap);
                    }
                });
            } else {
                Bitmap bitmap = BitmapUtil.getThemedBitmap(WebServer.instance.getActionBarLogo(this, false), theme, this);
                actionBarLogo.setImageBitmap(bitmap);
            }
        }

        // The current person's avatar is set now and replaced through setToolbarIconDrawable when
        // an updated one arrives. The icon stays GONE until setHeaderImage makes it visible.
        AvatarDrawable avatarDrawable = ViewHelper.loadAvatar(this, (IPEPerson) (IWPPerson) WPUser.getCurrentPerson(), updatedAvatar -> setToolbarIconDrawable(updatedAvatar));
        toolbarIcon.setImageDrawable(avatarDrawable);
        toolbarIcon.setVisibility(View.GONE);

        // The remaining steps apply only when the layout includes R.id.appBarLayout; without it
        // onOffsetChanged is not registered and the toolbar views never fade.
        if (appBarLayout == null) {
            return;
        }

        appBarLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setTextColor(brandedText);
        appBarLayout.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));

        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void showFragment(BaseFragment fragment) {
        finish();
    }

    private void setToolbarIconDrawable(AvatarDrawable avatarDrawable) {
        toolbarIcon.setImageDrawable(avatarDrawable);
    }

    /**
     * Receives the app bar offset verticalOffset, which is 0 when fully expanded. The fraction is
     * the size of the offset divided by the total scroll range.
     */
    @Override
    public void onOffsetChanged(com.google.android.material.appbar.AppBarLayout appBarLayout, int verticalOffset) {
        //if appBarLayout is expanded, isAppBarExpanded is set to true
        isAppBarExpanded = (verticalOffset == 0);
        if (this.appBarLayout == null || toolbarTitle == null || toolbarIcon == null) {
            return;
        }

        //progress used to calculate based on the offset
        float expandedPercentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();

        //if it's 100%, proceed the toolbar hide, otherwise show it
        if (expandedPercentage == 1) {
            // The app bar is hidden only at exactly 100 percent, for example an offset of -200
            // with a scroll range of 200; any smaller offset shows it again.
            this.appBarLayout.setVisibility(View.GONE);
        } else {
            this.appBarLayout.setVisibility(View.VISIBLE);
        }

        //calculate and Show/Hide actionbar content based on the expansion of the collapsed layout
        toolbarTitle.setAlpha((float) Math.max((1 - expandedPercentage * 4), 0));
        // With a range of 200, an offset of -25 gives 0.125: the toolbar views get 0.5 and the
        // action bar views -0.5. An offset of -50 gives 0.25, and both get 0. An offset of -100
        // gives 0.5: the toolbar views are clamped at 0 and the action bar views reach 1.
        toolbarIcon.setAlpha((float) Math.max((1 - expandedPercentage * 4), 0));
        actionBarLogo.setAlpha((float) Math.max((1 - expandedPercentage * 4), 0));
        actionBarIcon.setAlpha(4 * expandedPercentage - 1);
        actionBarTitle.setAlpha(4 * expandedPercentage - 1);
    }

    protected boolean usesCustomActionBar() {
        // With the default false, setTitle and setHeaderImage leave the custom bar views
        // unchanged.
        return false;
    }

    @Override
    public void refresh() {
        // Refreshing here only dismisses the progress dialog.
        dismissProgressDialog();
    }

    /**
     * Opens the deep link from this screen; the relation and back-stack choice are left to the
     * deep-link route.
     */
    @Override
    public void navigateTo(String deepLink, String relation, boolean writesToBackstack) {
        DeepLinkManager.executeUrl(this, deepLink);
    }

    protected void refreshData() {
        // Later calls report a failure whenever data is missing, and report success only while it
        // is present but not yet loaded; if it is already loaded, nothing happens.
        if (isInitialized) {
            if (hasRequiredData()) {
                if (!isDataLoaded()) {
                    onLoadSucceeded();
                }
            } else {
                onLoadFailed();
            }
        } else {
            // The first call initializes, sets the flag before checking data, and then always
            // reports success or failure.
            onInitialize();
            isInitialized = true;
            if (hasRequiredData()) {
                onLoadSucceeded();
            } else {
                onLoadFailed();
            }
        }
    }

    public void handleServiceResponse(WebServiceResult result, boolean shouldFinish) {
        // Error handling from here never shows a loading dialog during the connection probe.
        handleResponse(result, shouldFinish, false);
    }

    //set Header Image
    protected void setHeaderImage(WPPatient patient, IWPPerson person) {
        if (usesCustomActionBar() && actionBar != null) {
            if (actionBarIcon != null) {
                actionBarIcon.setVisibility(View.VISIBLE);
                if (toolbarIcon != null) {
                    toolbarIcon.setVisibility(View.VISIBLE);
                }

                // The half-margin inset is applied on all four sides of the avatar.
                int avatarInset = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
                actionBarIcon.setPadding(avatarInset, avatarInset, avatarInset, avatarInset);

                // Priority is the patient's avatar, then the person's avatar, then the launcher
                // icon when both are null. Each avatar is set now and updated later through its
                // callback.
                if (patient == null) {
                    if (person == null) {
                        actionBarIcon.setImageResource(R.mipmap.branding_launcher_icon);
                        if (toolbarIcon != null) {
                            toolbarIcon.setImageResource(R.mipmap.branding_launcher_icon);
                        }
                    } else {
                        AvatarDrawable avatarDrawable = ViewHelper.loadAvatar(this, (IPEPerson) person, updatedAvatar -> updateActionBarIconFromPerson(updatedAvatar));
                        actionBarIcon.setImageDrawable(avatarDrawable);
                        if (toolbarIcon != null) {
                            toolbarIcon.setImageDrawable(avatarDrawable);
                        }
                    }
                } else {
                    AvatarDrawable avatarDrawable = ViewHelper.getPatientAvatar(this, patient, updatedAvatar -> updateActionBarIcon(updatedAvatar));
                    actionBarIcon.setImageDrawable(avatarDrawable);
                    if (toolbarIcon != null) {
                        toolbarIcon.setImageDrawable(avatarDrawable);
                    }
                }
                // The container is laid out again because the icon has just become visible.
                actionBarTitleContainer.requestLayout();
            }
        }
    }

    /**
     * Callback function invoked after permissions are processed.
     * @param result - map of each requested permission to whether it was granted.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        // Stops at the first denied entry in map iteration order. If that permission has no
        // rationale to show, it counts as denied forever. For example, a denial with a rationale
        // to show calls onPermissionsDenied; a denial without one calls
        // onPermissionsDeniedForever.
        if (result.size() > 0) {
            boolean permissionGranted = true, permissionDenied = false;
            for (Map.Entry<String, Boolean> single : result.entrySet()) {
                if (single.getValue() == false) {
                    //Denied without a rationale to show means denied forever
                    permissionDenied = !shouldShowRequestPermissionRationale(single.getKey());
                    permissionGranted = false;
                    break;
                }
            }

            if (permissionCallback != null) {
                if (permissionDenied) {
                    permissionCallback.onPermissionsDeniedForever();
                } else if (permissionGranted) {
                    permissionCallback.onPermissionsGranted();
                } else {
                    permissionCallback.onPermissionsDenied();
                }
            }
        } else { //In case of empty result set
            // An empty result map calls onEmptyResult instead of any granted or denied callback.
            if (permissionCallback != null) {
                permissionCallback.onEmptyResult();
            }
        }
    }

    public void requestPermissionsWithCallback(String[] permissions, PermissionUtil.PermissionResultCallback permissionResultCallback) {
        // The callback is stored before the launch so that onPermissionsResult can find it when
        // the result arrives.
        permissionCallback = permissionResultCallback;
        permissionRequestLauncher.launch(permissions);
    }
}
