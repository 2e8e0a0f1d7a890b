package com.ixlato.lib.webclient.ui.main

import android.Manifest
import android.webkit.PermissionRequest

/**
 * Pairs each WebKit resource a page can request with the Android permissions it needs: camera for
 * video, microphone for audio.
 */
enum class WebKitAndroidPermission(val webkit: String, val android: List<String>) {
    VideoCapture(PermissionRequest.RESOURCE_VIDEO_CAPTURE, listOf(Manifest.permission.CAMERA)),
    AudioCapture(
        PermissionRequest.RESOURCE_AUDIO_CAPTURE,
        listOf(Manifest.permission.RECORD_AUDIO)
    )
}
