/*
 * Short-lived activity opened by a notification tap. onCreate reads the launching intent's extras
 * and dispatches to exactly one handler. onResume then finishes the activity, unless a handler
 * cleared shouldFinishOnResume to keep it alive for a dialog. Dispatch order: a wrapped launch
 * intent is started directly; a group summary is routed by org and login state; an arrival extra
 * marks an appointment arrived; an async flag runs a web deep link; otherwise a Firebase remote
 * message is executed, with a parameterized deep link as the fallback. resolveOrgId maps incoming
 * org ids onto saved ones, and chosen orgs are handed to login through PushNotificationOrgHolder.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.deeplink.WrongOrgAlertProvider;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.FragmentHost;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ArrivalNotificationFactory;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Activity that handles push notifications and other intents.
 *  */
public class NotificationActivity extends MyChartActivity implements FragmentHost.DialogDismissListener {

    //Tracks whether or not onResume should call finish()
    private boolean shouldFinishOnResume;

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    protected void onSaveState(Bundle savedState) {

    }

    @Override
    protected boolean restoreCustomInstance(Object customObject) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedState) {
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    private boolean isAsyncNotification(Intent intent) {
        // Async notifications carry their deep link URL, WPR id and org id as separate extras,
        // which onCreate passes to handleWebDeepLink.
        return intent.getBooleanExtra("H2GPPAsynNotifications", false);
    }

    private void launchMainIfTaskRoot() {
        //We bring up the MainActivity in addition to the NotificationActivity so there is always something to back into after the user views the notification.
        if (isTaskRoot()) {
            Intent mainIntent = MyChartManager.getLaunchIntent(NotificationActivity.this);
            startActivity(mainIntent);
        }
    }

    /**
     * Executes a deep link URL for the given WPR and org.
     */
    public void handleWebDeepLink(String wprId, String deepLinkURL, String orgId) {
        // Unlike handleDeepLinkNotification, no options, alert provider or data loader are
        // attached; only the two ids go with the URL.
        Map<DeepLinkParam, Object> deepLinkDataMap = new HashMap<>();
        deepLinkDataMap.put(DeepLinkParam.WprId, wprId);
        deepLinkDataMap.put(DeepLinkParam.OrgId, orgId);
        DeepLinkManager.executeUrlWithParams(this, deepLinkURL, deepLinkDataMap);
    }

    private void handleDeepLinkNotification(Intent intent) {
        // deeplinkFallbackURL comes from the server push id extra. When present it becomes the
        // deep link context id and feeds a PushNotificationDeepLinkLoader; when absent, only the
        // alert provider and org id are sent.
        String deeplinkFallbackURL = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver");
        String incomingOrgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
        String orgIdToUse = resolveOrgId(incomingOrgId);

        Map<DeepLinkParam, Object> paramsDictionary = new HashMap<>();

        if (!TextHelper.isEmpty(deeplinkFallbackURL)) {
            DeepLinkContext context = DeepLinkContext.PushNotification;
            context.setId(deeplinkFallbackURL);
            paramsDictionary.put(DeepLinkParam.Context, context);

            PushNotificationDeepLinkLoader dataLoaderCustomizer = new PushNotificationDeepLinkLoader(deeplinkFallbackURL, null, null);
            paramsDictionary.put(DeepLinkParam.DataLoader, dataLoaderCustomizer);
        }

        // The alert provider and the OrgId param both use the resolved org, so a suffixed incoming
        // id is compared against the saved org it maps to.
        WrongOrgAlertProvider alertProvider = new WrongOrgAlertProvider(orgIdToUse);
        paramsDictionary.put(DeepLinkParam.AlertProvider,alertProvider);
        paramsDictionary.put(DeepLinkParam.OrgId, orgIdToUse);

        // ShowAlertForMismatchedOrg pairs with the alert provider above, and
        // PreventSwitchOrgsOnLoginPage keeps login on that org.
        Set<DeepLinkOption> linkOptions = new HashSet<>();
        linkOptions.add(DeepLinkOption.PreventSwitchOrgsOnLoginPage);
        linkOptions.add(DeepLinkOption.RetrieveExtraDataFromServer);
        linkOptions.add(DeepLinkOption.ShowAlertForMismatchedOrg);
        linkOptions.add(DeepLinkOption.ExternalDeepLink);
        linkOptions.add(DeepLinkOption.AwaitSecurity);

        // The URL argument is null, so this execution depends on the parameters and options built
        // above.
        DeepLinkManager.executeUrlWithOptions(this,null,paramsDictionary,linkOptions);
    }

    /**
     * Marks the appointment named in the intent as arrived.
     *
     * @return true if the intent was an arrival notification.
     */
    private boolean handleArrivedAppointment(Intent intent) {
        String appointmentId = intent.getStringExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt");
        // Returning true makes onCreate skip the async, remote message and deep link handlers.
        if (!TextHelper.isEmpty(appointmentId)) {
            AppointmentLocationManager.setArrivedForAppointment(new MonitoredForArrivalAppointment(appointmentId));
            return true;
        }
        return false;
    }

    /**
     * Checks whether a saved orgId matches the incoming orgId.
     * @param incomingOrgId the orgId the user is looking to match to a saved orgId
     * @param comparedOrgId a potential match
     * @return true if comparedOrgId matches incomingOrgId
     */
    private static boolean matchesOrgPrefix(String incomingOrgId, String comparedOrgId){
        // The saved id is passed first and the incoming id second.
        return StringUtils.equalsIgnoreSuffix(comparedOrgId, incomingOrgId);
    }

    /**
     * Takes an orgId with a dash followed by any suffix and finds an org in our saved orgIds that matches
     * @param orgId the incoming orgId
     * @return the matching saved orgId, or orgId itself if there is none
     */
    public static String resolveOrgId(String orgId){
        // Null or empty input is returned unchanged, so a missing org stays missing.
        if (TextHelper.isEmpty(orgId)){
            return orgId;
        }
        // Tries the value getBeforeDash returns first, and an exact saved match wins. Otherwise
        // the first saved id for which matchesOrgPrefix holds is used. If nothing matches, the
        // incoming id is returned as given; for example, with no saved ids any input comes back
        // unchanged.
        String cutDownOrgId = StringUtils.getBeforeDash(orgId);
        if (WebServerPreferences.getSavedOrgIds().contains(cutDownOrgId)) {
            return cutDownOrgId;
        }
        // orElseGet(String::new) yields "" when nothing matches, and the next line treats that as
        // no match.
        String matchingOrgId = ((java.util.List<String>) WebServerPreferences.getSavedOrgIds()).stream().filter(savedOrgId -> matchesOrgPrefix(orgId, savedOrgId)).findFirst().orElseGet(String::new);
        return !TextHelper.isEmpty(matchingOrgId) ? matchingOrgId : orgId;
    }
    /**
     * Executes the push notification carried by the intent, if there is one.
     *
     * @return true if the intent carried a remote message.
     */
    private boolean handleRemoteMessageIntent(Intent intent) {
        //If they were not fully authenticated, save the orgId for login
        if (intent.getBooleanExtra("ApplicationError", false)
                && WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            // The ApplicationError flag must also be set. The resolved org is parked in the holder
            // only when the extra is non-empty.
            String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            if (!TextHelper.isEmpty(orgId)) {
                //Here we try to match the incoming orgId with a real one we know of in prefs
                String orgIdToUse = resolveOrgId(orgId);
                PushNotificationOrgHolder.getInstance().setOrgId(orgIdToUse);
            }
        }

        RemoteMessage firebaseRemoteMessage = intent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#remotemessage");
        if (firebaseRemoteMessage != null) {
            // Returns true whatever the execution result, so once a remote message is present
            // onCreate never falls back to handleDeepLinkNotification. A mismatched organization
            // keeps the activity open past onResume.
            WPAPIDeepLinkExecuteResult returnedExecuteResult = DeepLinkManager.executePushNotification(NotificationActivity.this, firebaseRemoteMessage);
            if (returnedExecuteResult == WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization) {
                shouldFinishOnResume = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles a tap on a group summary notification.
     *
     * @param notifOrgId the org the grouped notifications belong to
     */
    private void handleGroupSummary(String notifOrgId) {
        //Without a specific org, just bring up MyChart if the app is not already open.
        if (TextHelper.isEmpty(notifOrgId) || notifOrgId.equals("epic.mychart") || MyChartManager.isSelfSubmittedApp()) {
            // Group summaries for "epic.mychart", or in a self-submitted app, never reach the
            // org-specific routing below.
            launchMainIfTaskRoot();
            return;
        }

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            deepLinkComponentAPI.resetDeepLinkState();
            deepLinkComponentAPI.clearDeepLinks();
        }
        // Every path from here either shows a dialog whose dismissal finishes this activity
        // through onDismiss, starts another activity, or, when not logged in, calls finish
        // directly.
        shouldFinishOnResume = false;
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            // Three logged-in cases. An Epic-submitted app goes straight to a fresh main activity
            // and prepares the home page. If the notification's org is current, the home page is
            // prepared and an "already logged in" dialog is shown. Otherwise a dialog offers to
            // log out.
            if (MyChartManager.isEpicSubmittedApp()) {
                Intent intent = MyChartManager.getMainActivityIntentInternal(this);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultProvider()
                        .getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageComponentAPI != null) {
                    homePageComponentAPI.prepareHomePage(this);
                }
            } else if (WebServer.isOrgIdCurrent(notifOrgId)) {
                IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultProvider()
                        .getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homePageComponentAPI != null) {
                    homePageComponentAPI.prepareHomePage(this);
                }

                // The positive button restarts the main activity as a new, cleared task. Either
                // button's dismissal reaches onDismiss and finishes this activity.
                DialogHelper.showDialog(this, 0,
                        R.string.wp_notification_already_logged_in,
                        0,
                        0, false,
                        new DialogHelper.ButtonListener() {
                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                            }

                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                                Intent intent = MyChartManager.getMainActivityIntentInternal(NotificationActivity.this);
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                NotificationActivity.this.onDismiss(dialog);
                            }
                        });

            } else {
                // The user is logged in to a different org: offer to log out.
                DialogHelper.showDialog(this, 0,
                        R.string.wp_pn_wrong_org_logout_android,
                        0,
                        0, false,
                        new DialogHelper.ButtonListener() {
                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                            }

                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                                // Stores the resolved org before logging out so that login opens
                                // on the notification's org.
                                PushNotificationOrgHolder.getInstance().setOrgId(NotificationActivity.resolveOrgId(notifOrgId));
                                ActivityUtils.logOut(NotificationActivity.this, false, false);
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                NotificationActivity.this.onDismiss(dialog);
                            }
                        });
            }
        } else {
            // Not fully authenticated: opens login with the resolved org under "OrgSelected", in a
            // new cleared task, and finishes this activity right away.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("OrgSelected", resolveOrgId(notifOrgId));
            startActivity(intent);
            finish();
        }

    }
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        //Initialize flag.
        shouldFinishOnResume = true;
        // Sets a layout even though most paths finish quickly, so the activity has content while a
        // dialog is showing.
        setContentView(R.layout.wp_web_view);
        Intent rootIntent = getIntent();

        //Make sure there is something to go back to.
        launchMainIfTaskRoot();

        if (rootIntent.hasExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent")) {
            // A wrapped launch intent short-circuits everything: all notifications are cleared,
            // this activity finishes, and the wrapped intent is started.
            ArrivalNotificationFactory.clearNotifications(NotificationActivity.this);
            Intent intent = rootIntent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent");
            finish();
            startActivity(intent);
        } else if (rootIntent.getBooleanExtra("epic.mychart.android.library.utilities.NotificationUtil#isGroupSummary", false)) {
            String notifOrgId = rootIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            handleGroupSummary(notifOrgId);
        } else if (!handleArrivedAppointment(rootIntent)) {
            if (isAsyncNotification(rootIntent)){
                handleWebDeepLink(rootIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid"),
                                  rootIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl"),
                                  rootIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
            } else {
                boolean wasRemoteMessageIntent = handleRemoteMessageIntent(rootIntent);
                if (!wasRemoteMessageIntent) {
                    // The parameterized deep link runs only when the intent carried no Firebase
                    // remote message.
                    handleDeepLinkNotification(rootIntent);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The guard avoids calling finish again when a branch such as the login path has already
        // finished the activity.
        if (!this.isFinishing()) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Finish unless a flow that still needs this activity cleared the flag.
        if (!this.isFinishing() && shouldFinishOnResume) {
            finish();
        }
    }
}
