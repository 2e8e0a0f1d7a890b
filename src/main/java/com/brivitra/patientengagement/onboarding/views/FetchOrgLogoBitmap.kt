package com.brivitra.patientengagement.onboarding.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.HttpURLConnection
import java.net.URL

// Tries to load the org logo image from the provided URL.
internal fun OrgTermsConditionsView.runFetch(): Bitmap? {
    val orgLogoUrl: String = this.orgLogoUrl.value ?: return null
    // A malformed URL throws here; the caller catches it.
    val url = URL(orgLogoUrl)
    val connection = url.openConnection() as HttpURLConnection
    try {
        connection.doInput = true
        connection.connect()
        val inputStream = connection.inputStream
        // Returns null when the stream cannot be decoded as an image; the stream is closed and
        // the connection disconnected afterwards.
        return inputStream.use { BitmapFactory.decodeStream(it) }
    } finally {
        connection.disconnect()
    }
}
