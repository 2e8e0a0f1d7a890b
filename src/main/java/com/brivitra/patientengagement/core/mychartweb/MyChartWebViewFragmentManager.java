package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;
import java.util.Locale;

/**
 * Customizes one MyChartWebViewFragment: the fragment calls these hooks through its life and page
 * loads, and each web feature subclasses this to react to its own pages, links and broadcasts. The
 * defaults show and hide the fragment's loading view, hand epichttp deep links to the deep-link
 * component, and let every other link load in the page. The manager's own state travels with the
 * fragment's arguments through toBundle and restoreArguments.
 */
public class MyChartWebViewFragmentManager {

    /**
     * The step of a MyChart web workflow, read from a page URL's "moworkflow" parameter.
     */
    public enum MyChartWebWorkflowStep {
        NONE,
        COMPLETE,
        COMPLETE_AND_CLOSE;

        @NonNull
        public static MyChartWebWorkflowStep fromUrl(@Nullable Uri url) {
            if (url == null || !url.isHierarchical()) {
                return NONE;
            }
            String value = url.getQueryParameter("moworkflow");
            if (value == null) {
                return NONE;
            }
            switch (value.toLowerCase(Locale.ROOT)) {
                case "complete":
                    return COMPLETE;
                case "completeandclose":
                    return COMPLETE_AND_CLOSE;
                default:
                    return NONE;
            }
        }
    }

    /**
     * The state subclasses put here to be rebuilt after the fragment is recreated.
     */
    protected final Bundle bundle = new Bundle();

    public MyChartWebViewFragmentManager() {
    }

    //region state

    /**
     * @return The state a subclass needs to be rebuilt after the fragment is recreated.
     */
    @NonNull
    public Bundle toBundle() {
        return bundle;
    }

    public void restoreArguments(@Nullable Bundle args) {
        setArgs(args);
    }

    /** The manager's state (the same bundle as toBundle). */
    @NonNull
    public Bundle getArgs() {
        return bundle;
    }

    /** Replaces the manager's state with the given one. */
    public void setArgs(Bundle args) {
        bundle.clear();
        if (args != null) {
            bundle.putAll(args);
        }
    }

    @NonNull
    public Bundle getArguments() {
        return getArgs();
    }

    public void setArguments(Bundle args) {
        setArgs(args);
    }

    //endregion

    //region options

    /**
     * @return True to drop the "h2g_org_id" query parameter instead of switching organization.
     */
    /**
     * How the host shows the web page: with its toolbar, and without pull-to-refresh, which would
     * take the page's own scrolling.
     */
    @Nullable
    public com.brivitra.patientengagement.core.component.IComponentHost.HostConfiguration getHostConfiguration() {
        return new com.brivitra.patientengagement.core.component.IComponentHost.HostConfiguration(true, false);
    }

    public boolean isTutorialSuppressed() {
        return false;
    }

    public boolean ignoresH2GOrgId() {
        return false;
    }

    /**
     * @return True to reload the page when WebViewUtil.reloadWebViews is broadcast.
     */
    public boolean supportsReloadBroadcast() {
        return true;
    }

    public boolean disablesLayoutTransition() {
        return false;
    }

    public boolean isPrintIntroDisabled() {
        return false;
    }

    /**
     * @return True to offer a jump to another organization when the login token asks for it.
     */
    public boolean allowsOrgJump() {
        return true;
    }

    public boolean isRemoteSessionSupported() {
        return false;
    }

    public boolean isRemoteOrganizationSupported() {
        return false;
    }

    public boolean supportsBackNavigation() {
        return true;
    }

    public boolean handlesSessionTimeout() {
        return false;
    }

    public boolean handlesLoadFailure() {
        return false;
    }

    public boolean showsLoadingIndicator() {
        return true;
    }

    public boolean allowsExternalNavigation() {
        return true;
    }

    /**
     * @return True to let the page go to a URL outside its allowed list.
     */
    public boolean shouldAllowUrl(@Nullable Uri url) {
        return false;
    }

    public boolean shouldHandleHttpError() {
        return true;
    }

    /**
     * @return The broadcast actions the fragment listens for while it is shown, or null for none.
     */
    @Nullable
    public List<String> getBroadcastActions() {
        return null;
    }

    //endregion

    //region fragment life

    public void onFragmentCreated(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onFragmentStarted(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onFragmentResumed(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onFragmentStopped(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onPopupHidden(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onFragmentPaused(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onDetach(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onUnload(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onHostClosing() {
    }

    /**
     * Runs before the web session is left; the listener must be told when it may go on.
     */
    public void handleAsyncAction(@NonNull MyChartWebViewFragment fragment,
                                  @Nullable MyChartWebViewFragment.OnAsyncActionCompleteListener<Void> listener) {
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    /**
     * Runs before the page is left, ahead of handleAsyncAction; the listener must be told when it may go on.
     */
    public void onBeforeUnload(@NonNull MyChartWebViewFragment fragment,
                               @Nullable MyChartWebViewFragment.OnAsyncActionCompleteListener<Void> listener) {
        handleAsyncAction(fragment, listener);
    }

    /**
     * Runs before the fragment starts its web session; the listener must be told when it may go on.
     */
    public void prepareFragment(@NonNull MyChartWebViewFragment fragment,
                                @Nullable MyChartWebViewFragment.OnAsyncActionCompleteListener<Void> listener) {
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    public void onBroadcastReceived(@NonNull MyChartWebViewFragment fragment, @Nullable String action) {
    }

    public void refresh() {
    }

    //endregion

    //region page loading

    public void showLoading(@NonNull MyChartWebViewFragment fragment) {
        if (showsLoadingIndicator()) {
            fragment.showLoadingView();
        }
    }

    public void hideLoading(@NonNull MyChartWebViewFragment fragment) {
        fragment.hideLoadingView();
    }

    public void onLoginTokenRequested(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onPageStarted(@NonNull MyChartWebViewFragment fragment, @Nullable String url) {
    }

    public void onPageLoaded(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onPageRefreshed(@NonNull MyChartWebViewFragment fragment) {
    }

    public void reloadPage(@NonNull MyChartWebViewFragment fragment) {
        fragment.reloadPage();
    }

    public void onNavigationRequest(@NonNull MyChartWebViewFragment fragment, @Nullable String url) {
    }

    /**
     * @return True when the manager handled the link itself and the page must not load it.
     */
    public boolean shouldOverrideUrlLoading(@NonNull MyChartWebViewFragment fragment, @NonNull Uri uri, boolean isRedirect) {
        return onNewPathThisPage(fragment, uri, false);
    }

    /**
     * The page goes to a new path; isClientSideRequest is true when the page's own script asked.
     *
     * @return True when the manager handled the path itself and the page must not load it.
     */
    public boolean onNewPathThisPage(@NonNull MyChartWebViewFragment fragment, @Nullable Uri newPath, boolean isClientSideRequest) {
        return false;
    }

    /**
     * The session could not be signed in or the page could not be loaded.
     */
    public void onLoadFailure(@NonNull MyChartWebViewFragment fragment) {
        hideLoading(fragment);
    }

    /**
     * The loaded page reported an error (an error page, a timeout or a lost session).
     */
    public void onPageError(@NonNull MyChartWebViewFragment fragment) {
        hideLoading(fragment);
    }

    public void onErrorTitleReceived(@NonNull MyChartWebViewFragment fragment) {
        onPageError(fragment);
    }

    /**
     * The page closed its window (window.close()).
     */
    public void onWindowClosed(@NonNull MyChartWebViewFragment fragment) {
    }

    /**
     * Ends the web workflow: closes the fragment's component in its host.
     */
    public void closeWorkflow(@NonNull MyChartWebViewFragment fragment) {
        if (fragment.getComponentHost() != null) {
            fragment.getComponentHost().closeComponent(fragment.getId());
        }
    }

    /**
     * The fragment's workflow starts over.
     */
    public void onFragmentReset(@NonNull MyChartWebViewFragment fragment) {
    }

    public void onMessageReceived(@Nullable String message) {
    }

    /**
     * An epichttp link in the page: the deep-link component opens the feature it names.
     */
    public void handleDeepLink(@NonNull MyChartWebViewFragment fragment, @NonNull IDeepLink deepLink,
                               @Nullable PEOrganizationInfo organizationInfo) {
        IDeepLinkComponentAPI api = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (api != null && fragment.getContext() != null) {
            api.handleDeepLink(fragment.getContext(), deepLink);
        }
    }

    /**
     * The page's epichttp link has been handed on to open its screen.
     */
    public void onDeepLinkLaunched(@NonNull MyChartWebViewFragment fragment, @NonNull IDeepLink deepLink,
                                   @Nullable PEOrganizationInfo organizationInfo) {
    }

    //endregion
}
