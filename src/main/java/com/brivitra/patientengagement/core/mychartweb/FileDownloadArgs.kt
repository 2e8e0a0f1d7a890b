package com.brivitra.patientengagement.core.mychartweb

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.webkit.CookieManager
import android.webkit.URLUtil
import com.brivitra.patientengagement.core.session.OrganizationContext
import kotlinx.parcelize.Parcelize

/**
 * A file download a web page asked for (as a WebView DownloadListener reports it), kept until the
 * user confirms it and then handed to the system DownloadManager.
 */
@Parcelize
class FileDownloadArgs(
    private val uri: Uri,
    private val userAgent: String?,
    private val contentDisposition: String?,
    private val mimeType: String?,
    private val contentLength: Long,
) : Parcelable {

    /**
     * Builds the download request: the page's cookies and user agent go with it, the file lands in
     * the public Downloads folder under the name the server gave it, and a notification shows the
     * progress, described with the organization's MyChart name.
     */
    fun createRequest(context: Context, organizationContext: OrganizationContext?): DownloadManager.Request {
        val url = uri.toString()
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val request = DownloadManager.Request(uri)
        CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
        userAgent?.let { request.addRequestHeader("User-Agent", it) }
        mimeType?.let { request.setMimeType(it) }
        request.setTitle(fileName)
        organizationContext?.getOrganization()?.getMyChartBrandName()?.let { request.setDescription(it) }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        return request
    }
}
