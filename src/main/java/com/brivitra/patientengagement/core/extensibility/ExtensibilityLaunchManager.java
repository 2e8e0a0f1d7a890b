/*
 * Turns the result of an extensible-link web service call into navigation. Internal web links go
 * to the action listener together with their allowed hosts, external web links open through a view
 * Intent, and external apps launch through a package Intent. Every completion or error first
 * reports that the web service finished, then reports a launch failure when the response is null,
 * has an unrecognized type or cannot be launched. When touch exploration is on, external URLs
 * first pass through a confirmation dialog, which calls back into onExternalJumpConfirmed. With
 * activity null, launches are skipped or reported as failures.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

public class ExtensibilityLaunchManager implements IExtensibilityWebServiceListener, ExternalJumpDialogFragment.Listener {
    private Context context;
    private FragmentActivity activity;
    private IOnExtensibilityActionListener actionListener;

    /**
     * Returns silently without an activity, unlike launchIntent, which reports a failure in that
     * case.
     */
    private void launchExternalUrl(String url) {
        if (activity == null) {
            return;
        }
        //If TalkBack is enabled, display a popup dialog.
        if (AccessibilityUtil.isTouchExplorationEnabled(activity)) {
            // The dialog receives this object as its listener, so confirming it reaches
            // onExternalJumpConfirmed, which starts the same view Intent.
            final ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, Uri.parse(url), null);
            dialog.setListener(this);
            dialog.show(this.activity.getSupportFragmentManager(), null);
        } else {
            Intent launchIntent = IntentUtil.createViewIntent(Uri.parse(url));
            activity.startActivity(launchIntent);
        }
    }

    /**
     * Does nothing when no listener is set, so internal links are dropped in that case.
     */
    private void notifyInternalLink(String url, ArrayList<String> allowedHosts) {
        if (actionListener != null) {
            actionListener.onInternalLink(url, allowedHosts);
        }
    }

    @SuppressWarnings("unused")
    private enum ExtensibilityAction {
        WEB_SERVICE_STARTED,
        WEB_SERVICE_COMPLETE,
        LAUNCH_FAILURE
    }

    /**
     * Maps each action to one listener callback and does nothing without a listener.
     */
    private void dispatchAction(@NonNull ExtensibilityAction action) {
        if (actionListener != null) {
            switch (action) {
                case WEB_SERVICE_STARTED:
                    actionListener.onWebServiceStarted();
                    break;
                case WEB_SERVICE_COMPLETE:
                    actionListener.onWebServiceFinished();
                    break;
                case LAUNCH_FAILURE:
                    actionListener.onLaunchFailure();
                    break;
            }
        }
    }

    /**
     * A null Intent, a missing activity and ActivityNotFoundException all end in the same
     * LAUNCH_FAILURE callback.
     */
    private void launchIntent(Intent launchIntent) {
        if (launchIntent == null || activity == null) {
            dispatchAction(ExtensibilityAction.LAUNCH_FAILURE);
        } else {
            try {
                // activity is null-checked above, as in launchExternalUrl.
                activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                dispatchAction(ExtensibilityAction.LAUNCH_FAILURE);
            }

        }
    }

    @Override
    public void onExternalJumpCancelled(Uri uri) {
        // no-op
    }

    @Override
    public void onWebServiceComplete(GetExtensibleLinkResponse response) {
        // Finished is reported before any null check, so the listener always sees it before a
        // possible failure.
        dispatchAction(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        if (response == null) {
            dispatchAction(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }
        switch (response.getLaunchType()) {
            case WEB_INTERNAL:
                notifyInternalLink(response.getUrl(), response.getAllowedHosts());
                break;
            case WEB_EXTERNAL:
                launchExternalUrl(response.getUrl());
                break;
            case APP_EXTERNAL:
                // An app launch prefers the response URL; a blank URL falls back to the app store
                // URL.
                String packageUri = response.getUrl();
                if (StringUtils.isBlank(packageUri)) {
                    packageUri = response.getAppStoreUrl();
                }
                Intent launchIntent = IntentUtil.createPackageIntent(context, packageUri);
                launchIntent(launchIntent);
                break;
            // Any launch type without a case here is treated as a failure.
            default:
                dispatchAction(ExtensibilityAction.LAUNCH_FAILURE);
                break;
        }
    }

    @Override
    public void onExternalJumpConfirmed(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        Intent intent = IntentUtil.createViewIntent(uri);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onWebServiceError(WebServiceFailedException ex) {
        // Errors send the same finished-then-failure pair as a null response.
        dispatchAction(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        dispatchAction(ExtensibilityAction.LAUNCH_FAILURE);
    }
}
