// The JavaScript bridge of MyChart web pages (window.Android): page events go to the Listener; the page's navigation functions are asked and run.
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One instance serves one WebView. Page-to-app calls are forwarded through post, and the
 * app-to-page methods run scripts with WebView.evaluateJavascript, which the platform requires on
 * the main thread.
 */
public class MyChartJavascriptInterface {

    /** Page events; a host overrides the ones it handles. */
    public interface Listener {
        default void onMessageReceived(String message) {}

        default void onMessagesReceived(String messages) {}

        default void onNavigationRequest(String url) {}

        default void onOpenUrl(String url) {}

        default void onUrlChanged(String url) {}

        default void onUriHandled(Uri uri) {}

        default void onTitleReceived(String title) {}

        default void refreshManager() {}

        default void onPopupHidden() {}

        default void onPopupClosed() {}

        default void onPageReady() {}

        default void onLoadingComplete() {}

        default void onContentChanged() {}

        default void onCloseRequested() {}

        default void onWorkflowComplete() {}

        default void onClearSessionData() {}
    }

    @Nullable
    private final Activity m_activity;
    @NonNull
    private final WebView m_webView;
    @NonNull
    private final Listener m_listener;

    public MyChartJavascriptInterface(@Nullable Activity activity, @NonNull WebView webView, @NonNull Listener listener) {
        m_activity = activity;
        m_webView = webView;
        m_listener = listener;
    }

    // Page calls arrive on the bridge thread; the listener hears them on the main thread.
    private void post(Runnable runnable) {
        // Without an activity the runnable joins the WebView's message queue, which also runs it
        // on the main thread.
        if (m_activity != null) {
            m_activity.runOnUiThread(runnable);
        } else {
            m_webView.post(runnable);
        }
    }

    //region page -> app

    @JavascriptInterface
    public void messageReceived(String message) {
        // Each message goes to both onMessageReceived and onMessagesReceived with the same string,
        // so a listener overriding both handles it twice.
        post(() -> {
            m_listener.onMessageReceived(message);
            m_listener.onMessagesReceived(message);
        });
    }

    @JavascriptInterface
    public void navigationRequest(String url) {
        // Likewise, a navigation request reaches both onNavigationRequest and onOpenUrl.
        post(() -> {
            m_listener.onNavigationRequest(url);
            m_listener.onOpenUrl(url);
        });
    }

    @JavascriptInterface
    public void urlChanged(String url) {
        post(() -> m_listener.onUrlChanged(url));
    }

    @JavascriptInterface
    public void uriHandled(String uri) {
        // A null string from the page reaches the listener as a null Uri, not as a parsed empty
        // one.
        post(() -> m_listener.onUriHandled(uri == null ? null : Uri.parse(uri)));
    }

    @JavascriptInterface
    public void setTitle(String title) {
        post(() -> m_listener.onTitleReceived(title));
    }

    @JavascriptInterface
    public void refresh() {
        post(m_listener::refreshManager);
    }

    @JavascriptInterface
    public void popupHidden() {
        post(m_listener::onPopupHidden);
    }

    @JavascriptInterface
    public void popupClosed() {
        post(m_listener::onPopupClosed);
    }

    @JavascriptInterface
    public void pageReady() {
        post(m_listener::onPageReady);
    }

    @JavascriptInterface
    public void loadingComplete() {
        post(m_listener::onLoadingComplete);
    }

    @JavascriptInterface
    public void contentChanged() {
        post(m_listener::onContentChanged);
    }

    @JavascriptInterface
    public void closeRequested() {
        post(m_listener::onCloseRequested);
    }

    @JavascriptInterface
    public void workflowComplete() {
        post(m_listener::onWorkflowComplete);
    }

    @JavascriptInterface
    public void clearSessionData() {
        post(m_listener::onClearSessionData);
    }

    //endregion

    //region app -> page (main thread)

    private static String functionExists(String name) {
        // The name is spliced into the script as written, so it must be a plain JavaScript
        // identifier on window.
        return "(function(){return typeof window." + name + " === 'function';})()";
    }

    private static String callFunction(String name) {
        // Runs the page function only if it exists, else yields null. evaluateJavascript hands
        // back the JSON form of the result, such as "true", "null" or a quoted string.
        return "(function(){if (typeof window." + name + " === 'function') { return window." + name + "(); } return null;})()";
    }

    private void evaluate(String script, @Nullable ValueCallback<String> callback) {
        m_webView.evaluateJavascript(script, callback);
    }

    private void queryFunction(String name, ValueCallback<Boolean> callback) {
        // The callback gets true only for the exact result string "true"; an error or a missing
        // function gives false.
        evaluate(functionExists(name), result -> callback.onReceiveValue("true".equals(result)));
    }

    private void ask(String name, ValueCallback<Object> callback) {
        // The page function is actually called here. The callback receives a Boolean, true only
        // when the function exists and returns exactly true; false, null or any other value gives
        // false.
        evaluate(callFunction(name), result -> callback.onReceiveValue("true".equals(result)));
    }

    /**
     * Only tests that mobileClose exists; runCloseHandler is what calls it.
     */
    public void hasCloseHandler(ValueCallback<Boolean> callback) {
        queryFunction("mobileClose", callback);
    }

    public void runCloseHandler() {
        evaluate(callFunction("mobileClose"), null);
    }

    public void canFinishLater(ValueCallback<Boolean> callback) {
        queryFunction("mobileFinishLater", callback);
    }

    public void finishLater() {
        evaluate(callFunction("mobileFinishLater"), null);
    }

    /** The page's exit path, or null when it gives none (the result comes JSON-quoted). */
    public void getExitPath(ValueCallback<String> callback) {
        // A quoted result such as "\"/Home\"" loses its outer quotes to give /Home. The result
        // "null", or anything not wrapped in quotes, gives a null path.
        evaluate(callFunction("mobileExitPath"), result -> {
            String path = null;
            if (result != null && result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
                path = result.substring(1, result.length() - 1);
            }
            callback.onReceiveValue(path);
        });
    }

    public void checkIfPopupExists(ValueCallback<Object> callback) {
        ask("popupExists", callback);
    }

    public void closePopup() {
        evaluate(callFunction("closePopup"), null);
    }

    public void checkIfMobileBackImplemented(ValueCallback<Object> callback) {
        ask("mobileBackImplemented", callback);
    }

    public void mobileBack() {
        evaluate(callFunction("mobileBack"), null);
    }

    public void checkIfLegacyMobileBackImplemented(ValueCallback<Object> callback) {
        // The older page function is spelled MobileBack. Unlike the other checks, which call their
        // page function, this one only tests that it exists.
        queryFunction("MobileBack", callback::onReceiveValue);
    }

    public void legacyMobileBack() {
        evaluate(callFunction("MobileBack"), null);
    }

    public void checkIfPreviousStepExists(ValueCallback<Object> callback) {
        ask("previousStepExists", callback);
    }

    public void goToPreviousStep() {
        evaluate(callFunction("goToPreviousStep"), null);
    }

    public void checkIfCancelExists(ValueCallback<Object> callback) {
        ask("cancelExists", callback);
    }

    public void clickCancel() {
        evaluate(callFunction("clickCancel"), null);
    }

    //endregion
}
