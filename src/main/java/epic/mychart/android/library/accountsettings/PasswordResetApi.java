// Web service calls that change the signed-in user's password (current or expired) and renew this device's sign-in token afterwards.
package epic.mychart.android.library.accountsettings;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.function.Consumer;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

/**
 * Each public call reports through one of the callback interfaces below. The two password changes
 * share send, which builds the XML request and maps the reply, and updateAuthTokens is a separate
 * step taken after a successful change.
 */
public final class PasswordResetApi {

    /**
     * Receives the outcome of changeExpiredPassword: a parsed response for any reply, or the web
     * service error.
     */
    public interface PasswordExpiryCallback {
        void onPasswordExpiryResult(PasswordResetResponse response);

        void onWebServiceError(WebServiceResult result);
    }

    /**
     * Receives the outcome of changePassword, split the same way as PasswordExpiryCallback.
     */
    public interface PasswordResetCallback {
        void onPasswordResetResult(PasswordResetResponse response);

        void onWebServiceFailure(WebServiceResult result);
    }

    /**
     * Outcome of updateAuthTokens; onSuccess is also called when there is no passcode or biometric
     * sign-in and nothing was sent.
     */
    public interface PasswordUpdateCallback {
        void onAuthTokenUpdateFailed();

        void onSuccess();
    }

    private PasswordResetApi() {
    }

    /** Replaces the expired password of the user signing in. */
    public static void changeExpiredPassword(String newPassword, PasswordExpiryCallback callback) {
        // No old password is passed, so the request carries only NewPassword.
        send("ChangeExpiredPassword", null, newPassword, callback::onPasswordExpiryResult, callback::onWebServiceError);
    }

    /** Changes the signed-in user's password from oldPassword to newPassword. */
    public static void changePassword(String oldPassword, String newPassword, PasswordResetCallback callback) {
        send("ChangePassword", oldPassword, newPassword, callback::onPasswordResetResult, callback::onWebServiceFailure);
    }

    /**
     * The passcode and biometric sign-in keep a token made from the old password: with either set up
     * for this organization, the device is registered again with the new password and the new token
     * stored. Without them there is nothing to renew.
     */
    public static void updateAuthTokens(Context context, String username, String newPassword, PasswordUpdateCallback callback) {
        // Either sign-in method alone is enough to need the new token.
        if (!ThisDeviceStore.hasPasscode() && !ThisDeviceStore.isBiometricEnabled()) {
            callback.onSuccess();
            return;
        }
        AccountSettingsManager.addDevice(username, newPassword, ThisDeviceStore.getDeviceId(), new AccountSettingsManager.BiometricCallback() {
            @Override
            public void onBiometricError(WebServiceResult info) {
                callback.onAuthTokenUpdateFailed();
            }

            @Override
            public void onBiometricResponse(String data) {
                // An empty reply, or one that does not parse as AddDeviceResponse, leaves response
                // null and counts as a failed token update.
                AddDeviceResponse response = data.isEmpty() ? null
                        : (AddDeviceResponse) XmlUtils.parseObject(data, "AddDeviceResponse", AddDeviceResponse.class);
                if (response == null || response.getStatus() != AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                    callback.onAuthTokenUpdateFailed();
                    return;
                }
                // The token is stored only after the server reports ADD_DEVICE_SUCCEEDED, so a
                // failed renewal leaves the stored token as it was.
                ThisDeviceStore.saveTokenForCurrentOrg(response.getAuthToken());
                callback.onSuccess();
            }
        });
    }

    /**
     * The service name sets both tag names: for "ChangePassword" the body is a
     * ChangePasswordRequest element and the reply is read from ChangePasswordResponse. onResult
     * always gets a non-null response, and only a web service error goes to onError.
     */
    private static void send(String service, @Nullable String oldPassword, String newPassword,
                             Consumer<PasswordResetResponse> onResult, Consumer<WebServiceResult> onError) {
        String request;
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDefaultDocument();
            writer.startTag(service + "Request");
            // OldPassword is written only when given, as for changePassword.
            if (oldPassword != null) {
                writer.writeDefaultElement("OldPassword", oldPassword, false);
            }
            writer.writeDefaultElement("NewPassword", newPassword, false);
            writer.endTag(service + "Request");
            writer.endDocument();
            request = writer.toString();
        } catch (IOException e) {
            // An unknown status shows the generic error.
            onResult.accept(new PasswordResetResponse());
            return;
        }
        new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceResult(Object response) {
                // A null or unparsable reply becomes a default response whose status is
                // PasswordStatusUnknown.
                PasswordResetResponse result = response == null ? null
                        : (PasswordResetResponse) XmlUtils.parseObject((String) response, service + "Response", PasswordResetResponse.class);
                onResult.accept(result == null ? new PasswordResetResponse() : result);
            }

            @Override
            public void onWebServiceError(WebServiceResult result) {
                // Transport and server errors skip parsing and reach the caller's error method
                // unchanged.
                onError.accept(result);
            }
        }).executeXml(service, request, -1);
    }
}
