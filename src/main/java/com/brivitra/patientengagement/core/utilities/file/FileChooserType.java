package com.brivitra.patientengagement.core.utilities.file;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways a user can pick a file to upload: take a photo or video, or choose a photo, a video or
 * any file. The value doubles as the permission request code of the choice.
 */
public enum FileChooserType {
    ImageTaker(1, R.string.wp_core_filechooser_take_photo, true),
    ImageChooser(2, R.string.wp_core_filechooser_choose_photo, false),
    VideoTaker(3, R.string.wp_core_filechooser_take_video, true),
    VideoChooser(4, R.string.wp_core_filechooser_choose_video, false),
    FileChooser(5, R.string.wp_core_filechooser_choose_file, false);

    private final int value;
    @StringRes
    private final int buttonText;
    private final boolean usesCamera;

    FileChooserType(int value, @StringRes int buttonText, boolean usesCamera) {
        this.value = value;
        this.buttonText = buttonText;
        this.usesCamera = usesCamera;
    }

    public int getValue() {
        return value;
    }

    @Nullable
    public static FileChooserType fromValue(int value) {
        for (FileChooserType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return whether the device has what this choice needs (a camera, for taking a photo or video)
     */
    public boolean hasNecessaryHardware(@NonNull Context context) {
        return !usesCamera || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @StringRes
    public int getButtonText() {
        return buttonText;
    }

    /**
     * @return the permissions this choice needs that are not granted yet (the camera, for taking
     * a photo or video)
     */
    @NonNull
    public String[] getMissingPermissions(@Nullable Context context) {
        List<String> missing = new ArrayList<>();
        if (usesCamera && (context == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            missing.add(Manifest.permission.CAMERA);
        }
        return missing.toArray(new String[0]);
    }

    @StringRes
    public int getPermissionErrorTitle() {
        return usesCamera ? R.string.wp_core_filechooser_camera_permission_title : R.string.wp_core_filechooser_storage_permission_title;
    }

    @StringRes
    public int getPermissionErrorMessage() {
        return usesCamera ? R.string.wp_core_filechooser_camera_permission_message : R.string.wp_core_filechooser_storage_permission_message;
    }
}
