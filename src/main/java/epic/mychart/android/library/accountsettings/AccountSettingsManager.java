/*
 * Static entry points for account settings. Each request is built as XML with XmlWriter, sent
 * through a CustomAsyncTask, and the reply becomes calls on one of the nested listener interfaces.
 * Saving, adding and removing a device, updating one setting and saving contact information post
 * requests, while listing devices and loading preferences fetch data. When a request can't be
 * written, the caller's listener hears of it at once and nothing is sent. The availability checks
 * read ThisDeviceStore, WebServer and the feature switches. The one shared state, the
 * preview-session flag, is set only by fetchPatientPreferences, so isPreviewSessionActive reads
 * false until preferences have loaded.
 */
package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.utilities.LocationUtil;

import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

/**
 * The account settings service: registers this device with the organization's server (push
 * token, biometric and passcode sign-in), lists and removes the account's linked devices, saves
 * contact information, and answers which account settings this device and user may use.
 */
public final class AccountSettingsManager {

    /**
     * Private so no instance is ever made; every member is static.
     */
    private AccountSettingsManager() {
    }

    //region Listeners

    /** Outcome of saving this device's settings. */
    public interface BiometricSetupListener {
        void onSave();

        void onFailSave();

        /**
         * Gets the service layer's error result. onFailSave instead covers a reply without a true
         * value and a request that couldn't be written.
         */
        void OnServerError(WebServiceResult result);
    }

    /** Outcome of registering this device for secondary sign-in; the response is the server's AddDeviceResponse. */
    public interface BiometricCallback {
        /**
         * info is null when the request itself couldn't be written, as addDevice shows.
         */
        void onBiometricError(WebServiceResult info);

        /**
         * Gets the raw reply text, or an empty string when the reply was null.
         */
        void onBiometricResponse(String data);
    }

    public interface DevicesCallback {
        /**
         * Receives the Device entries parsed from the GetDevices reply.
         */
        void onDeviceLoaded(AlertCollection data);

        void onDeviceNotLoaded(WebServiceResult info);
    }

    public interface RemoveDeviceCallback {
        void onWebServiceFailed(WebServiceResult result);

        /**
         * The reply arrived but held no true value, or the request couldn't be written.
         */
        void onRemoveDeviceFailed();

        void onDeviceRemoved();
    }

    public interface ContactInfoListener {
        void onSaveSucceeded(boolean willNeedEmailVerification, boolean willNeedMobileVerification, boolean hasRequiredVerificationSettings);

        /**
         * isGeneralError is true when the request couldn't be written, and false when the reply
         * lacked a true Success element.
         */
        void onSaveError(boolean isGeneralError);

        void onRequestFailed(WebServiceResult result);
    }

    /** Outcome of loading the patient's preferences (contact information, password date, preview opt-in). */
    public interface PreferencesCallback {
        void onPreferencesLoaded(GetPatientPreferencesResponse response);

        /**
         * info is null when the reply couldn't be parsed into a preferences object.
         */
        void onPreferencesNotLoaded(WebServiceResult info);
    }
    //endregion

    /** Whether the last loaded preferences had the patient opted into preview features. */
    private static boolean sPreviewSessionActive;

    //region Availability

    public static boolean isAccountSettingsAvailable() {
        return BaseFeatureType.ACCOUNT_SETTINGS.isFeatureEnabled();
    }

    public static boolean canUseSecondaryLogin() {
        return SecondaryLoginUtil.isSecondaryLoginAllowed();
    }

    public static boolean isBiometricLoginEnabled(Context context, @Nullable WebServer server) {
        // Both the fingerprint flag and a stored biometric key must exist for this server's org
        // id; the flag alone isn't enough.
        return server != null && ThisDeviceStore.isFingerprintEnabled(server.getOrgId()) && ThisDeviceStore.hasBiometricKey(server.getOrgId());
    }

    public static boolean isPasscodeLoginEnabled(@Nullable WebServer server) {
        // Looked up per org id, so a passcode set up for another organization's server doesn't
        // count.
        return server != null && ThisDeviceStore.hasPasscodeFor(server.getOrgId());
    }

    /** @return true when secondary sign-in may be used but neither biometrics nor a passcode is set up. */
    public static boolean shouldPromptSecondaryLogin() {
        // Reads the static current server, and with none there is no prompt. Unlike the two checks
        // above, the biometric and passcode checks here take no org id.
        WebServer server = WebServer.instance;
        return server != null && canUseSecondaryLogin() && !server.getTurnOffOnboardingSecondaryLogin()
                && !ThisDeviceStore.isBiometricEnabled() && !ThisDeviceStore.hasPasscode();
    }

    public static boolean arePushNotificationsEnabled() {
        Device device = ThisDeviceStore.getDevice();
        // All three must hold: a stored device, status ON and a non-empty push token. A device
        // switched ON but still without a token counts as off.
        return device != null && device.getPnStatus() == Device.PnStatus.ON && !TextHelper.isEmpty(device.getPnToken());
    }

    /** Whether this device can be registered with the server (the device record behind biometric sign-in and push). */
    public static boolean isBiometricAvailable() {
        return isAccountSettingsAvailable() && ThisDeviceStore.getDevice() != null;
    }

    /**
     * Starts push registration for this device; its result arrives as the registration broadcast.
     * Unless forced, onFailure runs instead when the system has notifications turned off.
     */
    public static void requestDeviceSetup(Context context, boolean force, Runnable onFailure) {
        // force skips the system notification check, so registration starts even with
        // notifications blocked, and onFailure isn't called on that path.
        if (!force && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            onFailure.run();
            return;
        }
        // Only enqueues the work; nothing here waits for its result.
        RegistrationIntentService.enqueue(context, new Intent(context, RegistrationIntentService.class));
    }

    public static boolean shouldPromptForNotifications() {
        return !arePushNotificationsEnabled();
    }

    /** Preview features may always be offered on the app review (preview) server. */
    public static boolean isPreviewAllowed() {
        // Depends only on the app-review mode switch, not on the patient's opt-in, which
        // isPreviewSessionActive reports instead.
        return MyChartManager.isAppReviewModeEnabled();
    }

    public static boolean isPreviewSessionActive() {
        return sPreviewSessionActive;
    }

    public static boolean checkLocationServicesEnabled(Context context, boolean promptIfDisabled) {
        // Gives the same answer and prompt as canRequestLocation.
        return canRequestLocation(context, promptIfDisabled);
    }

    /**
     * @return whether the device's location services are on; when they are off and the prompt is
     * asked for, the system's location settings are opened
     */
    public static boolean canRequestLocation(@Nullable Context context, boolean promptIfDisabled) {
        // A null context can neither check nor prompt, so the answer is false.
        if (context == null) {
            return false;
        }
        if (LocationUtil.isLocationEnabled(context)) {
            return true;
        }
        if (promptIfDisabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
            // isn't an Activity. An Activity context opens the settings screen in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // Still false after prompting, because location isn't on yet; callers must check again
        // when the user returns.
        return false;
    }
    //endregion

    //region This device

    /**
     * Saves this device's settings (push token and status) to the server.
     *
     * @param isUpdate true when the device was saved before, so the server updates it
     */
    public static void saveDevice(Device device, boolean isUpdate, final BiometricSetupListener listener) {
        String request;
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDefaultDocument();
            writer.startTag("SaveDeviceRequest");
            writeDevice(writer, device);
            // IsUpdate is sent as the text "true" or "false".
            writer.writeDefaultElement("IsUpdate", String.valueOf(isUpdate), false);
            writer.endTag("SaveDeviceRequest");
            writer.endDocument();
            request = writer.toString();
        } catch (IOException e) {
            // A request that can't be written fails the save on the caller's thread, and no task
            // is started.
            listener.onFailSave();
            return;
        }
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                // Success is a substring test. Any reply containing an element whose text is
                // exactly true, such as ">true<", counts as saved; a null reply or one without it
                // fails the save.
                if (response != null && ((String) response).contains(">true<")) {
                    listener.onSave();
                } else {
                    listener.onFailSave();
                }
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                listener.OnServerError(result);
            }
        }).executeXml("SaveDevice", request, -1);
    }

    /**
     * saveSettings, saveDeviceSetting and saveBiometricSetting all pass straight to saveDevice, so
     * each sends the same SaveDevice request.
     */
    public static void saveSettings(Device device, boolean isUpdate, BiometricSetupListener listener) {
        saveDevice(device, isUpdate, listener);
    }

    public static void saveDeviceSetting(Device device, boolean isUpdate, BiometricSetupListener listener) {
        saveDevice(device, isUpdate, listener);
    }

    public static void saveBiometricSetting(Device device, boolean isUpdate, BiometricSetupListener listener) {
        saveDevice(device, isUpdate, listener);
    }

    /** Registers this device for passcode or biometric sign-in with the user's credentials. */
    public static void addDevice(String username, String password, String deviceId, final BiometricCallback callback) {
        // The stored device supplies only the name and OS version. Without one, those elements are
        // left out and the server gets the credentials and device id alone.
        Device device = ThisDeviceStore.getDevice();
        String request;
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDefaultDocument();
            writer.startTag("AddDeviceRequest");
            writer.writeDefaultElement("Username", username, false);
            writer.writeDefaultElement("Password", password, false);
            writer.writeDefaultElement("DeviceID", deviceId, false);
            if (device != null) {
                writer.writeDefaultElement("Name", device.getName(), false);
                writer.writeDefaultElement("OSVersion", device.getOsVersion(), false);
            }
            writer.endTag("AddDeviceRequest");
            writer.endDocument();
            request = writer.toString();
        } catch (IOException e) {
            // A null result marks a request that couldn't be written, as distinct from a service
            // error.
            callback.onBiometricError(null);
            return;
        }
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                // The reply is passed on as raw text without being checked here.
                callback.onBiometricResponse(response == null ? "" : (String) response);
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                callback.onBiometricError(result);
            }
        }).executeXml("AddDevice", request, -1);
    }

    public static void authenticateBiometric(String username, String oldPassword, Device device, BiometricCallback callback) {
        // The id comes from the given device, or from ThisDeviceStore's own device id when device
        // is null. oldPassword is sent as the Password element.
        addDevice(username, oldPassword, device == null ? ThisDeviceStore.getDeviceId() : device.getDeviceId(), callback);
    }

    /** Reloads this device's settings from the account's device list. */
    public static void refresh(Context context, boolean force, @Nullable final DevicesCallback callback) {
        // Loads the full device list and copies the server's record of this device over the stored
        // one before the caller hears of it.
        getDevices(new DevicesCallback() {
            @Override
            public void onDeviceLoaded(AlertCollection data) {
                Device thisDevice = ThisDeviceStore.getDevice();
                // With no stored device, or one without an id, nothing is copied, but the list is
                // still passed on.
                if (thisDevice != null) {
                    for (Object item : data.getObjects()) {
                        // Matched by device id. If several entries share the id, each is copied in
                        // turn, so the last one wins.
                        if (item instanceof Device && thisDevice.getDeviceId() != null
                                && thisDevice.getDeviceId().equals(((Device) item).getDeviceId())) {
                            thisDevice.copyFrom((Device) item);
                        }
                    }
                }
                // callback may be null when the caller only wants the stored device brought up to
                // date.
                if (callback != null) {
                    callback.onDeviceLoaded(data);
                }
            }

            @Override
            public void onDeviceNotLoaded(WebServiceResult info) {
                if (callback != null) {
                    callback.onDeviceNotLoaded(info);
                }
            }
        });
    }

    /** Sends one account setting (name and value) to the server; the task can be cancelled. */
    public static AsyncTask startSettingsUpdate(String settingName, String settingValue, @Nullable final BiometricSetupListener listener) {
        // Any reply counts as saved; unlike saveDevice, its content isn't checked.
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                if (listener != null) {
                    listener.onSave();
                }
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                if (listener != null) {
                    listener.OnServerError(result);
                }
            }
        });
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDefaultDocument();
            writer.startTag("UpdateAccountSettingRequest");
            writer.writeDefaultElement("Name", settingName, false);
            writer.writeDefaultElement("Value", settingValue, false);
            writer.endTag("UpdateAccountSettingRequest");
            writer.endDocument();
            task.executeXml("UpdateAccountSetting", writer.toString(), -1);
        } catch (IOException e) {
            // Writing and executing share one try. On a write failure the listener gets
            // onFailSave, and the returned task is one that was never executed.
            if (listener != null) {
                listener.onFailSave();
            }
        }
        // The task is returned in both cases.
        return task;
    }
    //endregion

    //region Linked devices

    public static void getDevices(final DevicesCallback callback) {
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                // Each Device element of the reply becomes one Device object in the collection.
                callback.onDeviceLoaded(XmlUtils.parseFromString((String) response, "Device", Device.class));
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                callback.onDeviceNotLoaded(result);
            }
        }).getData("GetDevices", -1);
    }

    public static void removeDevice(String deviceId, String deviceToken, final RemoveDeviceCallback callback) {
        String request;
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDefaultDocument();
            writer.startTag("RemoveDeviceRequest");
            writer.writeDefaultElement("DeviceID", deviceId, false);
            writer.writeDefaultElement("DeviceToken", deviceToken, false);
            writer.endTag("RemoveDeviceRequest");
            writer.endDocument();
            request = writer.toString();
        } catch (IOException e) {
            callback.onRemoveDeviceFailed();
            return;
        }
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                // Same substring test for a true value as in saveDevice.
                if (response != null && ((String) response).contains(">true<")) {
                    callback.onDeviceRemoved();
                } else {
                    callback.onRemoveDeviceFailed();
                }
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                callback.onWebServiceFailed(result);
            }
        }).executeXml("RemoveDevice", request, -1);
    }
    //endregion

    //region Contact information

    public static void fetchPatientPreferences(final PreferencesCallback callback) {
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                GetPatientPreferencesResponse preferences = XmlUtils.parseObject((String) response,
                        "GetPatientPreferencesResponse", GetPatientPreferencesResponse.class);
                // A reply that parses to no object reports not loaded with a null result and
                // leaves the preview flag as it was.
                if (preferences == null) {
                    callback.onPreferencesNotLoaded(null);
                    return;
                }
                // Stored before the callback runs, so the callback already sees the new
                // isPreviewSessionActive value.
                sPreviewSessionActive = preferences.isOptedIntoPreviewFeatures();
                callback.onPreferencesLoaded(preferences);
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                callback.onPreferencesNotLoaded(result);
            }
        }).getData("GetPatientPreferences", -1);
    }

    /** Saves the user's email and mobile number; the response says which of them still need verifying. */
    public static void saveContactInfo(String email, String phone, final ContactInfoListener listener) {
        String request;
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDefaultDocument();
            writer.startTag("SaveContactInfoRequest");
            writer.writeDefaultElement("Email", email, false);
            writer.writeDefaultElement("MobilePhone", phone, false);
            writer.endTag("SaveContactInfoRequest");
            writer.endDocument();
            request = writer.toString();
        } catch (IOException e) {
            listener.onSaveError(true);
            return;
        }
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                // A null reply becomes empty text, which holds no Success element, so the listener
                // gets onSaveError(false).
                String xml = response == null ? "" : (String) response;
                if (!elementIsTrue(xml, "Success")) {
                    listener.onSaveError(false);
                    return;
                }
                // Take a reply holding only <Success>true</Success> and
                // <WillNeedMobileVerification>true</WillNeedMobileVerification>: the listener gets
                // (false, true, false).
                listener.onSaveSucceeded(elementIsTrue(xml, "WillNeedEmailVerification"),
                        elementIsTrue(xml, "WillNeedMobileVerification"),
                        elementIsTrue(xml, "HasRequiredVerificationSettings"));
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                listener.onRequestFailed(result);
            }
        }).executeXml("SaveContactInfo", request, -1);
    }

    private static boolean elementIsTrue(String xml, String element) {
        // Exact text match. The element must read true with no attributes, spaces or capitals, so
        // "<Success>True</Success>" gives false.
        return xml.contains("<" + element + ">true</" + element + ">");
    }
    //endregion

    private static void writeDevice(XmlWriter writer, Device device) throws IOException {
        // Elements are written in this fixed order, each taken from the device's getters.
        writer.writeDefaultElement("DeviceID", device.getDeviceId(), false);
        writer.writeDefaultElement("Name", device.getName(), false);
        writer.writeDefaultElement("OSVersion", device.getOsVersion(), false);
        writer.writeDefaultElement("AppID", device.getAppId(), false);
        writer.writeDefaultElement("PushToken", device.getPnToken(), false);
        writer.writeDefaultElement("SenderID", device.getSenderId(), false);
        // PushStatus is written as the text of the status's own value, so the device needs a
        // non-null push status here.
        writer.writeDefaultElement("PushStatus", String.valueOf(device.getPnStatus().getPnStatus()), false);
    }
}
