/*
 * Routes navigation and resource loading for a MyChart WebView. Each navigation goes from
 * shouldOverrideUrlLoading to handleUrlLoading, which rewrites destination links, asks
 * classifyDestination for a Destination, and calls the matching Client method, stopping the
 * WebView when the app takes over. The host from setHost and the list from setAllowedUrls decide
 * which URLs count as MyChart or allowed, so they need to be set before pages load. Page start and
 * page finish share a timer that reports a session timeout after 20 seconds.
 * shouldInterceptRequest fetches MyChart blob files with OkHttp or serves requests from the deep
 * cache.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.extensions.uri.Uri_BlobSchemeKt;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

//-------------------------------------------------------------------------------------------------
class MyChartWebViewClient
        extends CoreWebViewClient
{
    //---------------------------------------------------------------------------------------------

    public boolean handleNavigation = true;

    /**
     * Pending session-timeout task. It is replaced on each page start, cancelled on page finish,
     * and cancelled and cleared by cancelTimer.
     */
    private Timer timer;

    /**
     * isMyChartHost compares against this value, ignoring case. It stays empty until setHost is
     * called, so no URL with a non-empty host matches before then.
     */
    private String host = "";

    /**
     * Extra allowed entries, checked through WebUtil.isUrlNotInList. The field is final, so
     * setAllowedUrls refills this same list in place.
     */
    private final List allowedUrls = new ArrayList<>();

    /**
     * Receives every routing decision and page event. handleUrlLoading also needs it to be a
     * Fragment so it can get a Context.
     */
    private final Client client;

    //---------------------------------------------------------------------------------------------

    interface Client {
        void onPageLoadFinished(final String url);

        void onPageLoadStarted(final String url);

        void onLoadError();

        void onSessionTimeout();

        /**
         * handleUrlLoading returns this result from shouldOverrideUrlLoading. It passes true for
         * MyChart pages and false for other allowed sites.
         */
        boolean loadUrlInWebView(final Uri uri,
                                 boolean allowUrlInQuery);

        void openEpicHttpUrl(final Uri uri);

        void openExternalApp(final Uri uri,
                             final boolean isTrusted);

        void openFile(final Uri uri,
                      final String contentType);

        void onError();

        void onLoginFallback();

        void onAbandonCurrentLogin();

        void onLogout();

        /**
         * onReceivedHttpError reports an HTTP error only when this returns true.
         */
        boolean shouldHandleHttpError();

        /**
         * isAllowedWebsite asks this last, only after the app-scheme check and the host and list
         * checks have failed.
         */
        boolean shouldAllowUrl(final Uri url);

        void setDownloadingBlob(boolean downloadingBlob);

        /**
         * handleUrlLoading always passes null for loginToken.
         */
        void onDisallowedUrl(final Uri uri,
                             final GetLoginTokenResponse loginToken);

        void onRenderProcessCrashed(
                final WebView webview);

        void onPageCommitVisible(String url);
    }

    //---------------------------------------------------------------------------------------------

    enum Destination {
        MyChartWebsite,
        OtherAllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        TrustedExternalApp,
        LoginRedirect,
        LoginRedirectAbandonCurrent,
        Error,
        EpicHttp
    }

    //---------------------------------------------------------------------------------------------

    MyChartWebViewClient(final Client client) {
        this.client = client;
    }

    //---------------------------------------------------------------------------------------------

    // Turns a MyChart URL with a "destination" query parameter into a driving directions deep link.
    private Uri rewriteDestinationUrl(final Uri uri) {
        // Only MyChart-host URLs that carry a destination query parameter are rewritten; every
        // other URL passes through unchanged.
        if (!isMyChartHost(uri) || !uri.getQueryParameterNames().contains("destination")) {
            return uri;
        }

        // Ask-from-patient-initiated links keep their destination parameter and load as they are.
        if (!StringUtils.isNullOrEmpty(uri.toString()) && uri.toString().toLowerCase().contains("askfrompatientinitiated?destination")) {
            return uri;
        }

        final String destination = uri.getQueryParameter("destination");
        if (destination == null) {
            return uri;
        }

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // With no deep-link component registered, the original URL is used.
        if (deepLinkComponentAPI == null) {
            return uri;
        }

        // The decoded destination value becomes the address parameter of a DRIVING_DIRECTIONS deep
        // link, and that link's URL replaces the original.
        Uri destinationUrlUri = Uri.parse(deepLinkComponentAPI.createDeepLink(
                DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS,
                new HashMap<String, String>() {{
                    put("address", destination);
                }}
        ).getUrl());

        return destinationUrlUri;
    }

    private static String getAppScheme(final Context context) {
        // Returns null when no Application component API is registered. Otherwise the result comes
        // from lookupAppScheme for this context.
        String appScheme = Optional.ofNullable(ComponentAPIProvider.getDefaultProvider().getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI.class
        )).map(applicationComponentAPI -> {
            return lookupAppScheme(context, applicationComponentAPI);
        }).orElse(null);

        return appScheme;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public boolean shouldOverrideUrlLoading(
            final WebView view,
            final String url)
    {
        // This String overload parses the URL and shares handleUrlLoading with the request
        // overload, so both route URLs the same way.
        return handleUrlLoading(view, Uri.parse(url));
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public boolean shouldOverrideUrlLoading(
            final WebView view,
            final WebResourceRequest request)
    {
        return handleUrlLoading(view, request.getUrl());
    }

    // When the render process is gone, destroy the WebView so its content can be released.
    // Returning true keeps the application from being terminated along with the render process.
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // With no view there is nothing to destroy, so the default handling decides the result.
        if (view == null) return super.onRenderProcessGone(null, detail);

        // The client is told first, while the WebView has not yet been destroyed.
        client.onRenderProcessCrashed(view);
        view.destroy();
        return true;
    }

    //---------------------------------------------------------------------------------------------

    private Response fetchResponse(final WebResourceRequest request) {
        // Sends a synchronous OkHttp GET to the request's URL, with the WebView's request headers
        // copied over. It returns null if the call throws IOException. A non-null response must be
        // closed by the caller.
        Response response = null;
        try {
            Request.Builder httpRequestBuilder = new Request.Builder().url(request.getUrl().toString());

            // Get headers and add them to Okhttp3 request builder.
            for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                httpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
            }

            Request okRequest = httpRequestBuilder.build();
            response = OkHttpClientSingleton.getInstance().newCall(okRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    private String getContentType(final Response httpResponse) {
        if (httpResponse == null) {
            return null;
        }

        int responseCode = httpResponse.code();
        ResponseBody body = httpResponse.body();
        // Gives type/subtype only for a 200 response whose body has a content type, and drops any
        // parameters, so "text/html; charset=utf-8" becomes "text/html". Every other case yields
        // null, which both MIME checks reject.
        if (responseCode == 200 && body != null && body.contentType() != null) {
            return body.contentType().type() + "/" + body.contentType().subtype();
        }

        return null;
    }

    //---------------------------------------------------------------------------------------------

    private boolean isSkipAbandonBye(final Uri url) {
        // True only for bye.asp on the MyChart host with skipAbandonCurrent set. For example,
        // ".../bye.asp?skipAbandonCurrent=true" matches, but "=false" or "=0" does not, because
        // getBooleanQueryParameter reads those as false.
        if (!isMyChartHost(url)) {
            return false;
        }

        final String lastPathSegment = url.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(lastPathSegment)) {
            return false;
        }

        boolean hasSkipAbandonCurrentQueryParam = false;
        if (url.isHierarchical()) {
            hasSkipAbandonCurrentQueryParam = url.getBooleanQueryParameter("skipAbandonCurrent", false);
        }

        return lastPathSegment.equalsIgnoreCase("bye.asp") && hasSkipAbandonCurrentQueryParam;
    }

    //---------------------------------------------------------------------------------------------

    private boolean isPostLogoutRedirect(
            final Uri url)
    {
        // Accepts postlogoutmode values intentredirect or welcomewizardoverview in any case.
        // classifyDestination checks this before isLoginRedirect, so such URLs load in the
        // WebView.
        final String postLogoutMode = url.getQueryParameter("postlogoutmode");
        if (postLogoutMode == null) {
            return false;
        }

        return postLogoutMode.equalsIgnoreCase("intentredirect")
                || postLogoutMode.equalsIgnoreCase("welcomewizardoverview");
    }

    //---------------------------------------------------------------------------------------------

    private boolean isNotAllowedUrl(
            final Uri url)
    {
        // Returns true for the MyChart host, or when WebUtil.isUrlNotInList reports false for
        // allowedUrls. isAllowedWebsite counts a true result as allowed.
        if (isMyChartHost(url)) {
            return true;
        }

        return !WebUtil.isUrlNotInList(url.toString(), allowedUrls);
    }

    //---------------------------------------------------------------------------------------------

    private boolean isKeepAlive(
            final Uri url)
    {
        // Matches a final path segment of "keepalive" in any case. classifyDestination sends such
        // URLs to Error.
        return url.getLastPathSegment() != null
                && url.getLastPathSegment().equalsIgnoreCase("keepalive");
    }

    //---------------------------------------------------------------------------------------------

    private boolean isLoginRedirect(final Uri url) {
        // bye.asp always counts, and action=logout counts on any MyChart page. login and
        // default.asp count only when there is no token: ".../default.asp" is a redirect, but
        // ".../default.asp?token=abc" is not.
        if (!isMyChartHost(url)) return false;

        final String lastPathSegment = url.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(lastPathSegment)) return false;

        String tokenParam = null;
        String action = null;
        if (url.isHierarchical()) {
            tokenParam = url.getQueryParameter("token");
            action = url.getQueryParameter("action");
        }

        if (lastPathSegment.equalsIgnoreCase("bye.asp")) return true;

        if ("logout".equalsIgnoreCase(action)) return true;

        if (StringUtils.isNullOrEmpty(tokenParam)) {
            if (lastPathSegment.equalsIgnoreCase("login")) return true;
            if (lastPathSegment.equalsIgnoreCase("default.asp")) return true;
        }

        return false;
    }

    //---------------------------------------------------------------------------------------------

    private boolean isHtmlMimeType(final String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isPdfMimeType(final String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    private boolean isErrorPage(
            final Uri url)
    {
        // err.asp always counts, on any host. inside.asp counts when the first comma-separated
        // mode value is "error": mode=error,timeout matches, but mode=home,error does not.
        final String lastPathSegment = url.getLastPathSegment();
        String mode = null;
        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");
        }

        if (lastPathSegment == null) {
            return false;
        }

        if (lastPathSegment.equalsIgnoreCase("err.asp")) {
            return true;
        }

        if (lastPathSegment.equalsIgnoreCase("inside.asp") && mode != null) {
            final String[] modeArray = mode.split(",");
            if (modeArray.length > 0 && modeArray[0].equalsIgnoreCase("error")) {
                return true;
            }
        }

        return false;
    }

    //---------------------------------------------------------------------------------------------

    private boolean isInitialHomePage(
            final Uri url)
    {

        // A bare inside.asp counts only with no mode, no action and no workflow step. "home"
        // counts unless the step is COMPLETE_AND_CLOSE. onPageFinished reports a finished load of
        // either page as an error.
        if (!isMyChartHost(url)) {
            return false;
        }

        final String lastPathSegment = url.getLastPathSegment();
        String mode = null;
        String action = null;
        MyChartWebViewFragmentManager.MyChartWebWorkflowStep workflowStep = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;

        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");
            action = url.getQueryParameter("action");
            // For a non-hierarchical URI, mode and action stay null and the step stays NONE.
            workflowStep = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(url);
        }

        if (StringUtils.isNullOrEmpty(lastPathSegment)) {
            return false;
        }

        final boolean insideAsp = lastPathSegment.equalsIgnoreCase("inside.asp")
                && mode == null
                && action == null
                && workflowStep == MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;

        final boolean homeAsp = lastPathSegment.equalsIgnoreCase("home")
                && workflowStep != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE;

        return insideAsp || homeAsp;
    }

    //---------------------------------------------------------------------------------------------

    private boolean isMyChartHost(
            final Uri uri)
    {
        if (uri == null) {
            return false;
        }

        if (uri.getHost() == null) {
            return false;
        }

        return uri.getHost().equalsIgnoreCase(host);
    }

    //---------------------------------------------------------------------------------------------

    private boolean isPdfUrl(
            final Uri uri)
    {
        // The check is case-sensitive: "report.pdf" matches, but "REPORT.PDF" does not.
        final String lastSegment = uri.getLastPathSegment();
        if (lastSegment == null) {
            return false;
        }

        return lastSegment.endsWith(".pdf");
    }

    //---------------------------------------------------------------------------------------------

    private static String lookupAppScheme(
            final Context context,
            final IApplicationComponentAPI applicationComponentAPI)
    {
        // The value compared with URL schemes as the app scheme is whatever getPushToken returns
        // for this context.
        return applicationComponentAPI.getPushToken(context);
    }

    //---------------------------------------------------------------------------------------------

    private boolean isAllowedWebsite(
            final Uri url,
            final Context context)
    {
        String appScheme = Optional.ofNullable(ComponentAPIProvider.getDefaultProvider().getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI.class
        )).map(applicationComponentAPI -> {
            return lookupAppScheme(context, applicationComponentAPI);
        }).orElse(null);

        // A URL is allowed when its scheme equals the app scheme, when isNotAllowedUrl returns
        // true, or when the client accepts it. The checks short-circuit, so the client is asked
        // only when the first two fail.
        if ((url.getScheme() != null && url.getScheme().equalsIgnoreCase(appScheme))
                || isNotAllowedUrl(url)
                || (client != null && client.shouldAllowUrl(url))) {
            // Allowed by the app scheme, the URL list check, or the client.
            return true;
        } else {
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------

    private boolean handleUrlLoading(
            final WebView view,
            final Uri url)
    {
        // When navigation handling is off, or the client isn't a Fragment, this returns true and
        // no client method is called, so the WebView does not load the URL.
        if (!handleNavigation || !(client instanceof Fragment)) {
            return true;
        }

        final Context context = ((Fragment) client).getContext();
        // The rewrite happens before classification, so a rewritten destination link is classified
        // by its deep-link URL.
        final Uri rewritenUrl = rewriteDestinationUrl(url);

        // Determine action based on destination URL.
        boolean urlHandled = true;
        // urlHandled becomes the return value, and true tells the WebView not to load the URL
        // itself. stopWebViewLoading decides whether a handled URL also stops the current load.
        boolean stopWebViewLoading = true;
        switch (classifyDestination(rewritenUrl, context)) {
            case MyChartWebsite:
                // The client's answer decides: if it returns false, the WebView loads the URL on
                // its own.
                urlHandled = client.loadUrlInWebView(rewritenUrl, true);
                break;
            case LoginRedirectAbandonCurrent:
                client.onAbandonCurrentLogin();
                break;
            case OtherAllowedWebsite:
                urlHandled = client.loadUrlInWebView(rewritenUrl, false);
                break;
            case DisallowedWebsite:
                client.onDisallowedUrl(rewritenUrl, null);
                break;
            case EpicHttp:
                client.openEpicHttpUrl(rewritenUrl);
                // The method returns true, but stopLoading is skipped for this case.
                stopWebViewLoading = false;
                break;
            case AllowedPdf:
                client.openFile(rewritenUrl, MimeType.PDF.getRawValue());
                break;
            case ExternalApp:
            case DisallowedPdf:
                client.openExternalApp(rewritenUrl, false);
                break;
            case TrustedExternalApp:
                client.openExternalApp(rewritenUrl, true);
                break;
            case LoginRedirect:
                // A logout action goes to onLogout. A tokenless default.asp is loaded in the
                // WebView. Anything else, such as bye.asp or a tokenless login page, goes to
                // onLoginFallback.
                final String pathSegment = rewritenUrl.getLastPathSegment();
                String token = rewritenUrl.getQueryParameter("token");
                String action = rewritenUrl.getQueryParameter("action");
                boolean isLogout = !StringUtils.isNullOrEmpty(action) && "logout".equalsIgnoreCase(action);
                boolean isDefaultAsp = !StringUtils.isNullOrEmpty(pathSegment) && "default.asp".equalsIgnoreCase(pathSegment);
                if (isLogout) {
                    client.onLogout();
                } else if (isDefaultAsp && StringUtils.isNullOrEmpty(token)) {
                    urlHandled = client.loadUrlInWebView(rewritenUrl, true);
                } else {
                    client.onLoginFallback();
                }
                break;
            case Error:
                client.onError();
                break;
            default:
                // This branch lets the WebView load the URL without stopping it.
                stopWebViewLoading = false;
                urlHandled = false;
                break;
        }

        // Note: When returning false, shouldOverrideUrlLoading will continue loading the URL in the webview,
        //  so we need to stop it if we are handling natively.
        if (urlHandled && stopWebViewLoading) {
            // Stops the load only when the app has taken over the URL.
            view.stopLoading();
        }

        return urlHandled;
    }

    //---------------------------------------------------------------------------------------------

    Destination classifyDestination(
            final Uri uri,
            final Context context
    ) {
        // The checks run in order and the first match wins. For example, "mailto:x" skips every
        // network check and becomes ExternalApp, and a MyChart-host ".../err.asp" becomes Error.
        final String appScheme = getAppScheme(context);

        if (uri.toString().toLowerCase().startsWith("epichttp://") || (uri.getScheme() != null
                    && uri.getScheme().equalsIgnoreCase(appScheme))) {
            return Destination.EpicHttp;
        } else if (WebUtil.isTrustedExternalUrl(uri.toString())) {
            return Destination.TrustedExternalApp;
        }

        // A blob URL is allowed when the URL it wraps is allowed.
        if (Uri_BlobSchemeKt.isBlobUri(uri)) {
            // A blob whose target isn't allowed falls through. URLUtil.isNetworkUrl rejects the
            // "blob:" scheme, so that URL ends up as ExternalApp.
            final Uri blobTargetUri = Uri_BlobSchemeKt.stripBlobScheme(uri, false);
            if (blobTargetUri != null && isAllowedWebsite(blobTargetUri, context)) {
                return Destination.OtherAllowedWebsite;
            }
        }

        if (URLUtil.isNetworkUrl(uri.toString())) {
            if (uri.toString().toLowerCase().endsWith(".txt")) {
                return Destination.DisallowedWebsite;
            } else if (isMyChartHost(uri)) {
                // MyChart pages are checked in this order: error or keepalive, skip-abandon bye,
                // post-logout redirect, login redirect, then PDF. For example,
                // "bye.asp?skipAbandonCurrent=true" gives LoginRedirectAbandonCurrent, while plain
                // "bye.asp" gives LoginRedirect.
                if (isErrorPage(uri) || isKeepAlive(uri)) {
                    return Destination.Error;
                } else if (isSkipAbandonBye(uri)) {
                    return Destination.LoginRedirectAbandonCurrent;
                } else if (isPostLogoutRedirect(uri)) {
                    return Destination.MyChartWebsite;
                } else if (isLoginRedirect(uri)) {
                    return Destination.LoginRedirect;
                } else if (isPdfUrl(uri)) {
                    return Destination.AllowedPdf;
                }

                return Destination.MyChartWebsite;
            } else if (isAllowedWebsite(uri, context)) {
                if (isPdfUrl(uri)) {
                    return Destination.AllowedPdf;
                }

                return Destination.OtherAllowedWebsite;
            } else {
                return Destination.DisallowedWebsite;
            }
        } else {
            // URLUtil.isNetworkUrl accepts only http and https, so schemes such as tel: or mailto:
            // go to an external app.
            return Destination.ExternalApp;
        }
    }

    //---------------------------------------------------------------------------------------------

    Set getAllowedUrls() {
        // Works on a copy, so callers can't change allowedUrls. The host is added when it is set.
        final Set urls = new HashSet(allowedUrls);
        if (!StringUtils.isNullOrEmpty(host)) {
            urls.add(host);
        }

        return urls;
    }

    //---------------------------------------------------------------------------------------------

    String getHost() {
        return host;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onPageCommitVisible(
            final WebView view,
            final String url)
    {
        super.onPageCommitVisible(view, url);
        client.onPageCommitVisible(url);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onPageFinished(
            final WebView view,
            final String url)
    {
        super.onPageFinished(view, url);

        // A finished load cancels the pending session timeout.
        if (timer != null) {
            timer.cancel();
        }

        final Uri uri = Uri.parse(url);
        // If the load finishes on an error page or a bare home page, onError is called instead of
        // onPageLoadFinished.
        if (isErrorPage(uri) || isInitialHomePage(uri)) {
            client.onError();
        } else {
            client.onPageLoadFinished(url);
        }
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onPageStarted(
            final WebView view,
            final String url,
            final Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);

        // If the page takes over 20 seconds to finish loading, report a session timeout.
        if (timer != null) {
            timer.cancel();
        }

        // A fresh Timer is made each time, because a cancelled java.util.Timer can't schedule new
        // tasks.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so view.post moves onSessionTimeout
                // onto the WebView's UI thread.
                view.post(client::onSessionTimeout);
            }
        }, 20000);

        client.onPageLoadStarted(url);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onReceivedError(
            final WebView view,
            final WebResourceRequest request,
            final WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        // The failing request is not checked, so an error in any request, not only the main page,
        // is reported.
        client.onLoadError();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onReceivedHttpError(
            final WebView view,
            final WebResourceRequest request,
            final WebResourceResponse errorResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse);
        // A status of 400 or more is reported only when the client asks for it. A null response is
        // ignored.
        if (client != null && client.shouldHandleHttpError() && errorResponse != null && errorResponse.getStatusCode() >= 400) {
            client.onLoadError();
        }
    }

    //---------------------------------------------------------------------------------------------

    // MyChart blob file requests are fetched directly: PDFs are handed to the client and
    // HTML is streamed back to the WebView. Other requests may be served from the deep cache.
    @Override
    public WebResourceResponse shouldInterceptRequest(
            final WebView view,
            final WebResourceRequest request
    ) {
        if (client == null) {
            return super.shouldInterceptRequest(view, request);
        }

        Uri requestUri = request.getUrl();
        // Only requests to webblobfile.asp with a query string on the MyChart host are fetched
        // here.
        if (isMyChartHost(requestUri) && requestUri.toString().toLowerCase().contains("webblobfile.asp?")) {
            // The first fetch only reads the content type, and its response is closed right away.
            Response firstResponse = fetchResponse(request);
            String contentType = getContentType(firstResponse);
            if (firstResponse != null) {
                firstResponse.close();
            }
            if (isPdfMimeType(contentType)) {
                // This runs off the UI thread, so stopLoading is posted. The file goes to the
                // client, and the WebView gets an empty body.
                view.post(view::stopLoading);

                client.openFile(request.getUrl(), contentType);
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            } else if (isHtmlMimeType(contentType)) {
                // HTML is fetched a second time. The open body stream goes back to the WebView,
                // which reads it after this returns, so that response is not closed here.
                Response httpResponse = fetchResponse(request);
                if (httpResponse != null) {
                    int responseCode = httpResponse.code();
                    ResponseBody body = httpResponse.body();
                    if (responseCode == 200 && body != null) {
                        client.setDownloadingBlob(true);
                        return new WebResourceResponse(
                                contentType,
                                null,
                                body.byteStream()
                        );
                    }
                    // A non-200 or bodiless response is closed, and the request falls through to
                    // the deep cache.
                    httpResponse.close();
                }
            }
        }

        // Other requests, and blob files that are neither PDF nor HTML, are offered to the deep
        // cache. A null result leaves them to default handling.
        WebResourceResponse blobUrl = WebViewDeepCache.shouldInterceptRequest(request, this instanceof MyChartWebViewClient);
        if (blobUrl != null) {
            return blobUrl;
        }

        return super.shouldInterceptRequest(view, request);
    }

    //---------------------------------------------------------------------------------------------

    void setAllowedUrls(final Collection allowedUrls) {
        // The old entries are cleared before the new ones are added. If allowedUrls is null,
        // addAll throws and the list is left empty.
        this.allowedUrls.clear();
        this.allowedUrls.addAll(allowedUrls);
    }

    //---------------------------------------------------------------------------------------------

    void setHost(final String host) {
        this.host = host;
    }

    //---------------------------------------------------------------------------------------------

    void cancelTimer() {
        // Clearing the field makes the null checks in onPageStarted and onPageFinished skip the
        // cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //---------------------------------------------------------------------------------------------
}

//-------------------------------------------------------------------------------------------------
