// Checks and requests runtime permissions for the library's screens, answering through callbacks, with an optional settings prompt after a permanent denial.
package epic.mychart.android.library.utilities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.PermissionRequest;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Each public overload adapts its callback to the private Outcome and sends the request through
 * request(). request() answers at once when there is no activity or nothing left to ask for.
 * Otherwise it asks through the activity and reports back asynchronously.
 */
public final class PermissionUtil {

    /** Whether a permanent denial shows the settings prompt. */
    public enum DeniedPermissionBehaviorEnum {
        /**
         * The prompt appears only if an error message resource is also given (non-zero).
         */
        SHOW_IF_NEVER_ASK_AGAIN,
        NEVER_SHOW_ERROR
    }

    /**
     * Its defaults fold cancellation and permanent denial into onPermissionDenied, so an
     * implementation needs only the two abstract methods.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        default void onPermissionRequestCanceled() {
            onPermissionDenied();
        }

        default void onPermissionPermanentlyDenied() {
            onPermissionDenied();
        }
    }

    /**
     * The util calls only onPermissionRequestCanceled and onPermissionDeniedPermanently. Their
     * chains run through onPermissionDialogDismissed or onPermissionPermanentlyDenied and end at
     * onPermissionDenied, so overriding any name along a chain is reached.
     */
    public interface PermissionRequestCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        /** The request ended without an answer; callers name it either way. */
        default void onPermissionRequestCanceled() {
            onPermissionDialogDismissed();
        }

        default void onPermissionDialogDismissed() {
            onPermissionDenied();
        }

        /** "Never ask again" was chosen; callers name it either way. */
        default void onPermissionDeniedPermanently() {
            onPermissionPermanentlyDenied();
        }

        default void onPermissionPermanentlyDenied() {
            onPermissionDenied();
        }

        /** The permissions are held but the service they serve (location, Bluetooth) is off. */
        default void onServiceDisabled() {
            // A callback that does not override onServiceDisabled treats a switched-off service as
            // a plain grant.
            onPermissionGranted();
        }
    }

    /** The answer to a request made through MyChartActivity.requestPermissionsWithCallback. */
    public interface PermissionResultCallback {
        /**
         * request() maps each of the four answers: granted, denied, denied forever (after the
         * optional settings prompt), and empty, which counts as a cancellation.
         */
        void onPermissionsGranted();

        void onPermissionsDenied();

        void onPermissionsDeniedForever();

        void onEmptyResult();
    }

    private PermissionUtil() {
    }

    /**
     * Delegates the check for every permission of the group to the core library.
     */
    public static boolean hasPermission(Context context, PermissionGroup group) {
        return com.brivitra.patientengagement.core.permissions.PermissionUtil.hasPermissions(context, group);
    }

    public static boolean isPermissionGranted(Context context, PermissionGroup group) {
        return hasPermission(context, group);
    }

    public static void requestPermission(@Nullable MyChartActivity activity, PermissionGroup group, PermissionRequestCallback callback) {
        // With zero title and message there is no settings prompt, even after "never ask again".
        requestPermission(activity, group, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, callback);
    }

    public static void requestPermission(@Nullable MyChartActivity activity, PermissionGroup group,
                                         DeniedPermissionBehaviorEnum behavior, int errorTitle, int errorMessage,
                                         PermissionRequestCallback callback) {
        // Each outcome is forwarded to the first name of the matching callback chain.
        request(activity, group.getPermissions(), behavior, errorTitle, errorMessage, new Outcome() {
            @Override
            public void granted() {
                callback.onPermissionGranted();
            }

            @Override
            public void denied() {
                callback.onPermissionDenied();
            }

            @Override
            public void canceled() {
                callback.onPermissionRequestCanceled();
            }

            @Override
            public void deniedForever() {
                callback.onPermissionDeniedPermanently();
            }
        });
    }

    /**
     * As above, after the prominent disclosures of the group's permissions (all of them when
     * alwaysShowDisclosures); declining them counts as a denial. Once granted, a location or
     * Bluetooth group whose service is switched off is reported through onServiceDisabled.
     */
    public static void requestPermission(@Nullable MyChartActivity activity, PermissionGroup group,
                                         DeniedPermissionBehaviorEnum behavior, int errorTitle, int errorMessage,
                                         boolean alwaysShowDisclosures, PermissionRequestCallback callback) {
        // A missing activity is reported as a cancellation before any disclosure is shown.
        if (activity == null) {
            callback.onPermissionRequestCanceled();
            return;
        }
        // serviceCheck wraps the caller's callback so that the service check runs only after a
        // grant. Denial, cancellation and permanent denial pass straight through.
        PermissionRequestCallback serviceCheck = new PermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {
                if (isServiceDisabled(activity, group)) {
                    callback.onServiceDisabled();
                } else {
                    callback.onPermissionGranted();
                }
            }

            @Override
            public void onPermissionDenied() {
                callback.onPermissionDenied();
            }

            @Override
            public void onPermissionRequestCanceled() {
                callback.onPermissionRequestCanceled();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                callback.onPermissionDeniedPermanently();
            }
        };
        // The disclosures come first, and the system request is made only after the user accepts
        // them.
        com.brivitra.patientengagement.core.permissions.PermissionUtil.showProminentDisclosures(activity, group.getPermissions(), alwaysShowDisclosures,
                new IOnProminentDisclosuresCompleted() {
                    @Override
                    public void onProminentDisclosuresAccepted() {
                        // serviceCheck is a PermissionRequestCallback, so this resolves to the
                        // six-argument overload without disclosures and does not recurse into this
                        // method.
                        requestPermission(activity, group, behavior, errorTitle, errorMessage, serviceCheck);
                    }

                    @Override
                    public void onProminentDisclosuresDeclined() {
                        // Declining is reported as an ordinary denial, not a cancellation, and no
                        // system request is made.
                        callback.onPermissionDenied();
                    }
                });
    }

    /**
     * Only location and Bluetooth groups depend on a device service. Location groups use the core
     * library's location check, Bluetooth groups use LocationUtil.isBluetoothEnabled, and every
     * other group is never reported as disabled.
     */
    private static boolean isServiceDisabled(Context context, PermissionGroup group) {
        switch (group) {
            case LOCATION:
            case APPROXIMATE_LOCATION:
            case BACKGROUND_LOCATION:
            case APPOINTMENT_ARRIVAL_LOCATION:
                return !com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context);
            case BLUETOOTH:
            case BLUETOOTH_ALL:
                return !LocationUtil.isBluetoothEnabled(context);
            default:
                return false;
        }
    }

    /**
     * This matches the PermissionRequestCallback overload, except that permanent denial goes to
     * onPermissionPermanentlyDenied.
     */
    public static void requestPermission(@Nullable MyChartActivity activity, PermissionGroup group,
                                         DeniedPermissionBehaviorEnum behavior, int errorTitle, int errorMessage,
                                         PermissionCallback callback) {
        request(activity, group.getPermissions(), behavior, errorTitle, errorMessage, new Outcome() {
            @Override
            public void granted() {
                callback.onPermissionGranted();
            }

            @Override
            public void denied() {
                callback.onPermissionDenied();
            }

            @Override
            public void canceled() {
                callback.onPermissionRequestCanceled();
            }

            @Override
            public void deniedForever() {
                callback.onPermissionPermanentlyDenied();
            }
        });
    }

    /**
     * Asks for the device permissions a web page's capture request needs (camera for video,
     * microphone for audio).
     */
    public static void requestWebPermissions(@Nullable MyChartActivity activity, String[] resources, PermissionRequestCallback callback) {
        // Resources other than video and audio capture are skipped. For example, video plus audio
        // asks for CAMERA and every AUDIO permission. If no resource maps, the array is empty and
        // request() reports a grant without asking.
        List<String> permissions = new ArrayList<>();
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                for (String permission : PermissionGroup.AUDIO.getPermissions()) {
                    permissions.add(permission);
                }
            }
        }
        // The permissions are asked for directly, and this path never shows a settings prompt.
        requestPermission(activity, null, permissions.toArray(new String[0]), callback);
    }

    private static void requestPermission(@Nullable MyChartActivity activity, @Nullable PermissionGroup group,
                                          String[] permissions, PermissionRequestCallback callback) {
        request(activity, permissions, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, new Outcome() {
            @Override
            public void granted() {
                callback.onPermissionGranted();
            }

            @Override
            public void denied() {
                callback.onPermissionDenied();
            }

            @Override
            public void canceled() {
                callback.onPermissionRequestCanceled();
            }

            @Override
            public void deniedForever() {
                callback.onPermissionDeniedPermanently();
            }
        });
    }

    /** @return an intent opening this app's page of the system settings */
    public static Intent getAppSettingsIntent(Context context) {
        // A "package:" URI carrying this app's package name selects the app's own details page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    /**
     * The four outcomes shared by all the request paths; each public overload only renames them
     * for its callback type.
     */
    private interface Outcome {
        void granted();

        void denied();

        void canceled();

        void deniedForever();
    }

    /**
     * One permission that is not granted makes the result false. An empty array gives true.
     */
    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(@Nullable MyChartActivity activity, String[] permissions,
                                DeniedPermissionBehaviorEnum behavior, int errorTitle, int errorMessage, Outcome outcome) {
        // Without an activity there is nothing to ask through, so the request counts as canceled.
        if (activity == null) {
            outcome.canceled();
            return;
        }
        // Nothing to ask for (no permission needed on this device, or all granted already).
        if (permissions.length == 0 || allGranted(activity, permissions)) {
            outcome.granted();
            return;
        }
        // The result arrives later through the activity, so this method returns before the outcome
        // is known.
        activity.requestPermissionsWithCallback(permissions, new PermissionResultCallback() {
            @Override
            public void onPermissionsGranted() {
                outcome.granted();
            }

            @Override
            public void onPermissionsDenied() {
                outcome.denied();
            }

            @Override
            public void onPermissionsDeniedForever() {
                // The settings prompt needs both the SHOW_IF_NEVER_ASK_AGAIN behavior and a
                // non-zero message. The title is optional.
                if (behavior == DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN && errorMessage != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setPositiveButton(android.R.string.ok,
                                    (dialog, which) -> activity.startActivity(getAppSettingsIntent(activity)))
                            .setNegativeButton(android.R.string.cancel, null);
                    if (errorTitle != 0) {
                        builder.setTitle(errorTitle);
                    }
                    builder.show();
                }
                // The outcome is reported right after the dialog is shown, without waiting for the
                // user to answer it.
                outcome.deniedForever();
            }

            @Override
            public void onEmptyResult() {
                // An empty answer counts as a cancellation, not a denial.
                outcome.canceled();
            }
        });
    }
}
