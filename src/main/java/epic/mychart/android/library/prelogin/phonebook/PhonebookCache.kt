/*
 * Loads the list of organisation servers as WebServer entries, keeping one copy in memory, one in
 * a PhonebookRepository database keyed by source URL, and the active source URL in
 * SystemPreferences. getPhonebook picks the source: a custom phonebook URL, a single branded
 * server, or a coroutine that asks the GetPhonebook service for changes since the last stored
 * update date. parsePhonebook splits that service's XML into one fragment per orgId, the fragments
 * are stored, and getCachedPhonebook rebuilds an AlertCollection from them. When the service path
 * fails, fetchWebServers downloads a whole org info file instead, retries a secondary file, and
 * then falls back to the cached copy. Results and errors reach the caller only through
 * PhonebookCallback.
 */
package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor

import epic.mychart.android.library.customobjects.AlertCollection
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.preferences.PhonebookEntry
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.utilities.CustomAsyncTask
import epic.mychart.android.library.utilities.ResponseCallback
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.XmlUtils

import java.io.StringReader

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * The constructor is private, so the companion's `instance` is the only object, and the shared
 * caches live in the companion so static helpers and instance methods see the same state.
 */
class PhonebookCache private constructor() {
    /**
     * Handles the whole-file download started by fetchWebServers. `url` is the requested file and
     * chooses the retry, and `server`, when non-null, is a branded server merged into the
     * downloaded list.
     */
    class WebServerFetchCallback(private val server: WebServer?, private val callback: PhonebookCallback, private val url: String) : ResponseCallback<String> {
        fun handleWebServerXml(response: String?) {
            val parsed = XmlUtils.parseFromString(response, "WebServer", WebServer::class.java)
            // A null body and an unparseable body both take the error path, which can retry or
            // fall back to the cache.
            if (response == null || parsed == null) {
                onError(WebServiceResult())
                return
            }
            instance.onMapParsed(parsed.extras)

            // Downloaded entries whose orgId matches the branded server's, ignoring case, are
            // removed and the branded server is appended, so that org appears once, last. For
            // example, [a, B, c] with branded "b" becomes [a, c, branded].
            if (server != null) {
                @Suppress("UNCHECKED_CAST")
                val list = parsed.objects as ArrayList<WebServer>
                list.removeIf { webServer: WebServer ->
                    isSameOrg(server, webServer)
                }
                list.add(server)
            }
            // The downloaded list becomes the in-memory cache and the current URL is cleared. Once
            // memory is dropped, getCachedPhonebook finds no URL and returns null, and the next
            // fetchPhonebook sees a changed source.
            setCachedPhonebook(parsed)
            instance.saveCurrentUrl(null)
            callback.onPhonebookLoaded(parsed, false)
        }

        override fun onSuccess(response: String?) {
            handleWebServerXml(response)
        }

        /**
         * Reached on request failure and on an unusable body. The retry reuses the same callback
         * and server, so if the secondary file also fails this runs again with the secondary URL
         * and goes on to the cache check.
         */
        override fun onError(info: WebServiceResult) {
            // The primary org info file failed, so retry with the secondary one
            if (url.equals("https://phonebook-primary.example/app/orginfo.xml", true)) {
                instance.fetchWebServers("https://phonebook-secondary.example/app/orginfo.xml", callback, server)
                return
            }
            // A cached phonebook with at least one entry is delivered with cacheValid true in
            // place of the error; an empty or missing cache lets the error through.
            getCachedPhonebook()?.let {
                if (it.hasObjects()) {
                    callback.onPhonebookLoaded(it, true)
                    return
                }
            }
            callback.onError(info)
        }

        private fun isSameOrg(server: WebServer, webServer: WebServer): Boolean {
            return webServer.orgId.equals(server.orgId, true)
        }
    }

    /**
     * Bridges the web service listeners to the suspended requestPhonebook call: a response resumes
     * it with the parsed object, and the error listener resumes it with null, so the caller falls
     * back instead of catching.
     */
    private class PhonebookResponseListener(private val continuation: Continuation<GetPhonebookResponse?>) : OnWebServiceCompleteListener<GetPhonebookResponse> {
        override fun onWebServiceComplete(response: GetPhonebookResponse) {
            onPhonebookResponse(response)
        }

        fun onPhonebookResponse(response: GetPhonebookResponse) {
            continuation.resume(response)
        }
    }

    private class PhonebookErrorListener(private val continuation: Continuation<GetPhonebookResponse?>) : OnWebServiceErrorListener {
        override fun onWebServiceError(e: WebServiceFailedException) {
            continuation.resume(null)
        }
    }

    /**
     * fetchPhonebook passes changed as true when the requested URL differs from the stored current
     * URL.
     */
    interface PhonebookCallback {
        fun onError(info: WebServiceResult)

        fun onPhonebookLoaded(alerts: AlertCollection, cacheValid: Boolean, changed: Boolean = false)
    }

    /**
     * The current URL selects which database rows getCachedPhonebook reads; null means none.
     */
    private fun saveCurrentUrl(url: String?) {
        SystemPreferences.putString("PHONEBOOK_CACHE_CURRENT_URL", url)
    }

    private fun getCurrentUrl(): String? {
        return SystemPreferences.getString("PHONEBOOK_CACHE_CURRENT_URL", null)
    }

    /**
     * Any exception thrown here is caught by fetchPhonebook, which evicts this URL's data and
     * downloads the whole file instead.
     */
    private suspend fun resolvePhonebook(
        response: GetPhonebookResponse,
        url: String,
        clear: Boolean
    ): AlertCollection {
        // require's message lambda is inline, so when cacheValid is true the lambda runs and its
        // return leaves resolvePhonebook with the cached copy instead of throwing. When clear is
        // set, memory is dropped and the new URL saved first, so that copy is rebuilt from the new
        // URL's rows.
        require(!response.cacheValid) {
            if (clear) {
                setCachedPhonebook(null)
                saveCurrentUrl(url)
            }
            return getCachedPhonebook() ?: throw Exception("Cached phonebook is null despite cache being valid")
        }

        // With no repository, because initialize failed or was not called, this throws and sends
        // fetchPhonebook to its whole-file fallback.
        val db = repository ?: throw Exception("Unexpected SQLLite error")
        saveCurrentUrl(url)

        // A null XML payload skips the database write but still saves the URL and reloads. The
        // response's clearCache flag is passed along with the update.
        parsePhonebook(response.arrayOfWebserverXml)?.also { map ->
            db.updatePhonebook(url, map, response.dateUpdated, response.clearCache)
        }
        // Clearing memory forces getCachedPhonebook to rebuild from the rows just written for url.
        setCachedPhonebook(null)
        return getCachedPhonebook() ?: throw Exception("Cached phonebook is null after parsing")
    }

    private suspend fun loadOrgInfo(callback: PhonebookCallback) {
        // A blank preference is treated like a missing one and replaced by PhonebookEntry.default;
        // the `!!` throws if the stored default string is null.
        val url = SystemPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook)!!.ifBlank { null }
            ?: PhonebookEntry.default
        // The file name is the text after the last slash, so ".../app/orginfo-qa.xml" gives
        // "orginfo-qa.xml". Known names select a GetPhonebook service, and any other name
        // downloads the file directly.
        val fileName = url.substring(url.lastIndexOf('/') + 1)

        when (fileName) {
            "orginfo.xml" -> fetchPhonebook(
                baseUrl = "https://phonebook-primary.example/app/web/Phonebook/GetPhonebook",
                url = url,
                fileName = fileName,
                callback = callback
            )

            "orginfo-qa.xml", "orginfo-dev.xml" -> fetchPhonebook(
                baseUrl = "https://phonebook-qa.example/PhonebookCache/Phonebook/GetPhonebook",
                url = url,
                fileName = fileName,
                callback = callback
            )

            else -> fetchWebServers(url, callback, null)
        }
    }

    /**
     * Asks the incremental service for changes to url since its stored update date and applies
     * them through resolvePhonebook. Each failure ends in fetchWebServers with the same url.
     */
    private suspend fun fetchPhonebook(
        baseUrl: String,
        url: String,
        fileName: String,
        callback: PhonebookCallback
    ) {
        if (MyChartManager.isAppReviewModeEnabled()) {
            fetchWebServers(url, callback, null)
            return
        }

        // True when the source changes or when no current URL is stored yet.
        val clearCache = url != getCurrentUrl()
        val db = repository
        // With no repository or no stored date, an empty date is sent.
        val date = db?.getLastUpdated(url) ?: ""

        // build URI
        val uri = Uri.Builder()
            .encodedPath(baseUrl)
            .apply {
                // encodedPath keeps baseUrl as given and appendQueryParameter encodes the values,
                // so a first run yields "<baseUrl>?date=&filename=orginfo.xml".
                appendQueryParameter("date", date)
                appendQueryParameter("filename", fileName)
            }
            .build()
            .toString()

        val getPhonebookResponse = requestPhonebook(uri)

        // This uses the same inline-return idiom: a null response, meaning a service error,
        // downloads the file instead and returns.
        require(getPhonebookResponse != null) {
            fetchWebServers(url, callback, null)
            return
        }

        try {
            onMapParsed(getPhonebookResponse.extraElements)
            val alerts = resolvePhonebook(getPhonebookResponse, url, clearCache)
            // The caller gets the server's cacheValid flag and whether the source URL changed.
            callback.onPhonebookLoaded(alerts, getPhonebookResponse.cacheValid, clearCache)
        } catch (e: Exception) {
            evictPhonebook(url)
            fetchWebServers(url, callback, null)
        }
    }

    /**
     * Builds a GET request with the app user agent and a JSON processor mapped to
     * GetPhonebookResponse, then suspends until one of the two listeners resumes the continuation.
     */
    private suspend fun requestPhonebook(url: String): GetPhonebookResponse? =
        suspendCoroutine { continuation ->
            val webService = WebService<GetPhonebookResponse>(true)
            webService.setUrl(url)
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent())
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get))
            webService.setResponseProcessor(MyChartJsonResponseProcessor(
                GetPhonebookResponse::class.java, null
            ))
            webService.setCompleteListener(PhonebookResponseListener(continuation)).setErrorListener(PhonebookErrorListener(continuation)).run()
        }

    /**
     * Splits an XML list into one serialized fragment per WebServer element, keyed by its orgId.
     * For example, "<A><WebServer><orgId>7</orgId><N>X &amp; Y</N></WebServer></A>" maps "7" to
     * "<WebServer><orgId>7</orgId><N>X &amp; Y</N></WebServer>". Tag names keep their case,
     * elements outside a WebServer are skipped, a repeated orgId keeps the later fragment, and
     * null input gives null.
     */
    @Throws(Exception::class)
    fun parsePhonebook(xml: String?): Map<String, String>? {
        if (xml == null) return null

        val map = mutableMapOf<String, String>()
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser().apply {
            setInput(StringReader(xml))
        }

        var eventType = parser.eventType
        val builder = StringBuilder()
        // These track the WebServer element being copied; both reset when it closes.
        var inWebServer = false
        var orgId: String? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tag = parser.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (tag.equals("webserver", true)) {
                        builder.clear()
                        inWebServer = true
                    }
                    if (inWebServer) {
                        builder.append("<$tag>")
                        // The orgId text is read at once by advancing the parser, and the main
                        // loop's next() then reaches the orgId end tag. An orgId element with no
                        // text leaves parser.text null and throws.
                        if (tag.equals("orgId", true)) {
                            parser.next()
                            orgId = parser.text ?: throw Exception("orgID cannot be null")
                            builder.append(orgId)
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    if (inWebServer) {
                        builder.append("</$tag>")
                        if (tag.equals("webserver", true)) {
                            // A WebServer element without an orgId throws, which aborts
                            // resolvePhonebook and triggers the fallback.
                            orgId ?: throw Exception("orgID cannot be null")
                            map[orgId] = builder.toString()
                            orgId = null
                            inWebServer = false
                        }
                    }
                }

                XmlPullParser.TEXT -> {
                    if (inWebServer) {
                        // Pull parsers return unescaped text, so the ampersand and less-than are
                        // escaped again to keep the rebuilt fragment well formed.
                        val text = parser.text.replace("&", "&amp;").replace("<", "&lt;")
                        builder.append(text)
                    }
                }
            }
            eventType = parser.next()
        }

        return map
    }

    /**
     * Downloads a whole org info file. A null url reports an empty phonebook as loaded rather than
     * as an error, and 500 is the timeout passed with the request.
     */
    private fun fetchWebServers(url: String?, callback: PhonebookCallback, server: WebServer?) {
        if (url == null) {
            callback.onPhonebookLoaded(AlertCollection(), false)
            return
        }

        CustomAsyncTask(WebServerFetchCallback(server, callback, url))
            .getUrlWithTimeout(url, 500)
    }

    private fun onMapParsed(map: Map<*, *>?) {
    }

    companion object {
        @JvmField
        val instance: PhonebookCache = PhonebookCache()

        /**
         * Launches run on the IO dispatcher under a SupervisorJob whose parent is the process
         * lifecycle job. One failed launch does not cancel the others, and cancelling that
         * lifecycle job cancels them all.
         */
        private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job))

        /**
         * Stays null until initialize succeeds; callers treat null as having no database.
         */
        private var repository: PhonebookRepository? = null

        private var cachedPhonebook: AlertCollection? = null

        @JvmStatic
        fun initialize(application: Application) {
            try {
                repository = PhonebookRepository(application)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun getPhonebook(context: Context?, getPhonebookCallback: PhonebookCallback) {
            val server = WebServer.createBrandedServer(context)
            val isInTestEnvironment = getApplicationComponentAPI()?.isTestEnvironment == true

            when {
                WebServer.getCustomServerType() === WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK -> {
                    val url = SystemPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl)
                    instance.fetchWebServers(url, getPhonebookCallback, server)
                }

                server != null -> {
                    // A branded server alone forms the phonebook; its orgId is recorded in
                    // preferences and the result is reported with cacheValid false.
                    val alerts = AlertCollection(1).apply {
                        objects.add(server)
                    }
                    WebServerPreferences.addOrgIdToPreferences(server.orgId)
                    getPhonebookCallback.onPhonebookLoaded(alerts, false)
                }

                !isInTestEnvironment -> {
                    scope.launch {
                        instance.fetchPhonebook(
                            baseUrl = "https://phonebook-primary.example/app/web/Phonebook/GetPhonebook",
                            url = "https://phonebook-primary.example/app/orginfo.xml",
                            fileName = "orginfo.xml",
                            callback = getPhonebookCallback
                        )
                    }
                }

                else -> {
                    scope.launch {
                        instance.loadOrgInfo(getPhonebookCallback)
                    }
                }
            }
        }

        @JvmStatic
        suspend fun evictPhonebook(url: String) {
            cachedPhonebook = null
            repository?.deleteByUrl(url)
            if (url == instance.getCurrentUrl()) {
                instance.saveCurrentUrl(null)
            }
        }

        private fun setCachedPhonebook(alerts: AlertCollection?) {
            cachedPhonebook = alerts
        }

        @JvmStatic
        fun getCachedPhonebook(): AlertCollection? {
            if (cachedPhonebook != null) return cachedPhonebook

            // no cached phonebook, so load from the database

            val url = instance.getCurrentUrl() ?: return null

            val entries = runBlocking {
                withTimeoutOrNull(1000) {
                    repository?.getEntries(url)
                }
            }

            if (entries != null) {
                val xmlString =
                    "<ArrayOfWebserver>" + entries.joinToString("") + "</ArrayOfWebserver>"
                cachedPhonebook = XmlUtils.parseFromString(
                    xmlString,
                    "WebServer",
                    WebServer::class.java
                )

                val isTest = getApplicationComponentAPI()?.isTestEnvironment == true
                if (isTest) {
                    cachedPhonebook?.objects?.also { collection ->
                        val npcCount = collection.size
                        val roomCount = entries.size
                    }
                }
            }

            return cachedPhonebook
        }
    }
}
