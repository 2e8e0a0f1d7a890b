// The chrome client base of MyChart web pages: web file inputs, through the file-type chooser, the camera or a picker, back to the page.
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Set;

class MyChartChromeClient extends WebChromeClient {

    private final Fragment m_fragment;
    @Nullable
    private ValueCallback<Uri[]> m_filePathCallback;
    @Nullable
    private String[] m_acceptTypes;
    @Nullable
    private Uri m_captureUri;

    MyChartChromeClient(Fragment fragment) {
        m_fragment = fragment;
    }

    /**
     * Owns the request when the page names accepted types: the user then picks a chooser type, and
     * the answer comes back through onFileReceived or cancelUpload.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes == null) {
            acceptTypes = new String[0];
        }
        cancelUpload();
        m_filePathCallback = filePathCallback;
        m_acceptTypes = acceptTypes;
        Set<FileChooserType> allowedTypes = FileUtil.getAllowedChooserTypes(acceptTypes);
        FileUtil.chooseFileTypeFragment(m_fragment, allowedTypes);
        if (allowedTypes.isEmpty()) {
            // Nothing can be chosen, so the page is answered at once.
            cancelUpload();
        }
        return true;
    }

    /** The intent that gets a file of the chosen type, or null (and the upload cancelled) when none can be made. */
    @Nullable
    Intent getUploadIntent(@Nullable FileChooserType type) {
        Context context = m_fragment.getContext();
        if (type == null || context == null || m_filePathCallback == null) {
            cancelUpload();
            return null;
        }
        String[] acceptTypes = m_acceptTypes != null ? m_acceptTypes : new String[0];
        Intent intent = null;
        m_captureUri = null;
        switch (type) {
            case ImageTaker:
                m_captureUri = FileUtil.createImageUri(context);
                intent = m_captureUri != null ? FileUtil.createImageCaptureIntent(m_captureUri) : null;
                break;
            case ImageChooser:
                intent = FileUtil.createImageIntent(acceptTypes);
                break;
            case VideoTaker:
                m_captureUri = FileUtil.createVideoUri(context);
                intent = m_captureUri != null ? FileUtil.createVideoCaptureIntent(m_captureUri) : null;
                break;
            case VideoChooser:
                intent = FileUtil.createVideoIntent(acceptTypes);
                break;
            case FileChooser:
                intent = FileUtil.createAnyFileIntent();
                break;
        }
        if (intent == null) {
            cancelUpload();
        }
        return intent;
    }

    /** Hands the picked or captured file to the page; camera results carry no data, the file is the prepared URI. */
    void onFileReceived(FileChooserType type, @Nullable Intent data) {
        if (m_filePathCallback == null) {
            return;
        }
        Uri uri;
        if (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker) {
            uri = m_captureUri;
        } else {
            uri = data != null ? data.getData() : null;
        }
        m_filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : new Uri[0]);
        clear();
    }

    /** Answers a pending file input with nothing, so the page does not wait. */
    void cancelUpload() {
        if (m_filePathCallback != null) {
            m_filePathCallback.onReceiveValue(new Uri[0]);
        }
        clear();
    }

    private void clear() {
        m_filePathCallback = null;
        m_acceptTypes = null;
        m_captureUri = null;
    }
}
