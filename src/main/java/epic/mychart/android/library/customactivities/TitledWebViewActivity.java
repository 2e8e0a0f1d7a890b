/*
 * Hosts one web page in a WebView, loaded from a URL in the launch intent either by GET with login
 * headers or by POST with saved form data, and routes what the page does next. The view client
 * sends navigation to a confirm-then-browser dialog, a PDF viewer, app deep links or outside apps,
 * intercepts same-host blob and PDF requests, and closes the screen on error or completion pages.
 * The chrome client answers the page's prompts for geolocation, camera or microphone access and
 * file uploads through multi-step flows whose state sits in fields between callbacks.
 * readIntentExtras must run in onLoginCreate before onInitialize builds the view, and subclasses
 * hook in through the protected onPage*, create* and should* methods.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.LocationMonitor;
import epic.mychart.android.library.location.interfaces.LocationClientCallbacks;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ImageResizer;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

public class TitledWebViewActivity extends TitledMyChartActivity
        implements MyChartJavascriptInterface.Listener, LocationClientCallbacks, FileUtil.FileChooserTypeSelectionListener {
    /**
     * Open GET connection whose stream backs an intercepted HTML blob response; buildBlobResponse
     * replaces it and onPageFinished closes and disconnects it.
     */
    private HttpURLConnection blobConnection;
    protected WebView webView = null;
    /**
     * Set once any page finishes or a URL is left to the WebView; the external-browser dialog
     * callbacks finish the activity only while this is still false, so a screen that never showed
     * a page closes after the dialog.
     */
    protected boolean didLoadOnce = false;

    /**
     * Normalized start URL; its host is the reference for isSameHost and isOwnHost, and error
     * callbacks only report failures of this exact URL (case-insensitive).
     */
    protected String baseUrl;
    /**
     * URL waiting on the "open in browser" dialog; each dialog answer clears it, and only the
     * positive one opens it.
     */
    protected String outUrl;
    /**
     * Hosts that WebUtil treats as allowed to stay in the WebView; null when the intent carried
     * none or an empty list.
     */
    protected ArrayList allowedHosts = null;
    /**
     * Form body for the first load; when present the page is requested by POST instead of GET.
     */
    protected String postData = null;
    protected String webTitle = null;
    /**
     * Origin and callback of a pending page geolocation prompt, kept after the location permission
     * is granted so the location-client callbacks can answer it later.
     */
    protected String geolocationOrigin = null;
    protected GeolocationPermissions.Callback geolocationCallback = null;
    protected boolean printEnabled = false;
    /**
     * When set, the next URL this activity takes over is not also stopped in the WebView;
     * shouldOverrideUrlLoading clears it after one use.
     */
    protected boolean ignoreNextNavigation = false;
    protected boolean hasPendingPrompt = false;

    /**
     * Makes each web permission request be answered at most once, because all four permission
     * outcomes below lead to the same handler.
     */
    private boolean permissionRequested = false;
    private boolean isWebRtc = false;
    private boolean showWebRtcWarning = false;
    /**
     * Only ever turned on by the intent extra; when on, tapped links ask before leaving for the
     * browser and "before unload" prompts are confirmed silently.
     */
    private boolean openLinksExternally = false;

    /**
     * Chooses the single toolbar action inflated in onCreateOptionsMenu: 1 close, 2 finish later,
     * 3 help, 4 back; any other value adds none.
     */
    protected int buttonType;

    /**
     * Held here so a mode set before the WebView exists is applied by onInitialize; the default
     * bypasses the HTTP cache.
     */
    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    /**
     * File-upload state kept across the type picker and the launched camera or picker: where a
     * capture is written, the page's accepted types, and the page callback that must get exactly
     * one answer.
     */
    private Uri captureUri;
    private String[] acceptTypes;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Asks before leaving a live video visit. "Leave" stops and destroys the WebView first so the
     * call ends, then finishes, logs out or switches organization depending on which menu item (or
     * none) started it; "Stay" does nothing.
     */
    private void showLeaveVideoVisitWarning(final Context context, final MenuItem menuItem) {
        if (context != null && context instanceof Activity) {
            DialogHelper.showTwoButtonDialog(context,
                    getString(R.string.wp_leaving_video_visit_warning_title),
                    getString(R.string.wp_leaving_video_visit_warning_message),
                    getString(R.string.wp_leaving_video_visit_warning_leave_button),
                    getString(R.string.wp_leaving_video_visit_warning_stay_button), new DialogHelper.ButtonListener() {
                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog, int which) {
                            webView.stopLoading();
                            webView.destroy();

                            if (menuItem == null) {
                                ((Activity) context).finish();
                            } else if (menuItem.getItemId() == R.id.myc_postloginmenu_logout) {
                                logout();
                            } else if (menuItem.getItemId() == R.id.LoginMenu_ServerSelect) {
                                switchOrganization();
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
        }
    }

    /**
     * Builds the chrome client installed in onInitialize; subclasses may override and return null
     * to keep the WebView's default.
     */
    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                requestLocationPermission(TitledWebViewActivity.this, origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The title is treated as an error page when it contains a 3-digit number starting
                // with 4 or 5 not touching other digits, or is "Service Unavailable". "Error 404"
                // matches and closes the screen; "Order 1404" does not, because the digit before
                // "404" blocks it.
                if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
                    //check title for page error
                    showServerError();
                } else if (TextHelper.isEmpty(webTitle)) {
                    //if we don't have an explicit title, set actionbartitle to page title
                    TitledWebViewActivity.this.setTitle(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);

                // Close the window if the web window asks to be closed
                finish();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onPageProgress(view, newProgress);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Reset per request so the handler below runs for this request even if an earlier
                // one already ran it.
                permissionRequested = false;
                PermissionUtil.requestWebPermissions(TitledWebViewActivity.this, request.getResources(), new PermissionUtil.PermissionRequestCallback() {
                    @Override
                    public void onPermissionDenied() {
                        // Every outcome, granted or not, hands the request to the shared handler
                        // once; that handler decides from the current permission state what to
                        // grant the page.
                        if (!permissionRequested)
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.handleWebPermissionRequest(TitledWebViewActivity.this, request);

                        permissionRequested = true;
                    }

                    @Override
                    public void onPermissionGranted() {
                        if (!permissionRequested)
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.handleWebPermissionRequest(TitledWebViewActivity.this, request);

                        permissionRequested = true;
                    }

                    @Override
                    public void onPermissionRequestCanceled() {
                        if (!permissionRequested)
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.handleWebPermissionRequest(TitledWebViewActivity.this, request);

                        permissionRequested = true;
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        if (!permissionRequested)
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.handleWebPermissionRequest(TitledWebViewActivity.this, request);

                        permissionRequested = true;
                    }
                });
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);

                // Shows the page's favicon as the toolbar's up indicator when an action bar
                // exists.
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(new BitmapDrawable(getResources(), icon));
                }
            }

            // Confirm "before unload" prompts without asking when links open externally.
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                if(openLinksExternally) {
                    result.confirm();
                    return true;
                }

                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Delegates to the upload flow; its return tells the WebView whether this activity
                // will answer the callback.
                return handleFileChooserRequest(filePathCallback, fileChooserParams.getAcceptTypes());
            }
        };
    }

    /**
     * Runs the Android location permission request for a page's geolocation prompt. Denial or
     * cancel answers the page "no" at once without remembering; a grant stores origin and callback
     * and starts tracking, and the LocationClientCallbacks methods below give the final answer.
     */
    public void requestLocationPermission(MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback) {
        PermissionUtil.requestPermission(activity, PermissionGroup.LOCATION, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, 0, 0, new PermissionUtil.PermissionRequestCallback() {
            @Override
            public void onPermissionDenied() {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onPermissionGranted() {
                // Stored before tracking starts, because onConnected or startLocationUpdates read
                // these fields to answer the page.
                geolocationCallback = callback;
                geolocationOrigin = origin;
                if (AccountSettingsManager.checkLocationServicesEnabled(TitledWebViewActivity.this, true)) {
                    LocationMonitor.getInstance(TitledWebViewActivity.this).startTracking(TitledWebViewActivity.this, TitledWebViewActivity.this);
                }
            }

            @Override
            public void onPermissionRequestCanceled() {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onPermissionDeniedPermanently() {
                callback.invoke(origin, false, false);
            }
        });
    }

    /**
     * Stores the mode and applies it at once if the WebView already exists; otherwise onInitialize
     * applies it when it creates the settings.
     */
    protected void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
        if(webView != null) {
            webView.getSettings().setCacheMode(cacheMode);
        }
    }

    /**
     * Builds the view client installed in onInitialize; returning null keeps the WebView's default
     * client.
     */
    protected WebViewClient createWebViewClient() {
        return new CoreWebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only failures of the start URL itself are reported, so a broken image or script
                // on the page does not trigger onPageError.
                if (baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl))
                    onPageError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older overload forwards every error it receives without the start-URL
                // filter.
                onPageError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                if (baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(baseUrl))
                    onHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageStart(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);

                // Releases the connection opened for an intercepted HTML blob once the page using
                // its stream has finished.
                if (blobConnection != null) {
                    try {
                        blobConnection.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    blobConnection.disconnect();
                }

                // A finished load on a completion or home page ends the screen through
                // showServerError.
                if(isCompletionPage(Uri.parse(url))) {
                    showServerError();
                }
            }

            // Compares hosts case-insensitively against the start URL; a URI with no host never
            // counts as own host.
            private boolean isOwnHost(Uri uri) {
                String internalHost;
                String uriHost;

                if (uri == null) {
                    return false;
                }
                if (uri.getHost() == null) {
                    return false;
                } else {
                    uriHost = uri.getHost();
                }
                internalHost = Uri.parse(baseUrl).getHost();
                return uriHost.equalsIgnoreCase(internalHost);
            }

            // Recognizes pages on the start host that mean the web workflow has ended. Example:
            // ".../inside.asp" with no mode, action or moworkflow parameters is one, but
            // ".../inside.asp?mode=x" is not; ".../home" is one unless moworkflow equals
            // "completeandclose" in any case.
            private boolean isCompletionPage(Uri url) {
                String completionPage = "inside.asp";
                String homePage = "home";
                String lastSegment = null;
                String mode = null;
                String action = null;
                String moworkflow = null;

                if (!isOwnHost(url))
                    return false;

                lastSegment = url.getLastPathSegment();

                // Query parameters are only read from hierarchical URIs; an opaque URI keeps all
                // three as null.
                if(url.isHierarchical()) {
                    mode = url.getQueryParameter("mode");
                    action = url.getQueryParameter("action");
                    moworkflow = url.getQueryParameter("moworkflow");
                }

                if(StringUtils.isNullOrEmpty(lastSegment))
                    return false;

                boolean isCompletionPage = lastSegment.equalsIgnoreCase(completionPage) &&
                        mode == null &&
                        action == null &&
                        moworkflow == null;

                boolean isHomeCompletionPage = lastSegment.equalsIgnoreCase(homePage) &&
                        (moworkflow == null || !moworkflow.equalsIgnoreCase("completeandclose"));

                return isCompletionPage || isHomeCompletionPage;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Routed to the overridable onSslError, whose default cancels the load.
                onSslError(view, handler, error);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                // Enter keys the page did not consume close the soft keyboard and move focus down
                // in the WebView.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    webView.requestFocus(View.FOCUS_DOWN);
                }
                super.onUnhandledKeyEvent(view, event);
            }

            // Called off the UI thread for every resource, so UI work is posted to the main
            // looper. Same-host blob or PDF URLs are resolved here; a customer-service link is
            // turned into an app deep link; all else is served from the deep cache or passed to
            // the superclass.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if(isSameHost(request)) {
                    WebResourceResponse blobResponse = buildBlobResponse(request);
                    Uri pdfUri = request.getUrl();
                    if ( blobResponse != null ) {
                        // HTML blobs are handed to the WebView to show inline.
                        if(isHtmlMimeType(blobResponse.getMimeType())) {
                            return blobResponse;
                        }else {
                            // Non-HTML here means the empty PDF response: loading is stopped on
                            // the UI thread and the PDF opens in the viewer, whose return may
                            // finish this screen (see finishOnDialogResult).
                            new Handler(getMainLooper()).post(view::stopLoading);
                             PdfFragment pdfFragment = PdfFragment.newInstanceFromUri(pdfUri, null, true);
                             pdfLauncher.launch(ComponentActivity.createIntent(TitledWebViewActivity.this, pdfFragment));
                            return blobResponse;
                        }
                    } else if (DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(pdfUri.getQueryParameter("mode"))) {
                        // Rebuilds the link as an app deep link carrying the same query string;
                        // only a successful run stops the page and returns an empty body, a failed
                        // one falls through to normal loading.
                        String deepLink = "epichttp://" + DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString() + "?" + pdfUri.getQuery();
                        if (DeepLinkManager.executeUrl(TitledWebViewActivity.this, deepLink) == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                            new Handler(getMainLooper()).post(view::stopLoading);
                            return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
                        }
                    }
                }
                // check if resource exists in cache, and return it if so
                WebResourceResponse cachedResponse = WebViewDeepCache.shouldInterceptRequest(request, true);
                return cachedResponse != null ? cachedResponse : super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                // A tapped link with external mode on always goes through the leave-site dialog,
                // even for same-host URLs; navigations without a gesture fall to the normal URL
                // rules.
                if(webResourceRequest.hasGesture() && openLinksExternally) {
                    showLeaveSiteDialog(url,
                            (FragmentActivity) view.getContext(),
                            "",
                            view.getContext().getString(R.string.wp_web_gotobrowser, url, MyChartManager.getApplicationName(view.getContext())));
                    return true;
                } else if (handleUrlOverride(view, url)) {
                    // When this activity takes the URL, the WebView load is normally stopped too;
                    // ignoreNextNavigation skips that stop for one URL.
                    if (ignoreNextNavigation) {
                        ignoreNextNavigation = false;
                    } else {
                        view.stopLoading();
                    }
                    return true;
                }

                return false;
            }
        };
    }

    private boolean isHtmlMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isPdfMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    /**
     * Probes a blob or PDF URL with HEAD to learn its type. PDFs get an empty body (the caller
     * opens the viewer); HTML gets a live GET stream kept in blobConnection. Any other type, a
     * failed probe, a non-200 status or an IOException returns null.
     */
    private WebResourceResponse buildBlobResponse( WebResourceRequest request ) {
        Uri pdfUri = request.getUrl();
        String urlString = pdfUri.toString().toLowerCase();
        // The URL is lowercased first, so ".PDF" and "WebBlobFile.asp?" also match; ".pdf" matches
        // anywhere in the URL, not only at its end.
        if (urlString.contains("webblobfile.asp?") || urlString.contains(".pdf")) {
            String mimeType = fetchContentType(pdfUri);
            if(mimeType != null) {
                // The content type must equal the bare MIME type; a header such as "text/html;
                // charset=UTF-8" matches neither branch and yields null.
                if(isPdfMimeType(mimeType)) {
                    // PDFs get an empty response
                    return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
                }else if(isHtmlMimeType(mimeType)) {
                    // Only one blob connection is kept; the previous one is disconnected before a
                    // new GET replaces it.
                    if (blobConnection != null) {
                        blobConnection.disconnect();
                    }
                    try {
                        blobConnection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                        blobConnection.setRequestMethod("GET");
                        blobConnection.connect();

                        if(blobConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream responseStream = blobConnection.getInputStream();
                            return new WebResourceResponse(mimeType, null, responseStream);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * HEAD request that returns the Content-Type header only for a 200 status, else null; the
     * connection is always disconnected in finally.
     */
    private String fetchContentType(Uri uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setRequestMethod("HEAD");
            conn.connect();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return conn.getContentType();
            }
        } catch( IOException e) {
            e.printStackTrace();
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    protected boolean shouldOpenInBrowser(String url) {
        return WebUtil.shouldOpenExternally(url, allowedHosts) || url.toLowerCase().endsWith(".txt");
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    /**
     * Returns null for a null context or empty URL. The button extra is set to 1, so screens
     * started this way show the close action.
     */
    public static Intent createIntent(Context ctx, String url, ArrayList allowedhosts) {
        if (ctx == null || TextHelper.isEmpty(url))
            return null;

        Intent i = new Intent(ctx, TitledWebViewActivity.class);
        i.putExtra("titled web url", url);
        i.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 1);

        if (allowedhosts != null)
            i.putExtra("titled web allowed hosts", allowedhosts);

        return i;
    }

    /**
     * Copies launch options into fields before onInitialize runs; the extra keys here must match
     * those written by createIntent and other callers.
     */
    protected void readIntentExtras(Intent intent) {
        baseUrl = UrlUtil.normalizeUrl(intent.getStringExtra("titled web url"));
        webTitle = intent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title");
        buttonType = intent.getIntExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 0);
        showWebRtcWarning = intent.getBooleanExtra("show popup warning for embedded WebRTC", false);

        ArrayList hosts = intent.getStringArrayListExtra("titled web allowed hosts");
        if (hosts != null && !hosts.isEmpty()) {
            // A private copy of the hosts is kept, and an empty list is left as null.
            allowedHosts = new ArrayList(hosts.size());
            allowedHosts.addAll(hosts);
        }

        postData = intent.getStringExtra("titled web post data");

        // A video session resets app state before the call starts and later changes close, back
        // and logout handling through isWebRtc.
        boolean isWebRTC = intent.getBooleanExtra("is WebRTC", false);
        if (isWebRTC) {
            isWebRtc = true;

            // Reset App State before any WebRTC call.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.resetAppState();
            }
        }

        boolean openLinksExternally = intent.getBooleanExtra("open links externally", false);
        if(openLinksExternally) {
            this.openLinksExternally = true;
        }
    }

    private static void startIntentActivity(FragmentActivity activity, Intent intent, DialogInterface dialog, int which) {
        activity.startActivity(intent);
    }

    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    /**
     * Reads the same keys onSaveState writes; the title, button type and WebRTC flags are not
     * among them and come from the intent again.
     */
    @Override
    protected void onActivityStateRestored(Bundle inState) {
        baseUrl = inState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl");
        outUrl = inState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl");
        didLoadOnce = inState.getBoolean("epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce");
        postData = inState.getString("epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata");
        allowedHosts = (ArrayList) inState.getSerializable("epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts");
    }

    /**
     * Logout from the menu is refused during a video session; onMenuItemDenied then checks whether
     * a call is live.
     */
    @Override
    protected boolean isLogoutAllowed() {
        return !isWebRtc();
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    private void focusWebView() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    /**
     * Any press or release outside the WebView's own handling hands focus back to it and consumes
     * the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                runOnUiThread(() -> focusWebView());
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Post data is saved only when present, so a restore without it yields null and the page loads
     * by GET.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        outState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl", baseUrl);
        outState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl", outUrl);
        outState.putBoolean("epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce", didLoadOnce);
        if (postData != null) {
            outState.putString("epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata", postData);
        }
        outState.putSerializable("epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts", allowedHosts);
    }

    @Override
    protected boolean restoreCustomInstance(Object retainedInstance) {
        return false;
    }

    /**
     * Either shows the browser dialog for an external start URL or builds and loads the WebView.
     * Settings, the JavaScript bridge and both clients are set up before the first load so the
     * page sees them from its first script and every page event is caught.
     */
    @Override
    protected void onInitialize() {
        // An empty URL asks the activity to finish; the code below still runs in this call.
        if (TextHelper.isEmpty(baseUrl)) {
            finish();
        }

        // outUrl is set so the dialog's positive answer opens this URL; with nothing loaded, any
        // answer then finishes the screen.
        if (WebUtil.shouldOpenExternally(baseUrl, allowedHosts)) {
            outUrl = baseUrl;
            showErrorDialogWithButtons(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, baseUrl, getString(R.string.app_name));
        } else {
            if (!TextHelper.isEmpty(webTitle)) {
                setTitle(webTitle);
            }

            webView = findViewById(R.id.WebView_WebView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(isJavaScriptEnabled());
            settings.setBuiltInZoomControls(isBuiltInZoomEnabled());
            settings.setDisplayZoomControls(false);
            // Compatibility mode lets the page load some insecure subresources over HTTP while on
            // HTTPS.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setDomStorageEnabled(true);

            // Media may autoplay without a tap, which a video visit needs to start its streams.
            settings.setMediaPlaybackRequiresUserGesture(false);

            setCacheMode(cacheMode);

            MyChartJavascriptInterface mcji = new MyChartJavascriptInterface(this, webView, this);
            // Exposed to page scripts as the global "Android"; its events arrive on the Listener
            // methods of this class.
            webView.addJavascriptInterface(mcji, "Android");

            WebChromeClient chromeClient = createChromeClient();
            WebViewClient viewClient = createWebViewClient();

            if (chromeClient != null) {
                webView.setWebChromeClient(chromeClient);
            }

            if (viewClient != null) {
                webView.setWebViewClient(viewClient);
            }

            // Without post data the page is fetched by GET with the login token headers; with it
            // the form body is POSTed and no headers are sent.
            if (TextHelper.isEmpty(postData)) {
                webView.loadUrl(baseUrl, LoginTokenManager.getHttpHeaders());
            } else {
                webView.postUrl(baseUrl, postData.getBytes());
            }

            // Waits for the first layout, then removes itself so the scroll listener is added only
            // once.
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver observer = webView.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);

                    observer.addOnScrollChangedListener(() -> checkScrollState());
                }

                private void checkScrollState() {
                    // Once the page scrolls down the app bar collapses, and isCancelable makes it
                    // happen only once; it never collapses when the branding logo is shown.
                    if (appBarLayout != null && toolbar != null && webView.getScrollY() > 0 && !isCancelable && !shouldShowEpicLogo()) {
                        isCancelable = true;
                        appBarLayout.setExpanded(false, true);
                    }

                }
            });

            // With the logo shown for a video visit, the toolbar and title are hidden entirely.
            if (shouldShowEpicLogo()) {
                toolbar.setVisibility(View.GONE);
                actionBarTitleContainer.setVisibility(View.GONE);
            }
        }
    }

    protected void onPageProgress(WebView view, int newProgress) {
    }

    protected void onPageError(WebView view, int errorCode, String description, String failingUrl) {
    }

    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    /**
     * Default refuses any page with a certificate error; subclasses override to change that.
     */
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    protected void onPageStart(WebView view, String url, Bitmap favicon) {

    }

    protected void onPageLoaded(WebView view, String url) {
        didLoadOnce = true;
    }

    /**
     * Used both for error titles and for completion pages: a short generic toast, then the
     * activity closes.
     */
    protected void showServerError() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The three dialog answers share a rule: outUrl is cleared, and the screen only closes if no
     * page was ever shown behind the dialog.
     */
    @Override
    public void onErrorDialogPositiveClick() {
        WebUtil.openUrlInBrowser(this, outUrl);
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override
    public void onErrorDialogNegativeClick() {
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override
    protected void onErrorDialogCancelled() {
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }

    /**
     * Each toolbar id maps to one action, and the item is always passed on to the superclass as
     * well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.wp_webview_close) {
            closeWebView();
        } else if (id == R.id.wp_webview_finishlater) {
            closeAndFinish();
        } else if (id == R.id.wp_webview_help) {
            showHelp();
        } else if (id == R.id.wp_webview_back) {
            onBackPressedCallback.handleOnBackPressed();
        } else if (id == R.id.wp_mychartweb_print) {
            printPage();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void closeWebView() {
        // During a video visit with the warning enabled, closing first asks the page whether a
        // call is live; otherwise it finishes at once.
        if(isWebRtc() && webView != null && showWebRtcWarning) {
            runVideoCallCheck(null);
        } else {
            finish();
        }
    }

    /**
     * Calls the page's IsConnectedToVideoCall script. evaluateJavascript returns a JSON-encoded
     * value, so only the exact string "false" leaves at once; "true", "null" or any other result
     * shows the leave warning. The menu item decides what leaving does: none finishes, logout logs
     * out, server select switches.
     */
    private void runVideoCallCheck(final MenuItem menuItem) {
        webView.evaluateJavascript("window.IsConnectedToVideoCall()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String isConnectedValue) {
                if (isConnectedValue != null && isConnectedValue.equals("false")) {
                    webView.stopLoading();
                    webView.destroy();

                    if (menuItem == null) {
                        finish();
                    } else if (menuItem.getItemId() == R.id.myc_postloginmenu_logout) {
                        logout();
                    } else if (menuItem.getItemId() == R.id.LoginMenu_ServerSelect) {
                        switchOrganization();
                    }

                } else {
                    showLeaveVideoVisitWarning(webView.getContext(), menuItem);
                }
            }
        });
    }

    protected void closeAndFinish() {
        finish();
    }

    protected void showHelp() {
    }

    /** Signs out from the menu's logout item. */
    private void logout() {
        ActivityUtils.logout(this, false, false);
    }

    /** Leaves this organization from the menu: signs out to the login screen, where another one is picked. */
    private void switchOrganization() {
        ActivityUtils.logout(this, false, false);
    }

    /** Whether the page runs a WebRTC (video) session. */
    public boolean isWebRtc() {
        return isWebRtc;
    }

    /** Whether the title's accessibility text names the signed-in user rather than the patient. */
    protected boolean shouldShowUserNickname() {
        return false;
    }

    /**
     * True only in a video session and when the branding resource enables the logo.
     */
    public boolean shouldShowEpicLogo() {
        return isWebRtc() && getApplicationContext().getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The findItem checks stop each menu from being inflated twice when invalidateOptionsMenu
        // rebuilds the menu.
        if (printEnabled && menu.findItem(R.id.wp_mychartweb_print) == null) {
            getMenuInflater().inflate(R.menu.wp_mychart_print, menu);
        }
        if (shouldShowMenu()) {
            switch (buttonType) {
                case 1:
                    if (menu.findItem(R.id.wp_webview_close) == null) {
                        getMenuInflater().inflate(R.menu.wp_web_view_close, menu);
                    }
                    break;
                case 2:
                    if (menu.findItem(R.id.wp_webview_finishlater) == null) {
                        getMenuInflater().inflate(R.menu.wp_web_view_finish_later, menu);
                    }
                    break;
                case 3:
                    if (menu.findItem(R.id.wp_webview_help) == null) {
                        getMenuInflater().inflate(R.menu.wp_web_view_help, menu);
                    }
                    break;
                case 4:
                    if (menu.findItem(R.id.wp_webview_back) == null) {
                        getMenuInflater().inflate(R.menu.wp_web_view_back, menu);
                    }
                    break;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean shouldShowMenu() {
        return true;
    }

    protected boolean isJavaScriptEnabled() {
        return true;
    }

    protected boolean isBuiltInZoomEnabled() {
        return true;
    }

    /**
     * Only acts for a video visit with the warning on; the denied item is passed along so leaving
     * runs that item's action.
     */
    @Override
    protected void onMenuItemDenied(MenuItem item) {
        if (isWebRtc() && webView != null && showWebRtcWarning) {
            runVideoCallCheck(item);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_web_view_with_toolbar;
    }

    /**
     * Sets whether print is enabled.
     *
     * @param printEnabled Whether print is enabled.
     */
    protected void setPrintEnabled(boolean printEnabled) {
        // Turning print on may first show a one-time warning screen for the current user; the menu
        // is rebuilt so the print item appears or disappears.
        this.printEnabled = printEnabled;
        if (printEnabled && WPUser.getCurrentUserContext() != null) {
            Fragment printWarningFragment = PrintUtil.Companion.getOnboardingFragment(this, WPUser.getCurrentUserContext());
            if (printWarningFragment != null) {
                startActivity(ComponentActivity.createIntent(this, printWarningFragment));
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Prints the WebView under a job name built from the server's brand name and the page title;
     * with no WebView or an empty title a print error is shown instead.
     */
    protected void printPage() {
        Context context = getOriginalBaseContext();
        if (context == null) {
            return;
        }

        // Fallback when there is no web view or no title.
        if (webView == null || android.text.TextUtils.isEmpty(getTitle())) {
            PrintUtil.Companion.showPrintError(this);
            return;
        }

        String jobName = getString(R.string.wp_webview_print_job_name, WebServer.getCurrentOrNew().getMyChartBrandName(), getTitle());
        PrintUtil.Companion.printWebView(context, webView, jobName);
    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onOpenUrl(String url) {

    }

    @Override
    public void onLoadingComplete() {

    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onWorkflowComplete() {

    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onMessagesReceived(String messages) {

    }

    /**
     * A page request to clear session data goes to the application component, and nothing happens
     * if none is registered.
     */
    @Override
    public void onClearSessionData() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.clearSessionData();
        }
    }

    @Override
    public void onPageReady() {

    }

    /** The extras are read before the page is set up (onInitialize), which needs its URL and title. */
    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        super.onLoginCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            readIntentExtras(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // A video session tells the application it was backgrounded; the WebView is stopped and
        // destroyed so no page keeps running after the activity.
        super.onDestroy();
        if (isWebRtc()) {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.notifyAppBackgrounded();
            }
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the file helper only when a user context exists for
        // the current server and user.
        UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance, WPUser.getCurrentUser());
        if (userContext != null) {
            FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this, userContext);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Back walks the page history first; at the first page a video visit runs the call check,
        // and only then does the base behavior apply.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (isWebRtc() && webView != null && showWebRtcWarning) {
            runVideoCallCheck(null);
            return true;
        }

        return super.shouldInterceptBack();
    }

    @Override
    public void onConnected() {
        // Answers the stored prompt with a denial; the origin is not remembered.
        if (geolocationCallback != null && geolocationOrigin != null) {
            geolocationCallback.invoke(geolocationOrigin, false, false);
        }
    }

    @Override
    public void startLocationUpdates() {
        try {
            // Grants the stored prompt without remembering it, then lets the location monitor
            // follow this activity's lifecycle; any exception here is dropped.
            if (geolocationCallback != null && geolocationOrigin != null) {
                geolocationCallback.invoke(geolocationOrigin, true, false);
                LocationMonitor.getInstance(TitledWebViewActivity.this).observeLifecycle(this);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        super.onOffsetChanged(layout, verticalOffset);

        if (webView == null || layout == null)
            return;

        // Keeps the page bottom visible beside a collapsing app bar: the bottom margin is the bar
        // height plus its offset. With a 168 px bar, offset 0 gives 168 and fully collapsed (-168)
        // gives 0.
        ViewGroup.MarginLayoutParams webViewParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        webViewParams.setMargins(0, 0, 0, layout.getMeasuredHeight() + verticalOffset);
        webView.requestLayout();
    }

    /**
     * Returns true when this activity handles the URL. http(s) goes to the browser dialog or the
     * PDF viewer if the rules say so; epichttp links are always consumed; any other or missing
     * scheme, such as mailto or tel, is started as an outside activity.
     */
    protected boolean handleUrlOverride(WebView view, String url) {
        Uri uri = Uri.parse(url);

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                if (shouldOpenInBrowser(url)) {
                    outUrl = url;
                    showErrorDialogWithButtons(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, url, getString(R.string.app_name));
                    return true;
                } else if (openPdfIfNeeded(uri)) {
                    return true;
                }
            } else if (scheme != null && scheme.startsWith("epichttp")) {
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI != null) {
                    // canHandleUrl runs the link. Its result is ignored: epichttp links are always
                    // consumed, whether or not a handler exists.
                    deepLinkComponentAPI.canHandleUrl(view.getContext(), url);
                }
                return true;
            } else {
                // The view intent is built by ImageResizer.getViewIntent with no MIME type and
                // started as an external activity of unknown feature.
                ActivityUtils.startExternalActivity(this, ImageResizer.getViewIntent(uri, null), "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }
        }

        // Reached only for http(s) URLs the WebView keeps; counts as loaded so later dialog
        // answers do not close the screen.
        didLoadOnce = true;
        return false;
    }

    /**
     * Only a URL that ends in ".pdf" in any case is opened in the viewer; PDFs behind query
     * strings are left to request interception.
     */
    protected boolean openPdfIfNeeded(Uri uri) {
        if(uri.toString().toLowerCase().endsWith(".pdf")) {
            PdfFragment pdfFragment = PdfFragment.newInstanceFromUri(uri, null, true);
            startActivity(ComponentActivity.createIntent(getBaseContext(), pdfFragment));
            return true;
        }
        return false;
    }

    @Override
    public void onConnectionFailed(ResolvableApiException result) {

        // Starts the location-settings resolution the location client returned; its result comes
        // back in handleIntentSenderResult.
        IntentSenderRequest.Builder intentSenderRequestBuilder = new IntentSenderRequest.Builder(result.getResolution().getIntentSender());
        IntentSenderRequest intentSenderRequest = intentSenderRequestBuilder.build();
        intentSenderLauncher.launch(intentSenderRequest);
    }

    /**
     * Ignored unless the user is still fully signed in. Accepting the settings change grants the
     * stored geolocation prompt; any other result denies it.
     */
    private void handleIntentSenderResult(final ActivityResult result) {
        if(WPUser.getCurrentUser() == null || !WPUser.getCurrentUser().isFullyAuthenticated()) {
            return;
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            startLocationUpdates();
        } else {
            onConnected();
        }
    }

    /**
     * Confirms leaving for a URL: "Continue" starts a view intent for it, "Stay here" only
     * dismisses the dialog.
     */
    public static void showLeaveSiteDialog(String url, final FragmentActivity activity, String title, String message) {
        final Intent intent = IntentUtil.createViewIntent(Uri.parse(url));
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createAlert(activity, ContextProvider.getCurrentTheme(), title, message, Boolean.TRUE);

        alertDialogFragment.setPositiveButton(activity.getString(R.string.wp_generic_continue), (dialog, which) -> startIntentActivity(activity, intent, dialog, which));
        alertDialogFragment.setNegativeButton(activity.getString(R.string.wp_generic_stay_here), null);

        alertDialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * False for a null request, URL or host; otherwise the request host is compared
     * case-insensitively to the start URL's host, so "Host.Example" and "host.example" match.
     */
    private boolean isSameHost(WebResourceRequest request) {
        if( request == null ) {
            return false;
        } else if (request.getUrl() == null ) {
            return false;
        } else if( request.getUrl().getHost() == null ) {
            return false;
        }
        String currentHost = request.getUrl().getHost();
        String baseHost = Uri.parse(baseUrl).getHost();
        return currentHost.equalsIgnoreCase(baseHost);
    }

    // Activity Result Launchers

    private final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::handleIntentSenderResult);

    /**
     * Like the other launchers, it is registered as a field so registration happens before the
     * activity starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> pdfLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::finishOnDialogResult);

    /**
     * Once the PDF viewer returns, the screen closes whatever the result, but only while the user
     * is still fully signed in.
     */
    private void finishOnDialogResult(ActivityResult result) {
        if(WPUser.getCurrentUser() == null || !WPUser.getCurrentUser().isFullyAuthenticated()) {
            return;
        }

        finish();
    }

    /**
     * Starts an upload for the page. With no accept types it returns false and stores nothing;
     * otherwise it keeps the callback and types, and either answers at once when no chooser type
     * is allowed or shows the type picker, whose answer arrives in onUserChoseType or
     * onUserCanceledTypeSelection.
     */
    private boolean handleFileChooserRequest(ValueCallback<Uri[]> filePathCallback, String[] acceptTypes) {
        if(acceptTypes == null || acceptTypes.length == 0) {
            return false;
        }
        this.filePathCallback = filePathCallback;
        this.acceptTypes = acceptTypes;
        Set<FileChooserType> allowedTypes = FileUtil.getAllowedChooserTypes(acceptTypes);
        if(allowedTypes.isEmpty()) {
            // No chooser will open to answer the callback, so it is answered empty here.
            Toast.makeText(TitledWebViewActivity.this, R.string.wp_no_attachment_allowed_error, Toast.LENGTH_SHORT).show();
            clearFileCallback();
        }else {
            FileUtil.showChooserTypeSelection(this, allowedTypes);
        }

        return true;
    }

    @Override
    public void onUserCanceledTypeSelection() {
        clearFileCallback();
    }

    /**
     * Answers any pending upload with an empty list and resets the flow; calling it again is
     * harmless since the callback is nulled.
     */
    private void clearFileCallback() {
        if(filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[0]); // send empty to prevent webview from waiting for reply
            filePathCallback = null;
        }
        acceptTypes = null;
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        if(type == null) return;

        switch(type){
            case ImageTaker :
                // The capture URI is made up front because the camera writes there and the result
                // holds no URI; if it cannot be made, the upload is answered empty.
                captureUri = FileUtil.createImageUri(TitledWebViewActivity.this);
                if(captureUri != null) {
                    imageTakerLauncher.launch(FileUtil.createImageCaptureIntent(captureUri));
                } else {
                    clearFileCallback();
                }
                break;
            case ImageChooser :
                imageChooserLauncher.launch(FileUtil.createImageIntent(acceptTypes));
                break;
            case VideoTaker :
                captureUri = FileUtil.createVideoUri(TitledWebViewActivity.this);
                if(captureUri != null) {
                    videoTakerLauncher.launch(FileUtil.createVideoCaptureIntent(captureUri));
                } else {
                    clearFileCallback();
                }
                break;
            case VideoChooser :
                videoChooserLauncher.launch(FileUtil.createVideoIntent(acceptTypes));
                break;
            case FileChooser :
                fileChooserLauncher.launch(FileUtil.createAnyFileIntent());
                break;
        }
    }

    /**
     * Finishes an upload. It returns silently if the user is no longer fully signed in, answers
     * empty on a cancelled or failed result, and shows an error if no callback is pending.
     * Captures answer with the stored capture URI, pickers with the result's data URI, and a
     * missing URI gives an empty list.
     */
    private void handleChooserResult(FileChooserType type, ActivityResult result) {
        if(WPUser.getCurrentUser() == null || !WPUser.getCurrentUser().isFullyAuthenticated()) {
            return;
        }else if (type == null || result.getResultCode() != Activity.RESULT_OK) {
            clearFileCallback();
            return;
        } else if(filePathCallback == null) {
            Toast.makeText(TitledWebViewActivity.this, R.string.wp_attachment_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = null;
        if(type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker) {
            uri = captureUri;
        } else if (result.getData() != null) {
            uri = result.getData().getData();
        }

        Uri[] resultUris = {};
        if(uri != null) {
            resultUris = new Uri[]{uri};
        }

        filePathCallback.onReceiveValue(resultUris);
        filePathCallback = null;
        acceptTypes = null;
    }

    /**
     * Each launcher has its own handler so the result knows which chooser type it came from; all
     * of them end in handleChooserResult.
     */
    private final ActivityResultLauncher<Intent> imageTakerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleImageTakerResult);

    private final ActivityResultLauncher<Intent> imageChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleImageChooserResult);

    private final ActivityResultLauncher<Intent> videoTakerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleVideoTakerResult);

    private final ActivityResultLauncher<Intent> videoChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleVideoChooserResult);

    private final ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleFileChooserResult);

    private void handleImageTakerResult(ActivityResult result) {
        handleChooserResult(FileChooserType.ImageTaker, result);
    }

    private void handleImageChooserResult(ActivityResult result) {
        handleChooserResult(FileChooserType.ImageChooser, result);
    }

    private void handleVideoTakerResult(ActivityResult result) {
        handleChooserResult(FileChooserType.VideoTaker, result);
    }

    private void handleVideoChooserResult(ActivityResult result) {
        handleChooserResult(FileChooserType.VideoChooser, result);
    }

    private void handleFileChooserResult(ActivityResult result) {
        handleChooserResult(FileChooserType.FileChooser, result);
    }
}
