/*
 * Customizes a MyChart web view for To Do pages. The constructors store the patient context, and
 * optionally a task position, in the argument bundle, and onFragmentCreated copies the position
 * into a field. URL loads go to the parent handler first. After that, medical-advice links become
 * a deep link, and links not opened in place go to the component host as a new workflow. In-place
 * links with a result parameter broadcast that the task was completed or skipped, tagged with the
 * stored position. Opening an FDI deep link sets a flag that makes the next page load reload the
 * page once.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.todo.models.EscalationProvider;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Custom WebView Fragment Manager for the To Do component.
 */
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {

    private static final String ARGS_KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT"; //$NON-NLS-$
    private static final String KEY_TASK_POSITION = "ToDoWebViewFragmentManager.KEY_TASK_POSITION"; //$NON-NLS-$
    /**
     * Stays 0 when no position was supplied, so the result broadcasts then report position 0.
     */
    private int taskPosition;

    /** Set when an FDI deep link is opened, so that the page is reloaded once after it has loaded. */
    private boolean pendingDeepLinkRefresh = false;


    /**
     * Create a WebView Component where we are given a Patient Context.
     *
     * @param patientContext patient context.
     */
    public ToDoWebViewFragmentManager(@NonNull PatientContext patientContext) {
        super();
        // Both patient constructors store the context under the same key.
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
    }

    /**
     * Create a WebView Component where we are given a Patient Context.
     *
     * @param patientContext patient context.
     * @param taskPosition position of the task the page belongs to.
     */
    public ToDoWebViewFragmentManager(@NonNull PatientContext patientContext, int taskPosition) {
        super();
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
        getArgs().putInt(KEY_TASK_POSITION, taskPosition);
    }

    /**
     * Create a WebView Component without a Patient Context.
     */
    public ToDoWebViewFragmentManager() {
    }

    /**
     * Prefers the parent fragment over the activity. Returns null when neither is a component
     * host.
     */
    private IComponentHost findComponentHost(MyChartWebViewFragment fragment) {
        if (fragment.getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) fragment.getParentFragment();
        } else if (fragment.getActivity() instanceof IComponentHost) {
            return (IComponentHost) fragment.getActivity();
        }

        return null;
    }

    @Override
    public void onFragmentCreated(@NonNull MyChartWebViewFragment myChartWebViewFragment) {
        super.onFragmentCreated(myChartWebViewFragment);
        // The field changes only when the key is present; otherwise it keeps its current value.
        if (getArgs().containsKey(KEY_TASK_POSITION)) {
            taskPosition = getArgs().getInt(KEY_TASK_POSITION);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull MyChartWebViewFragment myChartWebViewFragment,
                               @NonNull Uri url,
                               boolean openInPlace) {
        // If the parent handler consumes the URL, none of the To Do handling below runs.
        if (super.shouldOverrideUrlLoading(myChartWebViewFragment, url, openInPlace)) {
            return true;
        }

        // A substring match on the whole URL string, so the text can appear anywhere in it.
        // provRecip is null when the parameter is absent.
        if (url.toString().contains("communication-center/medical-advice")) {
            String provRecip = url.getQueryParameter("provRecip");
            // The return value comes from openMedicalAdvice, which is false when no deep-link API
            // is registered.
            return openMedicalAdvice(myChartWebViewFragment.getContext(), provRecip, myChartWebViewFragment.getOrganizationInfo());
        }

        if (!openInPlace) {
            // Open the link in a new workflow
            DirectUrlArgs args = null;
            // With no allowed cookies, args stays null and the new fragment is created with null
            // arguments.
            if (myChartWebViewFragment.getAllowedCookies() != null) {
                ArrayList<String> cookies = new ArrayList<>(myChartWebViewFragment.getAllowedCookies());
                UserContext userContext;
                if (myChartWebViewFragment.getWebArgs() == null) {
                    userContext = null;
                } else {
                    userContext = myChartWebViewFragment.getWebArgs().getUser();
                }
                args = new DirectUrlArgs(url.toString(), cookies, null /* allowedURLSegments */, userContext);
            }
            String title = null;
            if (myChartWebViewFragment.getArguments() != null) {
                title = myChartWebViewFragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");
            }

            // With no component host, nothing opens, but the method still returns true, so the
            // link is consumed.
            IComponentHost componentHost = findComponentHost(myChartWebViewFragment);
            if (componentHost != null) {
                componentHost.navigateTo(MyChartWebViewFragment.newDirectUrlInstance(args, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE),
                        NavigationType.NEW_WORKFLOW);
            }
            return true;
        }

        // Handle "Done" or "Skip" link
        String result = url.getQueryParameter("result");
        if (!StringUtils.isBlank(result)) {
            // If the fragment has no context, for instance after it has been detached, no
            // broadcast is sent.
            Optional.ofNullable(myChartWebViewFragment.getContext()).ifPresent(context -> handleLinkResult(result, context));
        }
        return false;
    }

    private boolean openMedicalAdvice(@NonNull Context context, @Nullable String provRecip, @NonNull PEOrganizationInfo provRecipOrganization) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<>();

        // The provider parameter is added only for a non-blank provRecip, as the escalation
        // provider serialized to JSON and then URL-encoded. If encoding fails, the map is cleared,
        // and the deep link is created without the provider.
        if (!StringUtils.isBlank(provRecip)) {
            EscalationProvider escalationProvider = new EscalationProvider(provRecip, provRecipOrganization, true);
            String escalationProviderString = new Gson().toJson(escalationProvider);
            try {
                params.put("provider", URLEncoder.encode(escalationProviderString, "UTF-8"));
            } catch (Exception e) {
                params.clear();
            }
        }

        Map<DeepLinkParam, String> deepLinkParamStringMap = new HashMap<>();
        // The remote organization ID is passed only when the organization is external.
        if (provRecipOrganization.isExternal()) {
            deepLinkParamStringMap.put(DeepLinkParam.RemoteOrgId, provRecipOrganization.getOrganizationID());
        }
        IDeepLink deepLink = deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, params);
        deepLinkComponentAPI.handleUrlWithParams(context, deepLink.getUrl(), deepLinkParamStringMap);
        return true;
    }

    private void handleLinkResult(String result, Context context) {
        // Both branches send the stored task position as an extra under the same key; only the
        // action differs.
        if (result.equalsIgnoreCase("done")) {
            Intent intent = new Intent("com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED");
            intent.putExtra("ToDoWebViewFragmentManager#EXTRA_LINK_TASK_POSITION", taskPosition);
            BroadcastManager.sendBroadcast(context, intent);
        } else if (result.equalsIgnoreCase("skip")) {
            Intent intent = new Intent("com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED");
            intent.putExtra("ToDoWebViewFragmentManager#EXTRA_LINK_TASK_POSITION", taskPosition);
            BroadcastManager.sendBroadcast(context, intent);
        }

        // Runs for every non-blank result, including values such as "later" that send no
        // broadcast.
        WebViewUtil.clearWebViewState(context);
    }

    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    @Override
    public void handleDeepLink(@NonNull MyChartWebViewFragment myChartWebViewFragment, @NonNull IDeepLink iDeepLink, @Nullable PEOrganizationInfo peOrganizationInfo) {
        // The URL is lowercased before the check, so the feature string is matched without regard
        // to the URL's case.
        if(iDeepLink.getUrl().toLowerCase().contains(DeepLinkFeatureIdentifier.FDI.getFeatureString())) {
            pendingDeepLinkRefresh = true; //So that the page is reloaded once in onPageLoaded.
        }
        // The flag is set before delegating, so it is already in place when onPageLoaded runs.
        super.handleDeepLink(myChartWebViewFragment, iDeepLink, peOrganizationInfo);
    }

    @Override
    public void onPageLoaded(@NonNull MyChartWebViewFragment myChartWebViewFragment) {
        super.onPageLoaded(myChartWebViewFragment);

        // The flag is cleared right after the reload request, so each FDI deep link leads to only
        // one extra reload.
        if (pendingDeepLinkRefresh) {
            myChartWebViewFragment.reloadPage();
            pendingDeepLinkRefresh = false;
        }
    }
}
