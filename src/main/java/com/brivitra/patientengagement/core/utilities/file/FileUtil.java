package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.GenericUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Set of convenience utility functions related to file operations.
 */
public class FileUtil {

    /**
     * Raw Sets holding lowercase extensions without a leading dot; lookups lowercase and strip
     * dots before checking membership.
     */
    private static Set imageExtensions;
    private static Set videoExtensions;
    private static Set documentExtensions;

    static {
        // sets of acceptable extensions for each type
        String[] imgArr = {"jpg", "jpeg", "png", "bmp", "tif", "tiff"};
        // Fixed whitelists: an extension not listed here never enables the matching chooser type,
        // even when MimeTypeMap knows it.
        imageExtensions = new HashSet<>(Arrays.asList(imgArr));
        String[] vidArr = {"mov", "mp4", "3gp", "3gpp"};
        videoExtensions = new HashSet<>(Arrays.asList(vidArr));
        String[] docArr = {"doc", "docx", "pdf"};
        documentExtensions = new HashSet<>(Arrays.asList(docArr));
    }

    /**
     * Handle the result of the request for permissions that can be used to request file chooser data.
     * If the result fits one of the cases, the activity's {@link
     * FileChooserTypeSelectionListener} will be called.
     *
     * @param requestCode  the requestCode passed to the
     *                     {@link FragmentActivity#onRequestPermissionsResult}
     *                     method.
     * @param permissions  the permissions passed to the
     *                     {@link FragmentActivity#onRequestPermissionsResult}
     *                     method.
     * @param results      the results passed to the
     *                     {@link FragmentActivity#onRequestPermissionsResult} method.
     * @param activity     the activity handling the permissions request
     * @param userContext  the user context
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                      @NonNull int[] results, @NonNull FragmentActivity activity,
                                                      @NonNull UserContext userContext) {
        // get the type corresponding to this request
        FileChooserType chooserType = FileChooserType.fromValue(requestCode);
        // The request code doubles as the FileChooserType value, which is how
        // proceedWithChosenType* issues the request; other codes belong to other callers.
        if (chooserType == null) {
            // this was not a permission request made by this utility
            return;
        }

        // check whether permission was granted
        if (results.length > 0) {
            // Granted only if every requested permission is granted; one denial fails the whole
            // choice.
            boolean shouldGo = true;
            boolean shouldShowRationale = false;

            // Multiple permissions may have been requested. We have to check each one individually
            for (int i = 0; i < results.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationaleForThisPermission
                            = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                    // A denied permission with no rationale to show means the system will no
                    // longer prompt, so only the settings page can grant it.
                    if (!showRationaleForThisPermission) {
                        // The system will not ask for this permission again. Show the settings dialog.
                        shouldShowRationale = true;
                    }

                    // The user has not granted all the required permissions
                    shouldGo = false;
                }
            }

            // Permanent denial takes precedence over an ordinary denial; the settings dialog is
            // shown and the choice still ends as canceled.
            if (shouldShowRationale) {
                // Show a dialog that allows the user to go to the settings to change the permission
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                DialogFragment dialog = createPermissionRationaleDialog(
                        activity, userContext, chooserType);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, null);
                transaction.commitNow();

                // Notify listener that user has canceled type selection.
                ((FileChooserTypeSelectionListener) activity).onUserCanceledTypeSelection();
            } else if (shouldGo) {
                // we have permission, can proceed
                ((FileChooserTypeSelectionListener) activity).onUserChoseType(chooserType);
            } else {
                // does not have permission
                ((FileChooserTypeSelectionListener) activity).onUserCanceledTypeSelection();
            }
        } else {
            // request was cancelled
            ((FileChooserTypeSelectionListener) activity).onUserCanceledTypeSelection();
        }
    }

    /**
     * Handle the result of the request for permissions that can be used to request file chooser data.
     * If the result fits one of the cases, the fragments's {@link
     * FileChooserTypeSelectionListener} will be called.
     *
     * @param requestCode  the requestCode passed to the
     *                     {@link FragmentActivity#onRequestPermissionsResult}
     *                     method.
     * @param permissions  the permissions passed to the
     *                     {@link FragmentActivity#onRequestPermissionsResult}
     *                     method.
     * @param results      the results passed to the
     *                     {@link FragmentActivity#onRequestPermissionsResult} method.
     * @param fragment     the fragment making the permission request
     * @param userContext  the user context
     */
    public static void handleFragmentPermissionResult(int requestCode, @NonNull String[] permissions,
                                                      @NonNull int[] results, @NonNull Fragment fragment,
                                                      @NonNull UserContext userContext) {
        // get the type corresponding to this request
        FileChooserType chooserType = FileChooserType.fromValue(requestCode);
        // Same request code contract as the activity variant.
        if (chooserType == null) {
            // this was not a permission request made by this utility
            return;
        }

        // check whether permission was granted
        if (results.length > 0) {
            boolean shouldGo = true;
            boolean shouldShowRationale = false;

            // Multiple permissions may have been requested. We have to check each one individually
            for (int i = 0; i < results.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationaleForThisPermission
                            = fragment.shouldShowRequestPermissionRationale(permissions[i]);
                    if (!showRationaleForThisPermission) {
                        // The system will not ask for this permission again. Show the settings dialog.
                        shouldShowRationale = true;
                    }

                    // The user has not granted all the required permissions
                    shouldGo = false;
                }
            }

            if (shouldShowRationale) {
                // Show a dialog that allows the user to go to the settings to change the permission
                Context context = fragment.getContext();
                FragmentManager fragmentManager = fragment.getFragmentManager();
                // A detached fragment has no context or manager; the dialog is skipped but the
                // cancel is still reported.
                if (context != null && fragmentManager != null) {
                    DialogFragment dialog = createPermissionRationaleDialog(
                            context, userContext, chooserType);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(dialog, null);
                    transaction.commitNow();
                }

                // Notify listener that user has canceled type selection.
                ((FileChooserTypeSelectionListener) fragment).onUserCanceledTypeSelection();
            } else if (shouldGo) {
                // we have permission, can proceed
                ((FileChooserTypeSelectionListener) fragment).onUserChoseType(chooserType);
            } else {
                // does not have permission
                ((FileChooserTypeSelectionListener) fragment).onUserCanceledTypeSelection();
            }
        } else {
            // request was cancelled
            ((FileChooserTypeSelectionListener) fragment).onUserCanceledTypeSelection();
        }
    }

    /**
     * Writes the specified byte array to the specified {@link ParcelFileDescriptor}
     *
     * @param descriptor ParcelFileDescriptor to write bytes to
     * @param bytes      bytes to write
     */
    public static void writeBytesToDescriptor(ParcelFileDescriptor descriptor, byte[] bytes) {
        // Null or empty input writes nothing and leaves the descriptor untouched.
        if (descriptor == null || bytes == null || bytes.length == 0) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // Closing this stream closes the underlying descriptor as well, so callers must not
            // reuse it afterwards.
            fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        } catch (IOException ex) {
            // write failures are ignored
        } finally {
            GenericUtil.closeQuietly(fileOutputStream);
        }
    }

    /**
     * A generic interface for any objects that wish to react to file selections.
     */
    public interface FileChooserTypeSelectionListener {
        /**
         * Called when the user has chosen a file chooser type. If the object implementing this
         * method has permission to use the file chooser type, they should call this method with
         * the chosen type.
         *
         * @param type The file chooser type that the user chose.
         */
        @SuppressWarnings("checkstyle:visibilitymodifier")
        void onUserChoseType(FileChooserType type);

        /**
         * Called when the user has opted to cancel the file chooser.
         */
        @SuppressWarnings("checkstyle:visibilitymodifier")
        void onUserCanceledTypeSelection();
    }

    /**
     * Handles the user's decision to open the app details setting page from the permission rationale
     * dialogs.
     *
     * @param context  Context used to open the app details settings.
     */
    static void openAppDetailsFromDialog(Context context) {
        // Package-level entry point used by the rationale dialog's positive button.
        openAppDetailsSettings(context);
    }

    /**
     * Proceeds to ask for permissions after the user chose a particular type of input.
     *
     * @param activity Activity that handles the permission requests.
     * @param type     The type the user chose.
     */
    static void proceedWithChosenTypeActivity(FragmentActivity activity, FileChooserType type) {
        // check for and request necessary permissions
        String[] missingPermissions = type.getMissingPermissions(activity);
        // With everything granted the listener is called at once; otherwise the result arrives
        // later through handle*PermissionResult with the type value as request code.
        if (missingPermissions.length == 0) {
            ((FileChooserTypeSelectionListener) activity).onUserChoseType(type);
        } else {
            // type.getValue() is the request code that onRequestPermissionsResult decodes with
            // fromValue.
            PermissionUtil.requestPermissionsForActivity(
                    activity, missingPermissions, type.getValue());
        }
    }

    /**
     * Proceeds to ask for permissions after the user chose a particular type of input.
     *
     * @param fragment Fragment that handles the permission requests.
     * @param type     The type the user chose.
     */
    static void proceedWithChosenTypeFragment(Fragment fragment, FileChooserType type) {
        // check for and request necessary permissions
        String[] missingPermissions = type.getMissingPermissions(fragment.getContext());
        if (missingPermissions.length == 0) {
            ((FileChooserTypeSelectionListener) fragment).onUserChoseType(type);
        } else {
            // type.getValue() is the request code that handleFragmentPermissionResult decodes with
            // fromValue.
            PermissionUtil.requestPermissionsForFragment(
                    fragment, missingPermissions, type.getValue());
        }
    }

    /**
     * Clears orphaned files from directoryName if the key markOrphanedFilesKeyName has not yet been
     * set. If files have been cleared, this key will be updated.
     *
     * @param context An Android context.
     */
    public static void clearOrphanedFiles(Context context) {
        String markOrphanedFilesKeyName = "HAS_CLEARED_ORPHANED_FILES";
        String sharedPrefsName = "_sys";
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        // Runs the cleanup at most once per install: the flag persists in the "_sys" preferences
        // and is only set after deletion is attempted.
        if (!prefs.getBoolean(markOrphanedFilesKeyName, false)) {
            String directoryName = "imageDir";
            // getDir creates the directory if absent, so it is deleted again right after its
            // contents.
            File dir = context.getDir(directoryName, Context.MODE_PRIVATE);
            deleteRecursively(dir, true);
            // Deletion results are ignored; the flag is set even if some files remain.
            dir.delete();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(markOrphanedFilesKeyName, true);
            editor.apply();
        }
    }

    /**
     * Clear the contents of any directory used exclusively for storing temporary files
     *
     * @param context system context
     */
    public static void clearTemporaryFiles(Context context) {
        // A null context is a no-op rather than an error.
        if (context == null) {
            return;
        }
        // Only contents are removed; the directories themselves are kept for reuse.
        deleteContentsOf(getOrCreateDirectory(context, FileType.MYCHART_EXTERNAL_TEMPORARY));
        deleteContentsOf(getOrCreateDirectory(context, FileType.MYCHART_INTERNAL_CACHE));
    }

    private static boolean containsDocumentExtension(String[] extensions) {
        for (String docExt : extensions) {
            // Entries may be comma-separated lists and may carry dots, e.g. ".PDF, .doc" becomes
            // "PDF" and "doc", which trim and lowercase to "pdf" and "doc".
            String[] split = docExt.replaceAll("\\.", "").split(",");
            for (String document : split) {
                document = document.toLowerCase().trim();
                if (documentExtensions.contains(document)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory.
     */
    private static void deleteRecursively(File file, boolean deleteSelf) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when the path is not a directory, so that
            // case is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File sub : children) {
                    deleteRecursively(sub, true);
                }
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    private static void deleteContentsOf(File file) {
        deleteRecursively(file, false);
    }

    /**
     * Gets the file chooser types that can be used based on the allowed file extensions.
     *
     * @param allowableExtensions Allowed file extensions.
     * @return Allowed chooser types based on allowed extensions.
     */
    public static Set<FileChooserType> getAllowedChooserTypes(String[] allowableExtensions) {
        Set<FileChooserType> allowableTypes = new HashSet<>();
        // An empty array or a null or empty first entry means no restriction, and every chooser
        // type is allowed.
        boolean allExt = allowableExtensions.length == 0 || StringUtils.isNullOrEmpty(allowableExtensions[0]);

        boolean hasImageExtension =
                allExt || getImageMimeTypes(allowableExtensions).length > 0;
        if (hasImageExtension) {
            allowableTypes.add(FileChooserType.ImageTaker);
            allowableTypes.add(FileChooserType.ImageChooser);
        }

        boolean hasVideoExtension =
                allExt || getVideoMimeTypes(allowableExtensions).length > 0;
        if (hasVideoExtension) {
            allowableTypes.add(FileChooserType.VideoTaker);
            allowableTypes.add(FileChooserType.VideoChooser);
        }

        boolean hasDocumentExtension =
                allExt || containsDocumentExtension(allowableExtensions);
        if (hasDocumentExtension) {
            allowableTypes.add(FileChooserType.FileChooser);
        }

        // An empty set means nothing matched the given extensions.
        return allowableTypes;
    }

    public static File getOrCreateDirectory(Context context, FileType type) {
        File dir = type.getPath(context);
        // mkdir creates only the last path level, and its result is ignored; the returned
        // directory may still not exist.
        dir.mkdir();
        return dir;
    }

    /**
     * @return An intent to allow the user to pick any file stored locally
     */
    public static Intent createAnyFileIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // This call is overwritten by the setFlags call below, so FLAG_ACTIVITY_NEW_DOCUMENT does
        // not survive in the final intent.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }

    /**
     * Removes the types the device lacks hardware for, then either proceeds with the single
     * remaining type or lets the user choose among the remaining types.
     *
     * @param activity     the activity that will handle the permission requests
     * @param allowedTypes the allowed file chooser types
     */
    public static void showChooserTypeSelection(final FragmentActivity activity, final Set<FileChooserType> allowedTypes) {
        // The caller's set is modified in place: types without the necessary hardware are removed
        // from it.
        for (Iterator<FileChooserType> it = allowedTypes.iterator(); it.hasNext(); ) {
            if (!it.next().hasNecessaryHardware(activity)) {
                it.remove();
            }
        }

        // check for number of remaining choices
        if (allowedTypes.size() < 1) {
            // With nothing left the call simply returns and no listener callback fires.
            return;
        }

        // A single remaining type skips the dialog and goes straight to the permission check.
        if (allowedTypes.size() == 1) {
            FileChooserType type = allowedTypes.toArray(new FileChooserType[0])[0];
            proceedWithChosenTypeActivity(activity, type);
            return;
        }

        // There are multiple possible options to display.
        // launch our type selection dialog
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            // The dialog has no target fragment, so the activity must implement the listener.
            FileChooserTypeSelectionDialogFragment dialog = FileChooserTypeSelectionDialogFragment.newInstance(allowedTypes);
            dialog.show(fragmentManager, null);
        }
    }

    /**
     * Removes the types the device lacks hardware for, then either proceeds with the single
     * remaining type or lets the user choose among the remaining types.
     *
     * @param fragment     the fragment that will handle the permissions requests
     * @param allowedTypes the allowed file chooser types
     */
    public static void chooseFileTypeFragment(final Fragment fragment, final Set<FileChooserType> allowedTypes) {
        Context context = fragment.getContext();
        // A detached fragment has no context; nothing is done and no callback fires.
        if (context == null) {
            return;
        }
        // The caller's set is modified in place: types without the necessary hardware are removed
        // from it.
        for (Iterator<FileChooserType> it = allowedTypes.iterator(); it.hasNext(); ) {
            if (!it.next().hasNecessaryHardware(context)) {
                it.remove();
            }
        }

        // check for number of remaining choices
        if (allowedTypes.size() < 1) {
            return;
        }

        if (allowedTypes.size() == 1) {
            FileChooserType type = allowedTypes.toArray(new FileChooserType[0])[0];
            proceedWithChosenTypeFragment(fragment, type);
            return;
        }

        // There are multiple possible options to display.
        // launch our type selection dialog
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            // The dialog reports back to this fragment as its target.
            FileChooserTypeSelectionDialogFragment dialog = FileChooserTypeSelectionDialogFragment.newInstanceWithTarget(allowedTypes, fragment);
            dialog.show(fragmentManager, null);
        }
    }

    /**
     * Easy way to get a file in a directory of type `type` with specific  `filename`.
     *
     * @param context  system context
     * @param type     type of directory desired
     * @param filename name of file
     * @return abstract file object
     */
    public static File getFileInDirectory(Context context, FileType type, String filename) {
        // Creates the parent directory if needed, but the returned file itself is not created.
        File exists = getOrCreateDirectory(context, type);
        return new File(exists, filename);
    }

    /**
     * @param allowableExtensions A list of allowable extensions or mime types
     * @return An intent to allow the user to pick a picture.
     */
    public static Intent createImageIntent(String[] allowableExtensions) {
        String[] allowableMimeTypes = getImageMimeTypes(allowableExtensions);
        // When extensions were given but none mapped to an image type, the picker falls back to
        // the whole image whitelist rather than no filter.
        if (allowableExtensions.length > 0 && allowableMimeTypes.length == 0) {
            // The whitelisted extensions such as "jpg" are converted to their MIME types.
            allowableMimeTypes = getImageMimeTypes((String[]) imageExtensions.toArray(new String[0]));
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (allowableMimeTypes.length > 0) {
            i.putExtra(Intent.EXTRA_MIME_TYPES, allowableMimeTypes);
        }
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        // Replaces all previously set flags, including FLAG_ACTIVITY_NEW_DOCUMENT.
        i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }

    /**
     * Create an intent to perform the "pick an image from the camera" action.
     *
     * @param fileUri where to write the image resulting from the new intent.
     * @return an intent to perform the image capture action.
     */
    public static Intent createImageCaptureIntent(Uri fileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return intent;
    }

    private static String[] getImageMimeTypes(String[] allowableExtensions) {
        ArrayList<String> imageMimeTypes = new ArrayList<>();
        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
        for (String allowableType : allowableExtensions) {
            // All dots are removed, so ".jpg" becomes "jpg" and a MIME string like "image/jpeg"
            // keeps its slash.
            allowableType = allowableType.replaceAll("\\.", "");
            String[] splitImgType = allowableType.split(",");

            for (String imgType : splitImgType) {
                // The wildcard is passed through unchanged since MimeTypeMap cannot map it.
                if (imgType.equals("image/*")) {
                    imageMimeTypes.add(imgType);
                } else {
                    // A real MIME type is first turned into its extension so that it can be
                    // checked against the whitelist.
                    if (mimeMap.hasMimeType(imgType)) {
                        // getExtensionFromMimeType can return null, which is skipped below.
                        imgType = mimeMap.getExtensionFromMimeType(imgType);
                    }
                    if (imgType != null) {
                        imgType = imgType.toLowerCase().trim();
                        if (imageExtensions.contains(imgType)) {
                            // The whitelisted extension is converted back to a MIME type, e.g.
                            // "jpg" becomes "image/jpeg".
                            imageMimeTypes.add(mimeMap.getMimeTypeFromExtension(imgType));
                        }
                    }
                }
            }
        }
        return imageMimeTypes.toArray(new String[0]);
    }

    /**
     * @param context the context
     * @return the file provider authority used for sharing files
     */
    public static String getFileProviderAuthority(Context context) {
        // This authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws.
        return context.getPackageName() + ".epic.mychart.android.library.fileprovider";
    }

    /**
     * Create an alert dialog fragment that informs the user they require additional permissions
     * to pick data using the specified file chooser type.
     *
     * @param context     The context from which this alert dialog fragment will be created.
     * @param userContext The user context from which this alert dialog fragment will be created.
     * @param type        The file chooser type for which permissions are required.
     * @return An alert dialog fragment that informs the user they require additional permissions
     * to pick data using the specified file chooser type.
     */
    private static DialogFragment createPermissionRationaleDialog(
            final Context context, @NonNull UserContext userContext, FileChooserType type) {
        String dialogTitle = context.getString(type.getPermissionErrorTitle());
        String dialogMessage = context.getString(type.getPermissionErrorMessage());
        String fixIt = context.getString(R.string.wp_core_permissions_set_permissions_button);
        String cancel = context.getString(R.string.wp_core_permissions_nevermind_button);

        AlertUtil.AlertDialogFragment dialog = AlertUtil.createOrganizationAlert(
                context, userContext, dialogTitle, dialogMessage, true);
        // handle resolution of permission issues on button selection
        dialog.setPositiveButton(fixIt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppDetailsFromDialog(context);
            }
        });
        // A null listener makes the negative button simply dismiss the dialog.
        dialog.setNegativeButton(cancel, null);
        return dialog;
    }

    /**
     * Opens this app's details settings in the device's settings.
     *
     * @param context the context
     */
    private static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A "package:" URI tells the settings screen which app's details to open.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Creates an intent to pick a video.
     *
     * @param allowableExtensions A list of allowable extensions
     * @return An intent to pick a video.
     */
    public static Intent createVideoIntent(String[] allowableExtensions) {

        String[] allowableMimeTypes = getVideoMimeTypes(allowableExtensions);
        if (allowableExtensions.length > 0 && allowableMimeTypes.length == 0) {
            // When extensions were given but none mapped to a video type, the picker falls back to
            // the whole video whitelist rather than no filter.
            allowableMimeTypes = getVideoMimeTypes((String[]) videoExtensions.toArray(new String[0]));
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (allowableMimeTypes.length > 0) {
            i.putExtra(Intent.EXTRA_MIME_TYPES, allowableMimeTypes);
        }
        i.setType("video/*");
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Replaces all previously set flags, including FLAG_ACTIVITY_NEW_DOCUMENT.
        i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }

    /**
     * Create an intent to perform the "pick video from the camera" action.
     *
     * @param fileUri where to write the video resulting from the new intent.
     * @return an intent to perform the video capture action.
     */
    public static Intent createVideoCaptureIntent(Uri fileUri) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int VIDEO_QUALITY_LOW = 0;
        // EXTRA_VIDEO_QUALITY takes 0 for low and 1 for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, VIDEO_QUALITY_LOW);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // Replaces the NEW_DOCUMENT flag set just above; only the URI grant flags remain.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static String[] getVideoMimeTypes(String[] allowableExtensions) {
        ArrayList<String> videoMimeTypes = new ArrayList<>();
        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
        for (String allowableType : allowableExtensions) {
            allowableType = allowableType.replaceAll("\\.", "");
            String[] splitVideoType = allowableType.split(",");

            for (String videoType : splitVideoType) {
                if (videoType.equals("video/*")) {
                    videoMimeTypes.add(videoType);
                } else {
                    // A real MIME type is first turned into its extension so that it can be
                    // checked against the whitelist.
                    if (mimeMap.hasMimeType(videoType)) {
                        videoType = mimeMap.getExtensionFromMimeType(videoType);
                    }
                    if (videoType != null) {
                        videoType = videoType.toLowerCase().trim();
                        // make sure this is in our set of allowable types
                        if (videoExtensions.contains(videoType)) {
                            videoMimeTypes.add(mimeMap.getMimeTypeFromExtension(videoType));
                        }
                    }
                }
            }
        }
        return videoMimeTypes.toArray(new String[0]);
    }

    /**
     * Creates an empty file in the cache directory with the specified extension.
     * @param context Context from which to get the cache directory.
     * @param extension File extension to use. Include the leading period.
     * @return Uri of the created file.
     */
    @SuppressWarnings("SameParameterValue")
    public static Uri createTempFileUri(Context context, String extension) {
        // Use the current time as the file name prefix
        String basePhotoName = String.valueOf(System.currentTimeMillis());

        // Create the containing directory if it does not already exist
        File exists = getOrCreateDirectory(context, FileType.MYCHART_INTERNAL_CACHE_SHARED);
        // getOrCreateDirectory ignores mkdir failures, so existence is checked again here and
        // mkdirs also creates missing parent directories.
        if (!exists.exists()) {
            if (!exists.mkdirs()) {
                // Could not create directory
                return null;
            }
        }

        // create the file
        File tempFile;
        try {
            // createTempFile adds random characters after the prefix, so names stay unique within
            // the same millisecond; it needs a prefix of at least three characters, which a
            // millisecond timestamp always gives.
            tempFile = File.createTempFile(basePhotoName, extension, exists);
            // deleteOnExit only runs on a normal JVM exit, which an Android process seldom
            // reaches, so clearing the cache is what actually removes these files.
            tempFile.deleteOnExit();
        } catch (IOException e) {
            // A null return means the file could not be created; callers must handle it.
            return null;
        }

        // The file must lie under a path configured for this FileProvider authority, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), tempFile);
    }

    /**
     * Creates a new image URI in the system's temporary directory.
     * @param context Context used to retrieve data from the file provider.
     * @return URI to the generated temp image
     */
    public static Uri createImageUri(Context context) {
        // ".jpg" is not the actual filename; it is used to get the file extension.
        return createTempFileUri(context, ".jpg");
    }

    /**
     * Creates a new video URI in the system's temporary directory.
     * @param context Context used to retrieve data from the file provider.
     * @return URI to the generated temp video
     */
    public static Uri createVideoUri(Context context) {
        // ".mp4" is not the actual filename; it is used to get the file extension.
        return createTempFileUri(context, ".mp4");
    }

    /**
     * Enum for the options of places to retrieve files from.
     */
    public enum FileType {
        /**
         * A folder on the external memory that the user can access; this directory will NOT be
         * cleared unless the app is uninstalled.
         */
        MYCHART_EXTERNAL_PERMANENT {
            @Override
            public File getPath(Context context) {
                // getExternalFilesDir can return null when external storage is unavailable; new
                // File then resolves "mychartperm" as a relative path.
                File exists = context.getExternalFilesDir(null);
                return new File(exists, "mychartperm");
            }
        },
        /**
         * A folder on the external memory that the user can access; this directory WILL
         * be cleared.
         */
        MYCHART_EXTERNAL_TEMPORARY {
            @Override
            public File getPath(Context context) {
                // getExternalFilesDir can return null when external storage is unavailable; new
                // File then resolves "mycharttemp" as a relative path.
                File exists = context.getExternalFilesDir(null);
                return new File(exists, "mycharttemp");
            }
        },
        /**
         * A folder on the application's internal memory; this directory WILL NOT be
         * cleared (unless otherwise wanted).
         */
        MYCHART_INTERNAL_PERMANENT {
            @Override
            public File getPath(Context context) {
                return context.getFilesDir();
            }
        },
        /**
         * A folder on the application's internal memory; this directory WILL
         * be cleared as needed by the operating system when there is a need for memory.
         */
        MYCHART_INTERNAL_CACHE {
            @Override
            public File getPath(Context context) {
                return context.getCacheDir();
            }
        },
        /**
         * A "shared" folder inside the application's cache directory, used for files shared
         * through the file provider.
         */
        MYCHART_INTERNAL_CACHE_SHARED {
            @Override
            public File getPath(Context context) {
                File cacheDir = context.getCacheDir();
                // This subdirectory is where temp files for sharing are created, so the
                // FileProvider paths must include it.
                return new File(cacheDir, "shared");
            }
        };

        /**
         * Abstract method for determining the path of this file type.
         *
         * @param context Any Android context.
         * @return The specified {@link File}
         */
        public abstract File getPath(Context context);
    }
}
