/*
 * Helpers for linking and refreshing external-organization data: feature checks, intent and
 * deep-link builders, local broadcasts, status enums and toasts. Refreshes in progress are tracked
 * in a SharedPreferences file named per web server and account, mapping an organization id to a
 * refresh id. setUpdatingFlag writes that file, getUpdatingKeys reads its keys, and
 * saveUpdateStatus uses that key list to decide whether to broadcast that updating is still going
 * on. Both enums turn stored integers back into constants, and an unknown integer falls back to a
 * default constant.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and nested enums, so callers use it without an instance.
 */
public final class CommunityUtil
{
    /**
     * Returns null when canManageExternalAccounts is false, so callers must handle a null intent.
     * Otherwise the H2GPPR2D2 feature chooses the update screen over the link screen.
     */
    public static Intent getCommunityUpdateIntent(Context context,
                                                  IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityUpdateContext)
    {
        if (canManageExternalAccounts())
        {
            boolean shouldShowUpdateIntent = WPUser.hasFeature(EpicServicesAvailable2019.H2GPPR2D2);

            return shouldShowUpdateIntent ?
                WebCommunityUpdateMyAccountsActivity.createUpdateIntent(context, communityUpdateContext) :
                        WebCommunityManageMyAccountsActivity.createLinkIntent(context, communityUpdateContext);
        }
        return null;
    }

    public static String buildDeepLinkUrl(DeepLinkFeatureIdentifier deepLinkFeatureIdentifier,
                                          String wpRid,
                                          String orgId)
    {
        Map<String, String> deepLinkFeatureParameters = new HashMap<>();
        deepLinkFeatureParameters.put("wprid", wpRid);
        deepLinkFeatureParameters.put("orgid", orgId);
        return DeepLinkManager.getDeepLinkUrl("epichttp://", deepLinkFeatureIdentifier, deepLinkFeatureParameters);
    }

    //region Community Status Enum
    public enum CommunityConsentStatus
    {
        /**
         * getEnum matches these integers, so changing one changes how stored values are read back.
         */
        NoStatus(0), CommunityInactive(1), Prompt(2), CommunityActive(3);

        private final int _value;

        CommunityConsentStatus(int value)
        {
            _value = value;
        }

        /** Returns the enumeration value, which is an integer */
        public int getValue()
        {
            return _value;
        }

        /** Returns the enumerated type for a value (kind of like a Parse method) */
        public static CommunityConsentStatus getEnum(int value)
        {
            // Scans the constants in order and returns the first whose value equals the input; an
            // unmatched value such as 7 falls through to NoStatus.
            for (CommunityConsentStatus status : CommunityConsentStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }
            return NoStatus;
        }
    }

    /**
     * Status codes for linking one organization; the other code in this document compares an
     * organization's link status to Success.getValue() to separate linked from unlinked
     * organizations.
     */
    public enum CommunityLinkStatus
    {
        Blank(0),               // Default value

        Success(1),

        SessionTokenRequested(2),
        SessionTokenObtained(3),
        SessionTokenFailed(4),
        TicketObtained(5),
        TicketFailed(6),
        DataRequestFailed(7),

        /**
         * Its value sits apart from the 0–7 range, so getEnum(8) still gives Blank while
         * getEnum(1000) gives this constant.
         */
        MissingDataDueToInactiveAccount(1000);

        private final int _value;

        CommunityLinkStatus(int value)
        {
            _value = value;
        }

        /** Returns the enumeration value, which is an integer */
        public int getValue()
        {
            return _value;
        }

        /**
         * Linear lookup by value; any unmatched value gives Blank.
         */
        public static CommunityLinkStatus getEnum(int value)
        {
            for (CommunityLinkStatus status : CommunityLinkStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }
            return Blank;
        }

    }
    //endregion

    //region Community Action Broadcasts
    public static void sendConnectionUpdateBroadcast(Context context)
    {
        // Sends an action-only broadcast with no extras.
        BroadcastManager.broadcastAction(context,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
    }

    /**
     * Receivers read the refresh details from the EXTRA_COMMUNITY_REFRESH_BANNER_INFO extra of
     * this intent.
     */
    public static void sendRefreshBannerBroadcast(Context context, CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo) {
        Intent bannerIntent = new Intent("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        bannerIntent.putExtra("IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", refreshInfo);
        BroadcastManager.broadcastIntent(context, bannerIntent);
    }

    /**
     * The updating flag and the optional response go inside a Bundle, and that Bundle is the
     * single extra of the intent. Receivers must therefore read the Bundle first and then its
     * keys.
     */
    public static void sendUpdatingBroadcast(final Context context, final GetCommunityUpdateStatusResponse response, boolean isUpdating)
    {
        Bundle extras = new Bundle();
        extras.putBoolean("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_STATUS", isUpdating);
        // A null response is left out, so receivers may find no response key in the Bundle.
        if (response != null)
        {
            extras.putSerializable("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_RESPONSE", response);
        }
        Intent intent = new Intent("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_DATA_UPDATING");
        intent.putExtra("CommunityUtil#EXTRA_COMMUNITY_DATA_UPDATE_RESULT", extras);
        BroadcastManager.broadcastIntent(context, intent);
    }
    //endregion

    /**
     * Ends a community update-status request: it is no longer in flight (a failed one also clears
     * the stored updating flags), and listeners hear the outcome; updating goes on while an
     * organization still has its updating flag.
     */
    public static void saveUpdateStatus(Context context, GetCommunityUpdateStatusResponse response, boolean success)
    {
        CommunityUpdateManager.getInstance().setUpdateState(context, success ? 0 : -1);
        // Reports updating only when the request succeeded and at least one organization id is
        // still stored. For example, success with one stored id sends true, success with none
        // sends false, and a failure always sends false.
        sendUpdatingBroadcast(context, response, success && !getUpdatingKeys(context).isEmpty());
    }

    //region Misc
    public static void loadOrgLogo(final Context context, OrganizationInfo org, final ImageView imageView)
    {
        // The same grey is passed as both colors of the avatar drawable.
        final int grey = ColorUtil.getContextColor(context, R.color.wp_LightGrey);
        ImageLoader.loadImage(context, org, new IImageLoaderListener()
        {
            @Override
            public void onImageLoaded(BitmapDrawable loadedDrawable, IImageDataSource loadedImageSrc)
            {
                // A new AvatarDrawable is built for each load and wraps the loaded bitmap.
                AvatarDrawable d = new AvatarDrawable(context, grey, grey);
                d.setImage(loadedDrawable.getBitmap());
                imageView.setImageDrawable(d);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource loadingImageSrc)
            {
                // On failure the view shows the default external-data logo instead of staying
                // empty.
                imageView.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }

    public static void setUpdatingFlag(Context context, Boolean isUpdating, String orgId, String reconId)
    {
        // Ties the record to the current server and account, so each user gets a separate record.
        String prefsName = getUpdatingPrefsName();

        // With no web server instance there is no preference file to write, so the flag is
        // silently not recorded.
        if (prefsName == null)
        {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A null reconId means the refresh id already stored for this org is used. If nothing is
        // stored, the call does nothing, so clearing an org that is not refreshing has no effect.
        if (reconId == null)
        {
            reconId = prefs.getString(orgId, null);

            if (reconId == null)
            {
                // There isn't a currently running refresh for this org.
                return;
            }
        }

        // True stores orgId → reconId and false removes the key; apply() writes asynchronously.
        if (isUpdating)
        {
            prefs.edit().putString(orgId, reconId).apply();
        }
        else
        {
            prefs.edit().remove(orgId).apply();
        }
    }
    //endregion

    //region Community Toasts
    public static void showUpdateCompleteNotification(Context context, String successBrandName,
                                                      String failureBrandName)
    {
        // Without a signed-in user there is no nickname to put in the text, so no toast is shown.
        if (WPUser.getCurrentUser() == null)
        {
            return;
        }

        boolean isSuccessBlank = StringUtils.isBlank(successBrandName);
        boolean isFailureBlank = StringUtils.isBlank(failureBrandName);
        // When both names are blank there is nothing to report.
        if (isSuccessBlank && isFailureBlank)
        {
            return;
        }

        int duration = Toast.LENGTH_LONG;

        String appName = WebServer.getCurrentOrNew().getMyChartBrandName();
        String patientFirstName = WPUser.getCurrentUser().getNickname();

        String toastText;

        // Only successes were given: uses the plain completion message with the success brand.
        if (!isSuccessBlank && isFailureBlank)
        {
            toastText = context.getString(R.string.wp_community_update_complete_notification_title,
                                          appName, successBrandName, patientFirstName, "");
        }
        else if (isSuccessBlank)
        {
            // Only failures were given: this branch builds and shows its toast through ToastUtil
            // and returns early. The other two branches use Toast.makeText at the end.
            toastText = context.getString(R.string.wp_community_update_complete_with_error_notification_title,
                                          appName, failureBrandName, patientFirstName, "");
            ToastUtil.createToast(context, toastText, duration).show();
            return;
        }
        else
        {
            // Both were given: the message names the success brand first, then the failure brand.
            toastText = context.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title,
                                          appName, successBrandName, failureBrandName, patientFirstName, "");
        }

        Toast.makeText(context, toastText, duration).show();
    }
    //endregion

    public static boolean isH2GAsyncLoadingAvailable()
    {

        return WPUser.hasFeature(EpicServicesAvailable2019.H2GPP_ASYN_LOADING);
    }

    public static boolean shouldUseOrgLogo(OrganizationContext organizationContext)
    {
        // Returns false when the context or its organization is null, so callers need no null
        // checks.
        if (organizationContext != null)
        {
            IPEOrganization currentOrg = organizationContext.getOrganization();
            if (currentOrg != null)
            {
                return currentOrg.isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
            }
        }
        return false;
    }

    public static boolean isNotErrorUrl(String urlString)
    {
        // Example: ".../err.asp" gives false; ".../inside.asp?mode=error,x" gives false;
        // ".../inside.asp?mode=view" or an inside.asp URL without a mode parameter gives true.
        Uri uri = Uri.parse(urlString);
        String lastPathSegment = uri.getLastPathSegment();

        // If the URL is empty, it cannot be an error URL.
        if (!TextHelper.isEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase("err.asp"))
        {
            return false;
        }

        // Check for a "mode=error" query parameter.
        if (!TextHelper.isEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase("inside.asp"))
        {
            String parameter = uri.getQueryParameter("mode");

            if (parameter != null)
            {
                // Only the first comma-separated mode value is checked, so "mode=view,error"
                // counts as not an error. A value of "," splits to zero elements and also gives
                // true.
                String[] modeValues = parameter.split(",");
                return !(modeValues.length > 0 && modeValues[0].equalsIgnoreCase("error"));
            }
        }

        return true;
    }

    public static void showCommunityAlert(Context context)
    {
        // Refreshes alerts for only the patient at index 0 of the current user.
        AlertManager.getInstance().refreshPatient(context, WPUser.getCurrentUserOrNew().getPatientAt(0));
    }

    public static boolean isWorkflowUpdateAvailable()
    {
        return WPUser.hasFeature(EpicServicesAvailable2022.H2GPP_WORKFLOW_UPDATE);
    }

    public static void broadcastRefreshH2GData(Context context)
    {
        BroadcastManager.broadcastAction(context,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
    }

    public static void broadcastRefreshR2D2Page(Context context)
    {
        BroadcastManager.broadcastAction(context, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE");
    }

    public static String getUpdatingPrefsName()
    {
        // Callers such as setUpdatingFlag and getUpdatingKeys treat a null result as "no tracking
        // available".
        WebServer webServer = WebServer.instance;
        if (webServer == null)
        {
            return null;
        }

        // The name is the prefix, then the server's org id, then the account id, so different
        // servers or accounts never share the record.
        return "epic.mychart.android.library.utilities.COMMUNITY_DATA_ISUPDATING_PREFS_PREFIX" + webServer.getOrgId() +
                WPUser.getCurrentUserOrNew().accountId;
    }

    public static List getUpdatingKeys(Context context)
    {
        // Always returns a new list. When no web server exists it is empty, which reads as
        // "nothing updating".
        List listCount = new ArrayList();
        String prefsName = getUpdatingPrefsName();

        if (prefsName == null)
        {
            return listCount;
        }

        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Every key in the file is counted; the keys are the organization ids that setUpdatingFlag
        // stored while refreshing.
        listCount.addAll(pref.getAll().keySet());
        return listCount;
    }

    public static boolean canManageExternalAccounts()
    {
        // All three conditions must hold, and they are checked left to right with short-circuit
        // evaluation. The last one passes true when the current user is not a patient.
        return WPUser.hasFeature(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS) &&
                   WPUser.hasSecurityPointForUser("MANAGEEXTERNALACCOUNTS", WPUser.getCurrentUser()) &&
                   LoginTokenManager.isMobileOptimizedWebEnabled(!WPUser.getCurrentUserOrNew().isPatient());
    }
}
