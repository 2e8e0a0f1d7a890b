/*
 * Keeps one background web session in step with the app's current user, patient and encounter by
 * loading server-issued URLs in a hidden WebView and judging success by the page each load ends
 * on. Companion calls wrap each request in a WebSessionEvent and hand it to a queue, which runs
 * events one at a time in a coroutine under a mutex. processSessionEvent then routes each event to
 * setup, switch, cleanup, keep-alive or sync logic. All of these share the single instance's
 * state: the stored SessionContext, the logout URL, the keep-alive runnable and the current
 * WebView. createSessionManager must run before any companion call that reads the lateinit
 * instance. After a successful setup, a keep-alive ping re-queues itself at each interval for as
 * long as the session lasts.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.extensions.retainFirstElement
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so the companion's createSessionManager is the only way to build an
 * instance; every companion call works on that one instance.
 */
class WebSessionManager private constructor() {

    companion object {
        /**
         * Assigned only by createSessionManager; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: WebSessionManager
        /**
         * Read each time scheduleKeepAlive posts the next ping, so a new value takes effect from
         * the next ping on.
         */
        private var pingIntervalMillis: Long = 30*1000 // 30 seconds
        /**
         * Once set, getWebRequestToLoad still requests direct URLs but no longer stores them on
         * their mode, so every direct load asks the web service again.
         */
        private var skipDirectUrlCache = false
        /**
         * Evaluated once, when the companion is first initialised. It is true only if the
         * application component exists and reports a test environment. It gates getSessionSummary
         * and the clear and tuning setters below.
         */
        private val isAppComponentEnabled = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )?.isTestEnvironment() == true

        /**
         * Forwards to the instance field, so companion calls and queued event handlers read and
         * write the same value.
         */
        private var sessionContext: SessionContext?
            get() = instance.sessionContext
            set(value) {
                instance.sessionContext = value
            }

        /**
         * Returns true only when the request is not external, the user's organization has the
         * direct-URL feature, a session is stored, and the given contexts match the stored ones.
         * For example, if isExternal is true the result is false whatever the contexts are.
         */
        @JvmStatic
        fun needsSessionRefresh(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?,
            isExternal: Boolean
        ): Boolean {
            // The first non-null wins: the explicit encounter, then the patient context, then the
            // user context, each taken only if it is also an EncounterContext.
            val encounterToUse = encounterContext ?: patientContext as? EncounterContext ?: userContext as? EncounterContext

            // With no encounter anywhere, only user and patient are compared, so a stored
            // encounter cannot make the contexts count as different.
            val isSessionInvalid = if (encounterToUse == null) {
                instance.isUserOrPatientChanged(userContext, patientContext)
            } else {
                instance.isEncounterChanged(userContext, patientContext, encounterToUse)
            }

            return !isExternal && isDirectUrlFeatureAvailable(userContext) && hasActiveSession() && !isSessionInvalid
        }

        @JvmStatic
        fun isDirectUrlFeatureAvailable(organizationContext: OrganizationContext?): Boolean {
            // A null context, a missing organization or a missing feature all give false.
            return organizationContext?.getOrganization()?.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL) ?: false
        }

        @JvmStatic
        fun addEventListener(listener: IWebSessionEventListener) {
            addEventListenerWithReference(listener = listener)
        }

        /**
         * By default only a weak reference is kept, so a listener with no other holder can be
         * garbage-collected and never called. Strong listeners are held until the queue completes.
         */
        @JvmStatic
        fun addEventListenerWithReference(keepStrongReference: Boolean = false, listener: IWebSessionEventListener) {
            // Runs asynchronously. If the queue is idle and keep-alive is disabled, the listener
            // is called at once on the main thread instead of being stored.
            instance.eventQueue.addListenerOrCallbackIfEmpty(listener, keepStrongReference)
        }

        /**
         * Queues an init event. Its handler clears the current state and loads the init page
         * before any new context is stored.
         */
        fun updateSessionContext(
            context: Context,
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext? = null
        ) {
            addEventToQueue(context, WebSessionEvent.createInitSessionEvent(userContext, patientContext, encounterContext))
        }

        /**
         * Queues a sync event. Its handler stores the new context and re-requests the logout URL
         * if the context changed, but loads no page.
         */
        @JvmStatic
        fun synchronizeSessionContext(
            context: Context,
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ) {
            addEventToQueue(context, WebSessionEvent.createSynchronizeSessionContextEvent(userContext, patientContext, encounterContext))
        }

        /**
         * A switch event drops every pending event and cancels the running chain. Its handler then
         * sets up a new session only if the encounter comparison reports a change.
         */
        @JvmStatic
        fun switchSessionContext(
            context: Context,
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ) {
            addEventToQueue(context, WebSessionEvent.createSwitchContextEvent(userContext, patientContext, encounterContext))
        }

        @JvmStatic
        fun updateCurrentSessionEncounter(
            context: Context,
            userContext: UserContext?,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ) {
            // With no user, state is cleared straight away in the web session scope. This bypasses
            // the queue and its mutex, so it can run alongside a queued event.
            if (userContext == null) {
                launchInWebSessionScope { instance.clearCurrentSessionState() }
                return
            }
            addEventToQueue(context, WebSessionEvent.createSynchronizeEncounterContextEvent(userContext, patientContext, encounterContext))
        }

        /**
         * Suspends until the next queue completion. The listener is held strongly so the anonymous
         * object survives until it resumes the caller. When the queue is idle and keep-alive is
         * disabled, the caller resumes at once with whether a session is stored.
         */
        suspend fun webSessionIsReady(): Boolean = suspendCoroutine { continuation ->
            addEventListenerWithReference(true, object : IWebSessionEventListener {
                override fun onEventQueueComplete(success: Boolean) {
                    continuation.resume(success)
                }
            })
        }

        @JvmStatic
        fun startSessionForPatient(
            context: Context,
            userContext: UserContext?,
            patientContext: PatientContext?,
        ) {
            startSession(context, userContext, patientContext)
        }

        /**
         * The contexts are queued only when a user is given, but keep-alive is disabled in both
         * cases.
         */
        fun startSession(
            context: Context,
            userContext: UserContext?,
            patientContext: PatientContext? = null,
            encounterContext: EncounterContext? = null
        ) {
            if (userContext != null) {
                updateSessionContext(context, userContext, patientContext, encounterContext)
            }
            // While this flag is true, listeners added to an idle queue wait for a later
            // completion. Clearing it lets them be answered immediately.
            instance.isKeepAliveEnabled = false
        }

        /**
         * True as soon as a SessionContext is stored, even while a page load for that context is
         * still running.
         */
        @JvmStatic
        fun hasActiveSession() = sessionContext != null

        /**
         * With a stored session, the cleanup event loads the logout page and then clears state.
         * Without one, a clear event resets cookies, the cache and the keep-alive timer.
         */
        @JvmStatic
        fun endSession(context: Context) {
            val sessionContext = sessionContext
            if (sessionContext != null) {
                addEventToQueue(context, WebSessionEvent.createCleanupSessionEvent(sessionContext.user, sessionContext.patient, sessionContext.encounter))
            } else {
                addEventToQueue(context, WebSessionEvent.createClearSessionContextEvent())
            }
        }

        /**
         * Both branches run the same cleanup handler. The app-logout event is the one that empties
         * pending events and cancels the running chain when queued, and it is accepted even
         * without the direct-URL feature.
         */
        @JvmStatic
        fun logout(context: Context, isLogoutOfApp: Boolean) {
            val sessionContext = sessionContext
            if (sessionContext != null) {
                if (isLogoutOfApp) {
                    addEventToQueue(context, WebSessionEvent.createLogoutCleanupSessionEvent(sessionContext.user, sessionContext.patient, sessionContext.encounter))
                } else {
                    addEventToQueue(context, WebSessionEvent.createCleanupSessionEvent(sessionContext.user, sessionContext.patient, sessionContext.encounter))
                }
            } else if (isLogoutOfApp) instance.isKeepAliveEnabled = false
        }

        /**
         * Returns an empty string unless running in a test environment with an active patient. The
         * encounter line appears only when a patient is stored, and its URL falls back to the
         * patient's interconnect URL when the encounter has none.
         */
        @JvmStatic
        fun getSessionSummary(): String {
            val applicationApi = getApplicationComponentAPI()
            if (!(isAppComponentEnabled && applicationApi != null && applicationApi.hasActivePatient())) return ""
            with(StringBuilder()) {
                append("Current Session User: ")
                sessionContext?.user?.getUser()?.let { user -> append("${user.identifier} - ${user.nickname}") }
                append("\nCurrent Session Patient: ")
                sessionContext?.patient?.getPatient()?.let { patient ->
                    append("${patient.identifier} - ${patient.nickname}")
                    append("\nCurrent Session Encounter: ")
                    sessionContext?.encounter?.getEncounter()?.let { encounter ->
                        append(
                            "${encounter.identifier} - ${encounter.getWebServiceUrl(UrlType.Interconnect) ?: patient.getWebServiceUrl(UrlType.Interconnect)}"
                        )
                    }
                }

                return toString()
            }
        }

        @JvmStatic
        fun getCurrentPatientContext(): PatientContext? {
            return sessionContext?.patient
        }

        fun getCurrentUserContext(): UserContext? {
            return sessionContext?.user
        }

        /**
         * Like the following setters, this does nothing outside a test environment. Clearing the
         * context here skips the queue, cookies and keep-alive timer.
         */
        @JvmStatic
        fun clearSessionContext() {
            if (!isAppComponentEnabled) return
            sessionContext = null
        }

        @JvmStatic
        fun clearLogoutUrl() {
            if (!isAppComponentEnabled) return
            instance.logoutUrl = null
        }

        /**
         * Sets the time between keep-alive pings. The value is limited to 1 to 60 seconds.
         */
        @JvmStatic
        fun setPingTimeSeconds(newPingTimeInSeconds: Long) {
            // Only in a test environment can the ping interval be changed.
            if (!isAppComponentEnabled) return
            // Clamped, then converted to milliseconds. For example, 0 becomes 1 and then 1000 ms,
            // 90 becomes 60 and then 60000 ms, and 15 becomes 15000 ms.
            pingIntervalMillis = min(max(newPingTimeInSeconds, 1), 60) * 1000
        }

        /**
         * Stops direct URLs from being cached on their web session mode.
         */
        @JvmStatic
        fun disableDirectUrlCache() {
            if (!isAppComponentEnabled) return
            skipDirectUrlCache = true
        }

        /**
         * While the instance's flag is set, fireBackgroundWebView and setUpLogout return false
         * without loading or requesting anything.
         */
        @JvmStatic
        @Synchronized
        fun beginSetup() {
            instance.isSetupInProgress = true
        }

        /**
         * Events are silently dropped unless the new user's organization offers the direct-URL
         * feature. The app-logout cleanup event is the one exception, so logout always gets
         * through.
         */
        @Synchronized
        private fun addEventToQueue(
            context: Context,
            newEvent: WebSessionEvent
        ) {
            if (!(isDirectUrlFeatureAvailable(newEvent.getNewUserContext()) ||
                newEvent.getEventType() == WebSessionEvent.SessionEventType.LOGOUT_CLEANUP_SESSION)) return
            instance.eventQueue.addEvent(context, newEvent)
        }

        /**
         * Builds a fresh instance with an empty queue, no stored session and keep-alive enabled;
         * the previous instance's state is no longer reachable from the companion.
         */
        fun createSessionManager() {
            instance = WebSessionManager()
        }
    }

    /**
     * Completes a background load's deferred result exceptionally when no page event arrives in
     * time. keepAlivePing also throws it when either ping fails.
     */
    private class TimeoutException : Exception("Web session timed out")

    /**
     * Runs web session events one after another, guarded by a mutex, and notifies listeners
     * once the queue has been worked off.
     */
    private class WebSessionEventQueue {

        /**
         * Non-null while a runner coroutine exists. When it is null, the next added event starts a
         * new runner; otherwise the running chain picks the event up later.
         */
        private var runningJob: Job? = null
        private var eventsQueue: LinkedList<WebSessionEvent> = LinkedList()
        /**
         * Both listener lists are called and emptied together in completeQueue.
         */
        private var weakListeners: MutableList<WeakReference<IWebSessionEventListener>> = mutableListOf()
        private var strongListeners: MutableList<IWebSessionEventListener> = mutableListOf()
        /**
         * Guards the queue, both listener lists and runningJob. Each mutating function checks that
         * the lock is owned by the calling coroutine's own job.
         */
        private val mutex = Mutex()

        /**
         * Returns at once; the add runs later in its own coroutine once the lock is free.
         */
        internal fun addEvent(context: Context, event: WebSessionEvent) {
            synchronizedCoroutineContext { addEventAsync(context, event) }
        }

        internal fun addListenerOrCallbackIfEmpty(listener: IWebSessionEventListener, keepStrongReference: Boolean) {
            synchronizedCoroutineContext { addListenerOrCallbackIfEmptyAsync(listener, keepStrongReference) }
        }

        /**
         * Called from inside a running event without holding the lock, so it takes the lock
         * itself. The event goes to the front, making it the next one a runner takes.
         */
        internal suspend fun addPriorityEvent(event: WebSessionEvent) {
            mutex.withLock {
                eventsQueue.addFirst(event)
            }
        }

        /**
         * For a switch or app-logout event, the queue ends up holding only that event. For
         * example, if [KEEP_ALIVE, SYNC] is pending and a SWITCH arrives, the queue becomes
         * [SWITCH]; any active runner is cancelled and joined, and the SWITCH starts in a new
         * runner.
         */
        private suspend fun addEventAsync(context: Context, event: WebSessionEvent) {
            if (ensureLocked(coroutineContext.job) == null) return
            eventsQueue.addLast(event)

            if (event.getEventType() == WebSessionEvent.SessionEventType.SWITCH_CONTEXT ||
                event.getEventType() == WebSessionEvent.SessionEventType.LOGOUT_CLEANUP_SESSION
            ) {
                // Every earlier queued event is dropped, so only the new event stays in the queue.
                eventsQueue.clear()
                // The event is added again because clear() also removed the copy added above.
                eventsQueue.addLast(event)
                // This coroutine already holds the lock, so cancelIfRunning neither locks nor
                // unlocks here.
                val cancelledRunningJob = cancelIfRunning()
                if (cancelledRunningJob) {
                    eventsQueue.removeFirstOrNull()?.let { beginRunningQueueEvents(context, it) }
                    return
                }
            }

            // The active runner takes this event after finishing its current one.
            if (runningJob != null) return
            eventsQueue.removeFirstOrNull()?.let { beginRunningQueueEvents(context, it) }
        }

        /**
         * For a listener answered immediately, success means no runner is stored and a session
         * exists. The call is made on the main thread. Any other listener waits for completeQueue.
         */
        private suspend fun addListenerOrCallbackIfEmptyAsync(listener: IWebSessionEventListener, keepStrongReference: Boolean) {
            if (ensureLocked(coroutineContext.job) == null) return
            // `isActive != true` is true both when no runner exists and when a finished runner is
            // still stored, so both cases are answered immediately.
            if (!instance.isKeepAliveEnabled && runningJob?.isActive != true) {
                withContext(Dispatchers.Main) {
                    listener.onEventQueueComplete(runningJob == null && sessionContext != null)
                }
                return
            }
            if (keepStrongReference)
                strongListeners.add(listener)
            else
                weakListeners.add(WeakReference(listener))
        }

        /**
         * The launched runner's lock owner is its own job, separate from the caller's, so the
         * ensureLocked checks inside it pass.
         */
        private suspend fun beginRunningQueueEvents(context: Context, event: WebSessionEvent) {
            if (ensureLocked(coroutineContext.job) == null) return
            runningJob = launchInWebSessionScope {
                val success = startNextEvent(context, this, event)
                // Listeners are notified when the queue is empty or the chain failed. Otherwise an
                // event that slipped in after the last one was taken is started by a new runner,
                // and listeners wait for it.
                mutex.withLock(coroutineContext.job) {
                    if (eventsQueue.isEmpty() || !success) {
                        completeQueue(success)
                    } else {
                        // Starting a new runner replaces runningJob while this runner still holds
                        // the lock.
                        eventsQueue.removeFirstOrNull()?.let { beginRunningQueueEvents(context, it) }
                    }
                }
            }
        }

        /**
         * Returns null rather than false so callers can stop with a single `== null` check. An
         * unlocked call only logs and changes nothing.
         */
        private fun ensureLocked(job: Job): Boolean? {
            if (!mutex.holdsLock(job)) {
                Log.e("MyChart WebSessionManager", "Illegal state mutation while unlocked")
                return null
            }
            return true
        }

        /**
         * Listeners are called inside the runner coroutine, not on Dispatchers.Main as on the
         * immediate path. Weak listeners that were already collected are skipped.
         */
        private suspend fun completeQueue(success: Boolean) {
            if (ensureLocked(coroutineContext.job) == null) return
            weakListeners.forEach {
                it.get()?.onEventQueueComplete(success)
            }
            strongListeners.forEach { listener ->
                listener.onEventQueueComplete(success)
            }
            clearQueue()
        }

        /**
         * The job cancelled here is the runner that called completeQueue, so it is dropped and the
         * next addEvent starts a new one.
         */
        private suspend fun clearQueue() {
            if (ensureLocked(coroutineContext.job) == null) return
            eventsQueue.clear()
            strongListeners.clear()
            weakListeners.clear()
            runningJob?.cancel()
            runningJob = null
        }

        // Processes the event, then keeps taking events off the queue until it is empty or one fails.
        private suspend fun startNextEvent(context: Context, scope: CoroutineScope, event: WebSessionEvent): Boolean {
            // Events run strictly one after another; the mutex is held only while the next event
            // is taken, not while an event is processed.
            val success = instance.processSessionEvent(context, event)
            // A runner cancelled by cancelIfRunning stops here, so nothing further is taken from
            // the queue.
            if (!scope.isActive) return false
            val nextEvent = mutex.withLock(coroutineContext.job) {
                eventsQueue.removeFirstOrNull()
            }
            if (nextEvent == null) return success
            // A failed event ends the chain. The event just taken is not run, and completeQueue
            // then clears the rest. For example, with [B, C] queued after a successful A, B fails,
            // C is taken but not run, and the result is false.
            if (!success) return false
            return startNextEvent(context, scope, nextEvent)
        }

        /**
         * Each call launches its own coroutine and locks with that coroutine's job as owner; the
         * ensureLocked checks in the block depend on this.
         */
        private fun synchronizedCoroutineContext(block: suspend CoroutineScope.() -> Unit) {
            launchInWebSessionScope {
                mutex.withLock(coroutineContext.job) {
                    block()
                }
            }
        }

        /**
         * Returns false when no runner is active. Otherwise the runner is cancelled, then joined
         * after any lock taken here has been released, and cleared.
         */
        suspend fun cancelIfRunning(): Boolean {
            // The caller may already hold the lock; only lock and unlock here if it does not.
            val mutexToUnlock = if (mutex.holdsLock(coroutineContext.job)) null else mutex
            try {
                mutexToUnlock?.lock(coroutineContext.job)
                if (runningJob?.isActive != true) return false
                runningJob?.cancel()
            } finally {
                mutexToUnlock?.unlock()
            }
            runningJob?.join()
            runningJob = null
            return true
        }
    }

    /**
     * Bound to the main looper, so queueKeepAliveEvent always runs on the main thread.
     */
    private var instanceContext: Handler = Handler(Looper.getMainLooper())
    /**
     * Held weakly so the stored context is not kept alive by a pending ping; scheduleKeepAlive
     * sets it.
     */
    private var contextRef: WeakReference<Context>? = null
    private var sessionContext: SessionContext? = null
    /**
     * Starts as true, so until startSession or an app logout clears it, listeners added to an idle
     * queue are stored rather than answered.
     */
    private var isKeepAliveEnabled: Boolean = true

    /**
     * Fetched by setUpLogout and loaded as the default URL by cleanup. Its domain also decides
     * which cookies are cleared.
     */
    private var logoutUrl: String? = null
    private val eventQueue: WebSessionEventQueue = WebSessionEventQueue()
    /**
     * At most one background WebView exists; createWebView destroys the previous one before
     * building another.
     */
    private var webView: WebView? = null
    /**
     * Set by beginSetup; no code in this class sets it back to false.
     */
    private var isSetupInProgress: Boolean = false

    /**
     * The same runnable object is always posted, so removeCallbacks can find and cancel a pending
     * ping.
     */
    private val keepAliveRunnable: Runnable = Runnable { queueKeepAliveEvent() }
    /**
     * Any missing piece ends the ping chain, because the next ping is scheduled only after a
     * keep-alive event succeeds.
     */
    private fun queueKeepAliveEvent() {
        val context = contextRef?.get() ?: return
        val sessionContext = sessionContext ?: return
        val currentUser = sessionContext.user.getUser() ?: return
        if (!hasActiveSession() || currentUser.isTimeout()) return //Cancel the ping if it's no longer needed
        eventQueue.addEvent(context, WebSessionEvent.createKeepAliveEvent(sessionContext.user, sessionContext.patient, sessionContext.encounter))
    }

    private data class SessionContext(val user: UserContext, val patient: PatientContext?, val encounter: EncounterContext?)
    private class WebSessionUrlRequest(val url: String, val postDataForSso: ByteArray? = null, val httpHeaders: Map<String, String> = HttpHeaderFieldsManager.getInstance().getHeaderFields())

    /**
     * Each side counts as unchanged when the new value matches the stored one, or when both are
     * null. For example, a null new patient with a stored patient P counts as changed.
     */
    private fun isUserOrPatientChanged(newUserContext: UserContext?, newPatientContext: PatientContext?): Boolean {
        return !((newUserContext?.isSameUser(sessionContext?.user) ?: (sessionContext?.user == null)) && (newPatientContext?.isSamePatient(sessionContext?.patient) ?: (sessionContext?.patient == null)))
    }

    /**
     * Reports a change when the user or patient changed, or when the encounter differs under the
     * same null-matching rule.
     */
    private fun isEncounterChanged(newUserContext: UserContext?, newPatientContext: PatientContext?, newEncounterContext: EncounterContext?): Boolean {
        return !(!isUserOrPatientChanged(newUserContext, newPatientContext) && (newEncounterContext?.isSameEncounter(sessionContext?.encounter) ?: (sessionContext?.encounter == null)))
    }

    /**
     * Login tokens that use POST are sent as a body, and the header map is then not used; GET
     * loads send the headers.
     */
    private fun loadWebRequest(webView: WebView, request: WebSessionUrlRequest) {
        if (request.postDataForSso != null) webView.postUrl(request.url, request.postDataForSso)
        else webView.loadUrl(request.url, request.httpHeaders)
    }

    /**
     * With a parsed domain, only that domain's cookies are cleared through the MyChartRef
     * component, if one is registered. Otherwise every cookie is removed, and the call suspends
     * until the removal callback fires.
     */
    private suspend fun clearCookiesForDomain(url: String?) {
        val domain = WebUtil.getDomain(url)
        val myChartRefApi = ComponentAPIProvider.getInstance().get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        ) as? IMyChartRefComponentAPI
        if (domain != null) {
            myChartRefApi?.clearCookies(domain, true)
            return
        }
        suspendCoroutine { continuation ->
            CookieManager.getInstance().removeAllCookies { continuation.resume(Unit) }
        }
    }

    /**
     * The session is dropped first, so hasActiveSession is already false while cookies are
     * cleared. The result is always true.
     */
    private suspend fun clearCurrentSessionState(): Boolean {
        sessionContext = null
        clearCookiesForDomain(logoutUrl)
        logoutUrl = null
        removeKeepAliveHandler()
        WebSessionMode.clearCache()
        return true
    }

    /**
     * The keep-alive timer is stopped before the logout load so a ping cannot queue during
     * cleanup. Any exception, including a timeout, makes the result false. Session state is
     * cleared in every case.
     */
    private suspend fun cleanUpCurrentWebSession(
        context: Context,
        userContext: UserContext?,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?,
        skipCommunityLogout: Boolean
    ): Boolean {
        return try {
            removeKeepAliveHandler()
            // The only caller shown passes false, so the parameter list is empty there.
            val adjustableKeeps = if (skipCommunityLogout) listOf(Parameter("skipCommunityLogout", "1")) else listOf()
            fireBackgroundWebView(context, userContext, patientContext, encounterContext, WebSessionMode.LOGOUT, true, logoutUrl, adjustableKeeps)
        } catch (e: Exception) {
            false
        } finally {
            clearCurrentSessionState()
        }
    }

    /**
     * Loads the request for the given mode in a background WebView and waits for the result.
     *
     * @param resultMode the web session mode to load.
     * @param useDirect if the direct URL (cached when possible) should be used instead of a login token.
     * @param defaultUrl a URL to load instead of requesting one.
     * @param parameters extra parameters for the request.
     */
    private suspend fun fireBackgroundWebView(
        context: Context,
        userContext: UserContext?,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?,
        resultMode: WebSessionMode,
        useDirect: Boolean = false,
        defaultUrl: String? = null,
        parameters: List<Parameter>? = null
    ): Boolean {
        // A load proceeds only with an active patient, with the patient's features neither failed
        // nor still loading, and with no setup in progress. A null patient context gives a null
        // status, which does not count as incomplete.
        val hasActivePatient = (ComponentAPIProvider.getInstance().get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        ) as? IApplicationComponentAPI)?.hasActivePatient() ?: false
        val isFeatureLoadIncomplete = listOf(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED, IAuthenticationComponentAPI.FeatureLoadStatus.LOADING)
            .contains(patientContext?.getPatient()?.getFeatureLoadStatus())
        if (!(hasActivePatient && !isFeatureLoadIncomplete && !isSetupInProgress)) return false

        // A null request, such as one with no user or a failed URL request, ends the call with
        // false before any WebView is made.
        val requestToLoad = getWebRequestToLoad(resultMode, defaultUrl, useDirect, userContext, patientContext, encounterContext, parameters)
            ?: return false

        // The WebViewClient completes this deferred when a page finishes or fails, or completes it
        // exceptionally on timeout. A TimeoutException from await then propagates to the caller.
        val deferredResult = CompletableDeferred<Boolean>()
        // The WebView is created and started on the main thread; only the wait below runs in the
        // calling coroutine.
        withContext(Dispatchers.Main) {
            loadWebRequest(createWebView(context, resultMode, deferredResult), requestToLoad)
        }
        // On cancellation the pending timeout is removed so it cannot fire later, and the
        // cancellation is rethrown.
        return try {
            deferredResult.await()
        } catch (e: CancellationException) {
            (webView?.webViewClient as? WebSessionManagerWebViewClient)?.cancelTimeout()
            throw e
        }
    }

    /**
     * Used to get the request to load into the background WebView.
     *
     * @param resultMode the web session mode to load.
     * @param defaultUrl a URL that is loaded as-is when given.
     * @param useDirect if the direct URL should be requested (and cached) instead of a login token.
     * @param userContext the user context for the request.
     * @param patientContext the patient context for the request.
     * @param encounterContext the encounter context for the request.
     * @param parameters extra parameters for the request.
     */
    private suspend fun getWebRequestToLoad(
        resultMode: WebSessionMode,
        defaultUrl: String?,
        useDirect: Boolean,
        userContext: UserContext?,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?,
        parameters: List<Parameter>?
    ): WebSessionUrlRequest? {

        // Order of precedence: a given URL, then a non-blank cached direct URL when useDirect is
        // set, then a fresh request. For example, a second KEEP_ALIVE load reuses the cached URL
        // without a web-service call.
        if (defaultUrl != null) return WebSessionUrlRequest(defaultUrl)
        else if (useDirect && resultMode.getCachedRedirectURL()?.isNotBlank() == true)
            return WebSessionUrlRequest(resultMode.getCachedRedirectURL()!!)

        // A user context is required to build the request; without one the result is null.
        val webArgs = MyChartWebArgs(userContext ?: return null, patientContext, encounterContext, resultMode.mode, parameters)

        if (useDirect) {
            val response = WebSessionWebServiceAPI.requestMyChartUrlAsync(webArgs)
            val baseUrl = response?.getUrl() ?: return null

            // The cache stays on the mode object until WebSessionMode.clearCache runs on a context
            // change or a state clear.
            if (!skipDirectUrlCache) {
                resultMode.cacheDirectUrl(baseUrl)
            }
            return WebSessionUrlRequest(baseUrl)
        }

        val requestedUrlResponse = WebSessionWebServiceAPI.getLoginTokenAsync(webArgs)
        val mychartUrl = requestedUrlResponse?.getUrl() ?: return null
        // The jump URL's site is registered so that shouldInterceptRequest can later serve its
        // responses from the deep cache.
        WebViewDeepCache.addSiteFromJumpUrl(mychartUrl)

        // A POST response with no post data still goes through postUrl, with an empty body.
        return if (requestedUrlResponse.usePost()) {
            WebSessionUrlRequest(mychartUrl, (requestedUrlResponse.getPostData() ?: "").toByteArray(Charsets.UTF_8))
        } else WebSessionUrlRequest(mychartUrl)
    }

    /**
     * Teardown errors from the previous WebView are ignored so a new one can always be built. The
     * application context is used so no Activity is held.
     */
    private fun createWebView(context: Context, resultMode: WebSessionMode, callback: CompletableDeferred<Boolean>): WebView {
        try {
            webView?.stopLoading()
            webView?.destroy()
        } catch (e: Exception) {
            // Failures while tearing down the previous WebView are ignored.
        }

        webView = WebView(context.applicationContext).apply {
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            webChromeClient = WebChromeClient()
            // The client starts its timeout when it is constructed, before the load is issued.
            webViewClient = WebSessionManagerWebViewClient(resultMode, callback)

        }
        return requireNotNull(webView)
    }

    /**
     * Completes the deferred once, with the first result. Each page start and finish restarts a
     * 3-second timer, so a timeout happens only if no page event arrives for 3 seconds.
     */
    private class WebSessionManagerWebViewClient(private var resultMode: WebSessionMode,
                                                 private var callback: CompletableDeferred<Boolean>) : WebViewClient() {
        private var lastUrl:String? = null
        private val timeoutHandler: Handler = Handler(Looper.getMainLooper())
        private val timeoutMillis: Long = 3000
        private val timeoutRunnable: Runnable = Runnable { notifyTimeout() }

        /**
         * The timer starts as soon as the client exists, so a load that never begins still times
         * out.
         */
        init{
            resetTimeout()
        }

        private fun notifyTimeout() {
            // Has no effect if the deferred is already complete, as CompletableDeferred ignores
            // later completions.
            callback.completeExceptionally(TimeoutException())
        }

        private fun resetTimeout() {
            timeoutHandler.removeCallbacks(timeoutRunnable)

            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis)
        }

        fun cancelTimeout() {
            timeoutHandler.removeCallbacks(timeoutRunnable)
        }

        /**
         * Only the first completion counts, so pages that finish later cannot change the result.
         */
        private fun completeRequest(result: Boolean) {
            timeoutHandler.removeCallbacks(timeoutRunnable)
            callback.complete(result)
        }

        /**
         * Pages whose last path segment is in the mode's ignore list only restart the timer. Any
         * other finished page decides the result: true only if its last segment is in the mode's
         * success list and its mode parameter is not error.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            val uri = Uri.parse(url)
            if (uri == null) {
                completeRequest(false)
                view?.destroy()
            }

            resetTimeout()
            // Ignored pages leave the deferred open for the next page or the timeout.
            if (resultMode.ignorePathSegments.any { isPathSegmentMatch(uri, it) }) return

            // The mode parameter is lowercased first, so "ERROR" also counts as an error.
            completeRequest(uri.getQueryParameter("mode")?.lowercase(Locale.ROOT) != "error" &&
                    resultMode.lastPathSegments.any { isPathSegmentMatch(uri, it) })
        }

        /**
         * The comparison ignores case. A URI with no last segment never matches.
         */
        private fun isPathSegmentMatch(uri: Uri, path: String): Boolean {
            return uri.lastPathSegment?.equals(path, true) ?: false
        }

        /**
         * lastUrl records the main page being loaded, so the error handlers below can tell it
         * apart from subresources.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            resetTimeout()
            lastUrl = url
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only errors for the current main page end the request; failures of images or scripts
            // are ignored.
            if (request?.url.toString() == lastUrl) {
                completeRequest(false)
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (request?.url.toString() != lastUrl) return

            // Only status 400 or above on the main page fails the request.
            if (errorResponse != null && errorResponse.statusCode >= 400)
                completeRequest(false)
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Favicon requests get an empty response, so they make no network call.
            return if (request?.url.toString().endsWith("/favicon.ico", ignoreCase = true)) {
                WebResourceResponse("image/png", null, ByteArrayInputStream(ByteArray(0)))
            } else {
                /** Set the response if it's cached. **/
                val cachedResponse = WebViewDeepCache.getCachedResponse(request)
                // Deep-cache hits are served directly; anything else loads normally.
                return cachedResponse ?: super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * Clears the current session and loads the initial web session for the given context.
     * If that succeeds, the session context is updated; otherwise the session state is cleared.
     * On an error a clear-session event is put at the front of the queue.
     */
    private suspend fun setupSessionForPatient(
        context: Context,
        newUserContext: UserContext,
        newPatientContext: PatientContext?,
        newEncounterContext: EncounterContext?
    ): Boolean {
        return try {
            // State is cleared first, so a failed init leaves no stale session, logout URL or ping
            // behind.
            clearCurrentSessionState()

            val initSucceeded = fireBackgroundWebView(
                context,
                newUserContext,
                newPatientContext,
                newEncounterContext,
                WebSessionMode.INIT_MODE,
                false
            )
            if (initSucceeded) {
                updateCurrentSessionInternal(
                    context,
                    newUserContext,
                    newPatientContext,
                    newEncounterContext
                )
            } else {
                // After a failed init for a REL_ID patient, full feature access information is
                // requested again before state is cleared.
                if (newPatientContext?.getPatient()?.getAccountIdType() == IAuthenticationComponentAPI.IDType.REL_ID) {
                    (ComponentAPIProvider.getInstance().get(
                        ComponentAPIKey.Authentication,
                        IAuthenticationComponentAPI::class.java
                    ) as? IAuthenticationComponentAPI)?.getFullFeatureAccessInformation(
                        context,
                        null
                    )
                }
                clearCurrentSessionState()
                false
            }
        } catch (oes: Exception) {
            eventQueue.addPriorityEvent(WebSessionEvent.createClearSessionContextEvent())
            false
        }
    }

    /**
     * Requires the same user and a non-null, matching patient; otherwise state is cleared and the
     * result is false. No encounter fallback is used, so a null encounter with a stored encounter
     * E counts as a change and is stored as null.
     */
    private suspend fun updateCurrentSessionEncounterInternal(
        context: Context,
        userContext: UserContext,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?
    ): Boolean {
        val isSameSession = userContext.isSameUser(sessionContext?.user) &&
                (patientContext?.isSamePatient(sessionContext?.patient) ?: false)
        if (!isSameSession) {
            clearCurrentSessionState()
            return false
        }
        return updateCurrentSessionInternal(context, userContext, patientContext, encounterContext, false)
    }

    /**
     * Stores a new session context if it differs from the current one, sets up the logout URL
     * and schedules the keep-alive ping.
     *
     * @param useEncounterFallback if the encounter may be taken from the patient or user context.
     */
    private suspend fun updateCurrentSessionInternal(
        context: Context,
        userContext: UserContext,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?,
        useEncounterFallback: Boolean = true
    ): Boolean {
        // The first non-null wins: the given encounter, then the patient or user context if either
        // is also an EncounterContext.
        val fallbackEncounterContext = encounterContext
            ?: (patientContext as? EncounterContext)
            ?: (userContext as? EncounterContext)
        val safeEncounterContext = if (useEncounterFallback) fallbackEncounterContext else encounterContext
        // With fallback on and no encounter found, only user and patient are compared, so a stored
        // encounter alone does not force an update.
        val isChanged = if (useEncounterFallback && safeEncounterContext == null) {
            isUserOrPatientChanged(userContext, patientContext)
        } else {
            isEncounterChanged(userContext, patientContext, safeEncounterContext)
        }
        // An unchanged context keeps the stored session, the logout URL and the pending ping.
        if (!isChanged) return true

        // Cached direct URLs belong to the old context, so they are dropped before the new context
        // is stored.
        WebSessionMode.clearCache()
        sessionContext = SessionContext(userContext, patientContext, safeEncounterContext)

        //Set up logout URL before scheduling the keepAlive.
        logoutUrl = null
        // The result is not checked, so a failed logout URL request does not stop the session
        // update.
        setUpLogout(
            userContext, patientContext, safeEncounterContext)
        scheduleKeepAlive(context)
        return true
    }

    /**
     * Used to request the logout URL for the given context if it is not already set.
     * @param userContext the user context for the request.
     * @param patientContext the patient context for the request.
     * @param encounterContext the encounter context for the request.
     */
    private suspend fun setUpLogout(
        userContext: UserContext?,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?
    ): Boolean {
        val applicationApi = ComponentAPIProvider.getInstance().get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        ) as? IApplicationComponentAPI
        // Skips the request when there is no active patient, setup is in progress, or a URL is
        // already stored.
        if (!((applicationApi?.hasActivePatient() ?: false) && !isSetupInProgress && logoutUrl == null)) return false

        // The logout URL is requested as a direct URL for the LOGOUT mode; it is only stored here,
        // not loaded.
        val myChartWebArgs = MyChartWebArgs(userContext ?: return false, patientContext, encounterContext, WebSessionMode.LOGOUT.mode, null)
        val myChartUrlResult = WebSessionWebServiceAPI.requestMyChartUrlAsync(myChartWebArgs)
        val capturedUrl = myChartUrlResult?.getUrl()
        return if (capturedUrl != null) {
            logoutUrl = capturedUrl
            true
        } else false
    }

    /**
     * Refreshes the MyChart session. If a ping fails, the current session state is cleared.
     */
    private suspend fun keepAlivePing(
        context: Context,
        userContext: UserContext?,
        patientContext: PatientContext?,
        encounterContext: EncounterContext?
    ): Boolean {
        // Both pages must load successfully, and the next ping is scheduled only after both do. A
        // failure leaves no ping pending, which ends the chain.
        if (!hasActiveSession()) return false
        try {
            val keepAliveSuccess = fireBackgroundWebView(context, userContext, patientContext, encounterContext, WebSessionMode.KEEP_ALIVE, true)
            val asPSuccess = fireBackgroundWebView(context, userContext, patientContext, encounterContext, WebSessionMode.KEEP_ALIVE_ASP, true)
            // A gate failure returns false rather than throwing, so it is turned into an exception
            // to share the catch below.
            if (!(keepAliveSuccess && asPSuccess)) throw TimeoutException()
            scheduleKeepAlive(context)
            return true
        } catch (oes: Exception) {
            // If the runner was cancelled, such as by a switch, the state is left for the next
            // event instead of being cleared.
            if (coroutineContext.isActive) {
                clearCurrentSessionState()
            }
            return false
        }
    }

    /**
     * Any earlier post is removed first, so only one ping is ever pending. With the default 30000
     * ms, the next ping runs 30 seconds after scheduling. A null context stops here, after the old
     * post has been removed.
     */
    private fun scheduleKeepAlive(context: Context?) {
        removeKeepAliveHandler()
        // Only the application context is kept when an activity is passed in.
        val appContext = (context as? Activity)?.applicationContext ?: context ?: return
        contextRef = WeakReference(appContext)

        keepAliveRunnable.let { instanceContext.postDelayed(it, pingIntervalMillis) }
    }

    /**
     * An unchanged context returns true without loading anything; a changed one goes through the
     * full setup, including the state clear.
     */
    private suspend fun switchSessionContextIfChanged(context: Context, newUserContext: UserContext, newPatientContext: PatientContext?, newEncounterContext: EncounterContext?): Boolean {
        if (!isEncounterChanged(newUserContext, newPatientContext, newEncounterContext)) return true
        return setupSessionForPatient(context, newUserContext, newPatientContext, newEncounterContext)
    }

    private fun removeKeepAliveHandler() {
        keepAliveRunnable.let { instanceContext.removeCallbacks(it) }
    }

    /**
     * The handler's result decides whether the runner goes on to the next queued event.
     */
    private suspend fun processSessionEvent(context: Context, eventInfo: WebSessionEvent): Boolean {
        val success = when (eventInfo.getEventType()) {
            WebSessionEvent.SessionEventType.INIT_SESSION -> {
                setupSessionForPatient(context, eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext())
            }
            WebSessionEvent.SessionEventType.SWITCH_CONTEXT -> {
                switchSessionContextIfChanged(context, eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext())
            }
            WebSessionEvent.SessionEventType.CLEANUP_SESSION, WebSessionEvent.SessionEventType.LOGOUT_CLEANUP_SESSION -> {
                // Both cleanup types are handled the same way here; they differ only in how
                // addEventAsync queues them.
                cleanUpCurrentWebSession(context, eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext(), false)
            }
            WebSessionEvent.SessionEventType.KEEP_ALIVE -> {
                keepAlivePing(context, eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext())
            }
            WebSessionEvent.SessionEventType.SET_UP_LOGOUT -> {
                setUpLogout(eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext())
            }
            WebSessionEvent.SessionEventType.CLEAR_SESSION_CONTEXT -> {
                clearCurrentSessionState()
            }
            WebSessionEvent.SessionEventType.SYNCHRONIZE_SESSION_CONTEXT -> {
                updateCurrentSessionInternal(context, eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext())
            }
            WebSessionEvent.SessionEventType.SYNCHRONIZE_ENCOUNTER_CONTEXT -> {
                updateCurrentSessionEncounterInternal(context, eventInfo.getNewUserContext(), eventInfo.getNewPatientContext(), eventInfo.getNewEncounterContext())
            }
        }
        return success
    }
}
