package com.brivitra.patientengagement.core.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.session.IPEUser;

import java.io.File;
import java.util.Locale;

/**
 * Facts about the device (name, model, id) and the app's process-wide device flags: a resume in
 * progress, an authentication in progress and a locked orientation.
 */
public final class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    private static boolean resumeFlag;
    private static boolean authenticationInProgress;
    private static boolean orientationLocked;

    private DeviceUtil() {}

    /**
     * @return the id the server knows this device by for the user
     */
    @NonNull
    public static String getID(@NonNull IPEUser user) {
        String id = user.getDeviceID();
        return id == null ? "" : id;
    }

    /**
     * @return the name the user gave the device, else its model
     */
    @NonNull
    public static String getName() {
        return getModel();
    }

    /**
     * @return the name the user gave the device in its settings, else its model
     */
    @NonNull
    public static String getName(@Nullable Context context) {
        if (context != null) {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (!StringUtils.isBlank(name)) {
                return name;
            }
        }
        return getModel();
    }

    @NonNull
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static synchronized boolean getResumeFlag() {
        return resumeFlag;
    }

    public static synchronized void setResumeFlag(boolean flag) {
        resumeFlag = flag;
    }

    public static synchronized boolean isAuthenticationInProgress() {
        return authenticationInProgress;
    }

    public static synchronized void setAuthenticationInProgress(boolean inProgress) {
        authenticationInProgress = inProgress;
    }

    public static synchronized boolean isOrientationLocked() {
        return orientationLocked;
    }

    public static synchronized void setOrientationLocked(boolean locked) {
        orientationLocked = locked;
    }

    /**
     * Opens the file in the app the device chooses for its type, through the library's file
     * provider.
     *
     * @return false when there is no file or no app to open it
     */
    public static boolean openFile(@NonNull Context context, @Nullable File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".epic.mychart.android.library.fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType == null ? "*/*" : mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can open " + file.getName());
            return false;
        }
    }
}
