package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.timer.IdleTimeoutManager;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;

/**
 * The purpose of this class is to provide access to native functionality for a webview.
 */
public class WebViewBridge {

    public interface TitleListener {
        void onTitleReceived(String newTitle);
    }

    public interface UriListener {
        void onUriReceived(String uri);
        void onUriEmpty();
    }

    public interface ElementListener {
        void onElementFound();
        void onElementNotFound();
    }

    /**
     * Cast to Activity by several bridge methods, so it must be an Activity for those calls to
     * work.
     */
    private final Context context;
    private TitleListener titleListener;
    private ElementListener elementListener = null;
    private UriListener uriListener = null;
    private boolean downloadEnabled = false;
    private IGooglePayListener googlePayListener;

    /**
     * Creates a WebViewBridge object.
     *
     * @param context The activity context where the web browser lives.
     */
    public WebViewBridge(Context context) {
        this.context = context;
    }

    /**
     * Sets the GooglePayListener for this webview.
     *
     * @param googlePayListener The GooglePayListener to set for this webview.
     */
    public void setGooglePayListener(IGooglePayListener googlePayListener) {
        this.googlePayListener = googlePayListener;
    }

    /**
     * Sets the ElementListener for this webview.
     *
     * @param elementListener The ElementListener to set for this webview.
     */
    public void setElementListener(ElementListener elementListener) {
        this.elementListener = elementListener;
    }

    /**
     * Sets the UriListener for this webview.
     *
     * @param uriListener The UriListener to set for this webview.
     */
    public void setUriListener(UriListener uriListener) {
        this.uriListener = uriListener;
    }

    /**
     * Checks for digital wallet support. This call back uses the passed-in GooglePayListener.
     */
    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        // The listener is passed as currently set, so it should be set before page script calls
        // this.
        GooglePayUtil.checkDigitalWalletSupport((Activity) context, googlePayListener);
    }

    /**
     * Close the web view.
     */
    @JavascriptInterface
    public void closeWindow() {
        closeWindow(null);
    }

    @JavascriptInterface
    public void closeWindow(String toastMessage) {
        if (!StringUtils.isNullOrEmpty(toastMessage)) {
            // If we're requested to close the window with a toast, make one.
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
        }

        ((Activity) context).finish();
    }

    /**
     * Set the toolbar title of the web view.
     *
     * @param newTitle The new title of the toolbar.
     */
    @JavascriptInterface
    public void setMoWebViewTitle(String newTitle) {
        // No null check, so a title listener must be set before page script calls this.
        titleListener.onTitleReceived(newTitle);
    }

    /**
     * Sets the TitleListener for this webview.
     *
     * @param titleListener The TitleListener to set for this webview.
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    /**
     * Changes the orientation of the web view.
     *
     * @param orientation An orientation string. Possible values are "portrait",
     *                    "landscape", or any other value. If it is not "portrait" or "landscape" then the requested
     *                    orientation becomes unspecified.
     */
    @JavascriptInterface
    public void setOrientation(String orientation) {
        // When the device reports a locked orientation, the page request is ignored entirely.
        if (DeviceUtil.isOrientationLocked()) {
            return;
        }

        // Matching is case-sensitive; any other value, such as "Portrait", clears the requested
        // orientation.
        switch (orientation) {
            case "portrait":
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                break;
            case "landscape":
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            default:
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Called via Javascript while the webview is active, so that the idle timer is reset.
     * This method should only be called from javascript.
     */
    @JavascriptInterface
    public void webViewIsActive() {
        IdleTimeoutManager.resetTimer();
    }

    /**
     * Called via Javascript to find out whether downloads are enabled for the webview. This
     * method should only be called from javascript.
     */
    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        return downloadEnabled;
    }

    /**
     * Called via Javascript with the result of looking up an element in the DOM. This method should
     * only be called from javascript.
     *
     * @param isIdCardFound "false", "0", "null" and "" (blank string) mean the element was not found; any other value means it was found.
     */
    @JavascriptInterface
    public void findElement(String isIdCardFound) {
        // Compares by equals on the argument, so a null from script throws here rather than
        // counting as not found.
        if (!isIdCardFound.equals("false") && !isIdCardFound.equals("0") && !isIdCardFound.equals("null") && !isIdCardFound.equals("")) {
            // With no listener set, the result is dropped.
            if (elementListener != null) {
                elementListener.onElementFound();
            }
        } else {
            if (elementListener != null) {
                elementListener.onElementNotFound();
            }
        }
    }

    @JavascriptInterface
    public void getUriPath(String uri) {
        // Null and empty both report onUriEmpty; nothing is reported if no listener is set.
        if (StringUtils.isNullOrEmpty(uri)) {
            if (uriListener != null) {
                uriListener.onUriEmpty();
            }
        } else {
            if (uriListener != null) {
                uriListener.onUriReceived(uri);
            }
        }
    }
}
