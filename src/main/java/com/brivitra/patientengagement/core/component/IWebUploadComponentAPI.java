/*
 * Takes a web file chooser request for an activity, given the accepted types and the ValueCallback
 * that receives the picked URIs, and returns a boolean result.
 */
package com.brivitra.patientengagement.core.component;

import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * Component API for Web Upload integrations.
 */
public interface IWebUploadComponentAPI extends IComponentAPI {

    boolean handleFileChooser(@NonNull FragmentActivity activity, @NonNull ValueCallback<Uri[]> filePathCallback, @NonNull String[] acceptedTypes);
}
