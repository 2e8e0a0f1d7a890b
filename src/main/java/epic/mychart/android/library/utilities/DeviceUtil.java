package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.ResultCallback;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.customobjects.AttachmentFile;
import epic.mychart.android.library.prelogin.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A utility class for dealing with general device information.
 */
public final class DeviceUtil {

    /**
     * Provides a means of referencing the various video-capture related hardware elements that
     * a given device may or may not contain.
     */
    public enum VideoMissingHardware {
        /**
         * getMissingHardware maps front-camera and microphone presence onto these four values.
         */
        ALL_HARDWARE_PRESENT,
        NO_CAMERA_OR_MICROPHONE,
        NO_CAMERA,
        NO_MICROPHONE
    }

    /**
     * A missing rotation setting reads as 0, so a device that never stored it counts as
     * auto-rotate disabled.
     */
    public static boolean isAutoRotateDisabled(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    public static boolean isNotTablet(Context context) {
        return !isTablet(context);
    }

    public static boolean isTablet(Context context) {
        // The answer comes from the wp_is_tablet boolean resource, not from measuring the screen.
        return context.getResources().getBoolean(R.bool.wp_is_tablet);
    }

    /**
     * Callback interface for download operations.
     */
    public interface DownloadCallback {
        void onSuccess();
        void onDeclined();
        void onFailure();
    }

    /**
     * PRIVATE CONSTRUCTOR.
     */
    private DeviceUtil() { }

    /**
     * Starts a download, showing the download warning first if needed.
     *
     * @param activity  The Activity downloading from.
     * @param fileName  The name for the file.
     * @param extension The extension of the file.
     * @param data      The byte data of the file.
     */
    static void startDownload(Activity activity, androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller, String fileName, String extension, byte[] data, boolean isBiometricEnabledForTheFile, DownloadCallback callback) {
        // isBiometricEnabledForTheFile reaches the warning check as its skip flag, so true saves
        // the file without the warning dialog.
        showDownloadWarningIfNeeded(activity, openSaveDocumentIntentResultCaller, fileName, extension, data, isBiometricEnabledForTheFile, callback);
    }

    /**
     * Queries the given uri for its data, id, mime type, size, display name and title columns.
     *
     * @param uri     uri
     * @param context context
     * @return returns cursor based on uri, or null if the query failed
     */
    public static Cursor getFileCursor(final Uri uri, Context context) {
        String[] fileProjection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.TITLE
        };

        Cursor returnCursor = null;
        try {
            // An IllegalArgumentException from the query, such as one for an unsupported
            // projection column, is swallowed. Callers then get null, the same as when the
            // provider returns no cursor.
            returnCursor = context.getContentResolver().query(uri,
                    fileProjection, null, null, null);
        } catch (IllegalArgumentException ignored) { }

        if (returnCursor != null) {
            // On an empty result moveToFirst fails but the cursor is still returned, so callers
            // must check its count before reading. Closing the cursor is the caller's job.
            returnCursor.moveToFirst(); // signal cursor to point to its first returned item.
        }
        return returnCursor;
    }

    /**
     * Determines what required hardware, if any, is missing from the given context's host device.
     * @param context The Context to examine for required video-capture related hardware.
     * @return The result's hardware status, as a VideoMissingHardware status identifier.
     */
    public static VideoMissingHardware getMissingHardware(Context context) {
        // Only the front camera is checked, so a device with just a rear camera reports a missing
        // camera.
        boolean hasFrontCamera = hasFrontCamera(context);
        boolean hasMicrophone = hasMicrophone(context);
        if (hasFrontCamera && hasMicrophone) {
            return VideoMissingHardware.ALL_HARDWARE_PRESENT;
        }

        if (hasFrontCamera) {
            return VideoMissingHardware.NO_MICROPHONE;
        }

        if (hasMicrophone) {
            return VideoMissingHardware.NO_CAMERA;
        }

        return VideoMissingHardware.NO_CAMERA_OR_MICROPHONE;
    }

    private static String getMimeType(String extension) {
        if(StringUtils.isBlank(extension)) {
            return "*/*";
        }

        if (extension.charAt(0) == '.') {
            extension = extension.substring(1);
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        return mimeType != null ? mimeType : "*/*";
    }

    private static String appendExtension(String fileName, String extension) {
        // A blank file name yields "" even when an extension is given.
        if(StringUtils.isBlank(fileName)) {
            return "";
        }

        if(StringUtils.isBlank(extension)) {
            return fileName;
        }

        if (extension.charAt(0) == '.') {
            extension = extension.substring(1);
        }

        // The match ignores case. ("Report.PDF", ".pdf") stays "Report.PDF", while ("Report",
        // "pdf") becomes "Report.pdf".
        if(fileName.toLowerCase().endsWith("." + extension.toLowerCase())) {
            return fileName;
        }

        return fileName + "." + extension;
    }

    public static void saveFile (
            final Activity activity,
            androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller,
            String fileName,
            String extension,
            byte[] data,
            DownloadCallback callback
    ) {
        // Null data or a blank extension fails at once. A blank file name is still allowed and
        // gives an empty suggested title.
        if(data == null || StringUtils.isBlank(extension)) {
            callback.onFailure();
            return;
        }

        final String name = appendExtension(fileName, extension);
        String mimeType = getMimeType(extension);

        Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
        saveIntent.setType(mimeType);
        saveIntent.putExtra(Intent.EXTRA_TITLE, name);

        // onSuccess fires as soon as the create-document picker is launched, before the user
        // chooses a location or cancels.
        if (openSaveDocumentIntentResultCaller != null) {
            openSaveDocumentIntentResultCaller.launch(saveIntent);
            callback.onSuccess();
        } else {
            // Without a result caller, the picker result returns through the activity's
            // onActivityResult under request code 733, so the handler there must use the same
            // code.
            activity.startActivityForResult(saveIntent, 733);
            callback.onSuccess();
        }
    }

    /*
     * Starts saving the file.
     */
    private static void saveFileAfterDialog(Activity activity, androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller, String filename, String extension, byte[] data, DownloadCallback callback, DialogInterface dialog, int which) {
        saveFile(activity, openSaveDocumentIntentResultCaller, filename, extension, data, callback);
    }

    /*
     * Shows a warning dialog before saving the file unless it is suppressed.
     */
    private static void showDownloadWarningIfNeeded(final Activity activity, androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller, final String filename, final String extension, final byte[] data, boolean overridePolicyToFalse, final DownloadCallback callback) {
        // The dialog appears only when the global flag is off, the activity can host a dialog
        // fragment and the caller has not asked to skip. Any other activity type saves straight
        // away.
        if (!ThisDeviceStore.isGlobalBiometricEnabled() && activity instanceof FragmentActivity && !overridePolicyToFalse) {
            String message = activity.getString(R.string.wp_file_download_warning_message, MyChartManager.getApplicationName(activity));
            AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.createAlert(activity, WebServer.getCurrentTheme(),
                    "", message, true);
            dialogFragment.setPositiveButton(activity.getString(R.string.wp_generic_yes), (dialog, which) -> saveFileAfterDialog(activity, openSaveDocumentIntentResultCaller, filename, extension, data, callback, dialog, which));
            dialogFragment.setNegativeButton(activity.getString(R.string.wp_generic_no), (dialog, which) -> onWarningNegative(callback, dialog, which));
            // Choosing "don't ask again" sets the global flag first, so this and all later
            // downloads skip the warning.
            dialogFragment.setNeutralButton(activity.getString(R.string.wp_file_download_warning_dont_ask_again), (dialog, which) -> onWarningDontAskAgain(activity, openSaveDocumentIntentResultCaller, filename, extension, data, callback, dialog, which));
            // Cancelling the dialog counts as a decline, the same as the No button.
            dialogFragment.setOnCancelListener(dialog -> onWarningDismissed(callback, dialog));
            dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
        } else {
            saveFile(activity, openSaveDocumentIntentResultCaller, filename, extension, data, callback);
        }
    }

    public static void copyToCache(Activity activity, AttachmentFile file, final FileUtil.FileType fileType, final ResultCallback callback) {
        // The copy from the uri runs off the main thread, and only the first argument passed to
        // execute is used.
        new AsyncTask<AttachmentFile, Integer, AttachmentFile>() {
            @Override
            protected AttachmentFile doInBackground(AttachmentFile... details) {
                return loadFile(details);
            }

            @Override
            protected void onPostExecute(AttachmentFile result) {
                deliverResult(result);
            }

            protected AttachmentFile loadFile(AttachmentFile... details) {
                Uri uri = details[0].getFileUri();
                StoredFile storedFile = StoredFile.copyFromUri(activity, fileType, uri);
                if (storedFile != null && storedFile.hasFile()) {
                    AttachmentFile newStoredFile = new AttachmentFile(activity, storedFile);
                    if (callback != null) {
                        // Success and failure are posted to the UI thread from the background
                        // thread before doInBackground returns.
                        activity.runOnUiThread(() -> notifySuccess(callback, newStoredFile));
                    }
                    return newStoredFile;
                } else {
                    if (callback != null) {
                        activity.runOnUiThread(() -> notifyError(callback));
                    }
                    return null;
                }
            }

            protected void deliverResult(AttachmentFile result) {
                // On success the callback also gets onComplete after onResult. On failure only
                // onError(null) is delivered.
                if (result != null && callback != null) {
                    callback.onComplete(result);
                }
            }

            private void notifySuccess(ResultCallback callback, AttachmentFile result) {
                callback.onSuccess(result);
            }

            private void notifyError(ResultCallback callback) {
                callback.onError(null);
            }
        }.execute(file);
    }

    /**
     * Downloads a file.
     *
     * @param activity  The Activity downloading from.
     * @param fileName  The name for the file.
     * @param extension The extension of the file.
     * @param data      The file byte data.
     * @param callback  The callback for handling success / failure to download.
     */
    public static void downloadFile(final MyChartActivity activity,
                                    final androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller,
                                    final String fileName, final String extension,
                                    final byte[] data, final DownloadCallback callback) {
        downloadWithStoragePermission(activity, openSaveDocumentIntentResultCaller, fileName, extension, data, false, callback);
    }

    /**
     * Downloads a file once storage permission has been granted.
     * @param activity The Activity downloading from
     * @param openSaveDocumentIntentResultCaller The launcher for the save document intent, or null
     * @param fileName The name for the file
     * @param extension the file extension
     * @param data the byte data to be saved
     * @param skipWarning If true, the download warning is skipped
     * @param callback a callback for handling success / failure to download.
     */
    public static void downloadWithStoragePermission(MyChartActivity activity,
                                                     androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller,
                                                     String fileName, String extension,
                                                     byte[] data, boolean skipWarning, DownloadCallback callback) {
        // Only a granted permission leads to a save. Dismissal, denial and permanent denial call
        // none of the DownloadCallback methods.
        PermissionUtil.PermissionRequestCallback permissionRequestCallback;
        permissionRequestCallback = new PermissionUtil.PermissionRequestCallback() {

            @Override
            public void onPermissionDialogDismissed() {

            }

            @Override
            public void onPermissionGranted() {
                try {
                    // An IllegalStateException from starting the download is reported to the
                    // callback as a failure.
                    startDownload(activity, openSaveDocumentIntentResultCaller, fileName, extension, data, skipWarning, callback);
                } catch (IllegalStateException ignored) {
                    callback.onFailure();
                }
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionPermanentlyDenied() {

            }
        };

        // Check permission to access storage before attempting download
        PermissionUtil.requestPermission(activity, PermissionGroup.STORAGE,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_storage_permission_error_title,
                R.string.wp_storage_permission_error_message,
                permissionRequestCallback);
    }

    /**
     * Reads the backing file from disk and downloads its contents.
     */
    public static void downloadFileFromDisk(MyChartActivity activity, String fileName, String extension, File file, DownloadCallback callback) {
        byte[] data = null;
        try {
            // On IOException the callback gets onFailure and data stays null, so nothing is
            // downloaded.
            data = readFileBytes(file);
        } catch (IOException ex) {
            callback.onFailure();
        }
        if (data != null) {
            // A null result caller means the save picker goes through startActivityForResult on
            // the activity.
            downloadFile(activity, null, fileName, extension, data, callback);
        }
    }

    private static void onWarningDontAskAgain(Activity activity, androidx.activity.result.ActivityResultLauncher<Intent> openSaveDocumentIntentResultCaller, String filename, String extension, byte[] data, DownloadCallback callback, DialogInterface dialog, int which) {
        ThisDeviceStore.setBiometricEnabledGlobal(true);
        saveFile(activity, openSaveDocumentIntentResultCaller, filename, extension, data, callback);
    }

    private static void onWarningNegative(DownloadCallback callback, DialogInterface dialogInterface, int which) {
        callback.onDeclined();
    }

    private static void onWarningDismissed(DownloadCallback callback, DialogInterface dialogInterface) {
        callback.onDeclined();
    }

    /**
     * Clears the temporary file cache.
     *
     * @param context context
     */
    public static void clearFileCache(Context context) {
        FileUtil.clearTemporaryFiles(context);
    }

    /**
     * Checks the state of the external storage, mainly to see if it is still mounted.
     *
     * @return True if storage is mounted, false if otherwise.
     */
    public static boolean isExternalStorageWritable() {
        // isExternalStorageAvailable performs the same check.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks the state of the external storage, mainly to see if it is still mounted.
     *
     * @return True if storage is mounted, false if otherwise.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /** @return whether a captured photo or video can be saved: the external storage is writable */
    public static boolean isCaptureSupported() {
        return isExternalStorageWritable();
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // The length is cast to int, so for a file of 2^31 bytes or more the size wraps around. An
        // empty file gives an empty array.
        byte[] bytesArray = new byte[(int) file.length()];

        FileInputStream fis = null;
        // The stream is closed in finally whether or not the read throws, and the IOException
        // still reaches the caller.
        try {
            fis = new FileInputStream(file);
            fis.read(bytesArray); //read file into bytes[]
        } catch (IOException ex) {
            throw ex;
        } finally {
            ActivityUtils.closeQuietly(fis);
        }
        return bytesArray;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasMicrophone(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
