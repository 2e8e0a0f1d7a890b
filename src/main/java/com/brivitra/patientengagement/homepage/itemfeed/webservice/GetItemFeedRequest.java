// Parameters of the home page feed request: the device's sign-in options, MyChart Now activities and health data settings.
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * The constructor captures every value once; then FeedWebServiceFactory.createItemFeedWebService
 * calls the package-private addParameters to copy them onto the feed service as named parameters.
 */
public class GetItemFeedRequest {

    private final boolean notificationsEnabled;
    private final boolean passcodeEnabled;
    private final boolean biometricEnabled;
    private final String enabledActivities;
    private final String websiteName;
    private final String passcodeHint;
    private final boolean healthConnectEnabled;
    private final boolean messagingTestResultsInaccessible;
    private final String deviceLabel;
    private final IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus healthConnectStatus;

    public GetItemFeedRequest(Context context, boolean passcodeEnabled, boolean biometricEnabled, String enabledActivities,
                              String websiteName, String passcodeHint, boolean healthConnectEnabled,
                              boolean messagingTestResultsInaccessible, String deviceLabel,
                              IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus healthConnectStatus) {
        // Whether notifications are on is read from the system when the request is constructed,
        // not when it is sent, and a null context counts as disabled.
        this.notificationsEnabled = context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
        this.passcodeEnabled = passcodeEnabled;
        this.biometricEnabled = biometricEnabled;
        this.enabledActivities = enabledActivities;
        this.websiteName = websiteName;
        this.passcodeHint = passcodeHint;
        this.healthConnectEnabled = healthConnectEnabled;
        this.messagingTestResultsInaccessible = messagingTestResultsInaccessible;
        this.deviceLabel = deviceLabel;
        this.healthConnectStatus = healthConnectStatus;
    }

    /**
     * Each field becomes exactly one named parameter, and the strings are passed on as they are,
     * null included.
     */
    void addParameters(IWebService webService) {
        webService.addParameter("AreNotificationsEnabled", notificationsEnabled);
        webService.addParameter("IsPasscodeEnabled", passcodeEnabled);
        webService.addParameter("IsBiometricEnabled", biometricEnabled);
        webService.addParameter("EnabledActivities", enabledActivities);
        webService.addParameter("WebsiteName", websiteName);
        webService.addParameter("PasscodeHint", passcodeHint);
        webService.addParameter("IsHealthConnectEnabled", healthConnectEnabled);
        webService.addParameter("IsMessagingTestResultsInaccessible", messagingTestResultsInaccessible);
        webService.addParameter("DeviceLabel", deviceLabel);
        // The status enum is sent by its constant name, and a null status is sent as null.
        webService.addParameter("HealthConnectBackgroundAccessStatus", healthConnectStatus != null ? healthConnectStatus.name() : null);
    }
}
