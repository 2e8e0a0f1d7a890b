package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Downloads a file and returns the location of where it was downloaded to.
 *
 * @param webView The web view that will download the file.
 * @param context The context for getting where the file should be downloaded.
 * @param lifecycleOwner The lifecycle owner for the download manager.
 * @param activityResultCaller The activity result caller for the download manager.
 * @param onDownloadComplete A closure that is called when the download completes or fails. The result will be the [DownloadResult] that contains the location of the downloaded file as well as its mime type.
 * @param directory The directory that the downloaded file should be placed in. Defaults to null, which will indicate that the file should be placed in the app's internal cache.
 */
class CoreWebViewDownloadManager(
    private val webView: WebView,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val activityResultCaller: ActivityResultCaller,
    private val onDownloadComplete: (Result<DownloadResult>) -> Unit,
    directory: Uri? = null
) : DownloadListener, DefaultLifecycleObserver {

    /**
     * Handles the case when file download fails due to missing permissions.
     */
    class MissingPermissionsException :
        Exception("The application does not have the necessary permissions to download files")

    /**
     * Handles the case where a download is attempted on a url that isn't properly formed.
     */
    class MalformedUrlException(private val url: String?, cause: Throwable? = null) :
        Exception("The provided URL '$url' is malformed", cause)

    /**
     * Handles the case where a download request is performed for a scheme that is not supported.
     *
     * Only the http, https and blob schemes are supported.
     */
    class UnsupportedUriSchemeException(private val scheme: String?) :
        Exception("The provided URI scheme '$scheme' is not supported")

    /**
     * Handles the case when the download is unable to handle the HTTP response code.
     */
    class UnhandledHttpResponseCodeException(result: HttpDownloadResult.UnhandledHttpResponseCode) :
        Exception("Unhandled HTTP code: ${result.code}")

    /**
     * Handles the case when a WebView redirects to an invalid URL.
     */
    class BadRedirectException :
        Exception("Failed to get the redirect URL")

    /**
     * Handles the case when the JavaScript interface of the download manager fails.
     */
    class JavaScriptException(message: String) :
        Exception(message)

    /**
     * Describes the results of attempting to download a file over HTTP or HTTPS.
     */
    sealed class HttpDownloadResult {
        data object Success : HttpDownloadResult()
        data object Redirect : HttpDownloadResult()
        data class UnhandledHttpResponseCode(val code: Int) : HttpDownloadResult()
    }

    private inner class StoragePermissionManager {

        private var parentJob: CompletableDeferred<Boolean> =
            CompletableDeferred(lifecycleOwner.lifecycleScope.coroutineContext[Job])

        // Launches the storage permission request and reports its result
        private val permissionLauncher = activityResultCaller.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionStatusMap ->
            notifyPermissionResult(permissionStatusMap)
        }

        private fun notifyPermissionResult(permissionStatusMap: Map<String, Boolean>) {
            parentJob.complete(
                permissionStatusMap.values.all { permissionStatus ->
                    permissionStatus
                }
            )
        }

        fun requestPermissions(): Deferred<Boolean> {
            if (parentJob.isCompleted) {
                parentJob = CompletableDeferred(lifecycleOwner.lifecycleScope.coroutineContext[Job])
            }
            PermissionUtil.requestPermissions(
                context,
                PermissionGroup.STORAGE,
                permissionLauncher
            )
            return parentJob
        }
    }

    /**
     * Represents the results of downloading a file.
     *
     * @param uri The Uri of where the downloaded filed was placed.
     * @param mimeType The mime type of the downloaded file.
     */
    data class DownloadResult(
        val uri: Uri,
        val mimeType: String
    )

    val downloadDirectory =
        directory?.toFile() ?: FileUtil.getOrCreateDirectory(
            context,
            FileUtil.FileType.MYCHART_INTERNAL_CACHE
        ).resolve("DownloadManager+${UUID.randomUUID()}/")

    private val storagePermissionManager = StoragePermissionManager()

    private val ownsDownloadDirectory = directory == null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        webView.addJavascriptInterface(this, "CoreWebViewDownloadManager")
    }

    /**
     * Extract the redirect URL from a 30X response.
     */
    private fun getRedirectUri(connection: HttpURLConnection): Uri? {
        val redirectLocationName = "Location"

        val redirectLocation =
            connection.getHeaderField(redirectLocationName)

        return if (isRedirect(connection) && redirectLocation != null) {
            redirectLocation.toUri()
        } else {
            null
        }
    }

    /**
     * Returns true if the connection was redirected.
     */
    private fun isRedirect(connection: HttpURLConnection): Boolean = when (connection.responseCode) {
        HttpURLConnection.HTTP_MOVED_PERM,
        HttpURLConnection.HTTP_MOVED_TEMP,
        HttpURLConnection.HTTP_SEE_OTHER -> true
        else -> false
    }

    private suspend fun handleDownload(
        uri: Uri,
        fileName: String,
        userAgent: String?,
        mimeType: String?
    ): Result<Uri> = withContext(Dispatchers.IO) {
        val uniqueDirectory = createUniqueDirectory()
        when (uri.scheme) {
            "http", "https" -> {
                val outputFile = uniqueDirectory.resolve(fileName)
                executeDownload(
                    uri,
                    userAgent,
                    mimeType,
                    outputFile
                )
            }

            "blob" -> {
                // Blob downloads are saved as "download" followed by the file name's extension, if any.
                val fileExtension = fileName.substringAfterLast(".", "")
                val outputPath = "download${fileExtension.takeIf { fileExtension.isNotEmpty() }
                    ?.run { ".$this" } ?: ""}"
                val outputFile = uniqueDirectory.resolve(outputPath)
                downloadFromBlob(
                    outputFile,
                    uri
                )
            }

            else -> {
                Result.failure(UnsupportedUriSchemeException(uri.scheme))
            }
        }
    }

    private suspend fun requestStoragePermission(): Boolean {
        return storagePermissionManager.requestPermissions().await()
    }

    private val pendingDownloads = ConcurrentHashMap<String, Continuation<String>>()

    private fun createUniqueDirectory(): File = downloadDirectory.resolve(UUID.randomUUID().toString()).apply {
        mkdirs()
    }

    /**
     * Using its URI, attempt to download the resource pointed to by the URI into the specified file.
     * @return The URI of the downloaded file, or a failure if no download took place.
     */
    private suspend fun executeDownload(
        uri: Uri,
        userAgent: String?,
        mimetype: String?,
        file: File
    ): Result<Uri> = withContext(Dispatchers.IO) {
        val url = uri.parseUrl().getOrElse {
            return@withContext Result.failure(it)
        }
        val connection = runCatching {
            url.openConnection()
        }.getOrElse {
            return@withContext Result.failure(it)
        } as HttpURLConnection
        connection.apply {
            requestMethod = "GET"

            setRequestProperty("User-Agent", userAgent)
            setRequestProperty(
                "Cookie",
                WebUtil.getCookieHeader(WebUtil.getCookies(uri.toString()))
            )
            // Forward the mime type reported by the WebView, or accept anything.
            setRequestProperty(
                "Accept",
                mimetype?.takeIf { it.isNotBlank() } ?: "*/*"
            )
        }
        try {
            when (val code = connection.connectAndUse { fetchToFile(file) }) {
                HttpDownloadResult.Success -> Result.success(file.toUri())
                HttpDownloadResult.Redirect -> getRedirectUri(connection)?.run {
                    executeDownload(
                        this,
                        userAgent,
                        mimetype,
                        file
                    )
                } ?: Result.failure(BadRedirectException())

                is HttpDownloadResult.UnhandledHttpResponseCode -> Result.failure(
                    UnhandledHttpResponseCodeException(
                        code
                    )
                )
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    /**
     * Pull down the content from the connection and serialize it to a file.
     * @return The outcome of the request.
     */
    private fun HttpURLConnection.fetchToFile(file: File): HttpDownloadResult {
        when {
            isRedirect(this) -> {
                // Redirects are followed by the caller, which opens a new connection on the redirect URL.
                return HttpDownloadResult.Redirect
            }
            // OK
            responseCode == HttpURLConnection.HTTP_OK -> {
                val bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                FileOutputStream(file).use { fileOutputStream ->
                    do {
                        val read = inputStream.read(buffer)
                        if (read > 0) {
                            fileOutputStream.write(buffer, 0, read)
                        }
                    } while (read > 0)
                }
            }

            else -> {
                return HttpDownloadResult.UnhandledHttpResponseCode(responseCode)
            }
        }
        return HttpDownloadResult.Success
    }

    @OptIn(ExperimentalEncodingApi::class)
    private suspend fun downloadFromBlob(
        file: File,
        uri: Uri
    ): Result<Uri> = withContext(Dispatchers.Main) {
        try {
            val base64DataURL = suspendCoroutine<String> {
                val uuidString = UUID.randomUUID().toString()
                pendingDownloads[uuidString] = it
                val script = createBlobFetchScript(uri, uuidString)
                webView.evaluateJavascript(script, null)
            }
            withContext(Dispatchers.IO) {
                file.writeBytes(Base64.decode(base64DataURL))
            }
            Result.success(file.toUri())
        } catch (e: JavaScriptException) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(e)
        } catch (e: IllegalArgumentException) {
            Result.failure(e)
        }
    }

    private fun createBlobFetchScript(blobUri: Uri, downloadKey: String): String {
        return """
        fetch('$blobUri')
            .then(response => response.blob())
            .then(blob => {
                const reader = new FileReader();
                reader.readAsDataURL(blob);
                reader.onloadend = function() {
                    CoreWebViewDownloadManager.onReceiveBase64DataURL('$downloadKey', reader.result);
                }
            })
            .catch(error => {
                let errorData = {};
                const propertyNames = Object.getOwnPropertyNames(error);
                
                for (let i = 0; i < propertyNames.length; i++) {
                    const propertyName = propertyNames[i];
                    errorData[propertyName] = Object.getOwnPropertyDescriptor(error, propertyName);
                }
                
                CoreWebViewDownloadManager.onFailedToConvertBlobURLToBase64('$downloadKey', JSON.stringify(errorData));
            });
    """.trimIndent()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (ownsDownloadDirectory) {
            downloadDirectory.deleteRecursively()
        }
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        lifecycleOwner.lifecycleScope.launch {
            if (!requestStoragePermission()) {
                onDownloadComplete.invoke(Result.failure(MissingPermissionsException()))
                return@launch
            }
            if (url == null) {
                onDownloadComplete.invoke(Result.failure(MalformedUrlException(url)))
                return@launch
            }
            val targetUri = url.toUri()
            val fileName =
                URLUtil.guessFileName(
                    url,
                    contentDisposition,
                    mimetype
                )
            val result = handleDownload(
                targetUri,
                fileName,
                userAgent,
                mimetype
            )

            onDownloadComplete.invoke(
                (
                    result.map { uri ->
                        DownloadResult(
                            uri,
                            mimetype ?: ""
                        )
                    }
                    )
            )
        }
    }

    @JavascriptInterface
    fun onReceiveBase64DataURL(downloadKey: String, base64DataURL: String) {
        val prefix = "base64,"
        val cleanedValue = base64DataURL.substringAfter(prefix)
        pendingDownloads.remove(downloadKey)?.resume(cleanedValue)
    }

    @JavascriptInterface
    fun onFailedToConvertBlobURLToBase64(downloadKey: String, error: String) {
        pendingDownloads.remove(downloadKey)?.resumeWithException(
            JavaScriptException(
                error
            )
        )
    }
}
