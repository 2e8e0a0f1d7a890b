/*
 * Wraps the Zoom SDK so a caller can join a meeting as an RxJava Observable. The SDK is looked up
 * and initialized lazily on the first read of zoomSdk, and is authenticated with an HS256 token
 * built from the provider's key and secret. joinMeeting registers a status listener, posts the
 * join to the main thread, and turns status changes into emissions, completion or an error. Each
 * emission switches to a repeating timer that resets the supplied idle timer while the user stays
 * connected. If the meeting service is not ready yet, the join waits in the shared onInitSuccess
 * and onInitFailed fields until the init listener fires.
 */
package com.ixlato.lib.zoom

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.mychart.MyChartIdleTimerResetter
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.annotations.CheckReturnValue
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import timber.log.Timber
import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.MeetingParameter
import us.zoom.sdk.MeetingServiceListener
import us.zoom.sdk.MeetingStatus
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKInitParams
import us.zoom.sdk.ZoomSDKInitializeListener

/**
 * mainHandler defaults to the main looper, so join calls run on the UI thread unless another
 * handler is injected.
 */
class ZoomHelper(
    private val context: Context,
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
    private val zoomProvider: ZoomProvider
) {

    /**
     * Set only by joinMeeting when the meeting service was null. Each call overwrites the previous
     * value, so only the most recent waiting join is resumed after initialization.
     */
    private var onInitSuccess: (() -> Unit)? = null
    /**
     * Counterpart of onInitSuccess: it receives the message built by initListener and passes it to
     * the waiting emitter as an error.
     */
    private var onInitFailed: ((message: String) -> Unit)? = null

    private val initListener = object : ZoomSDKInitializeListener {

        // Maps the SDK's numeric init result to a callback. 0 runs onInitSuccess, and each listed
        // failure code builds a message with the internal code appended and passes it to
        // onInitFailed. Codes that are not listed invoke neither callback, and both calls do
        // nothing while the fields are still null.
        override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
            when (errorCode) {
                0 -> {
                    Timber.d("Zoom SDK successfully initialized")
                    onInitSuccess?.invoke()
                }
                1 -> {
                    onInitFailed?.invoke("Zoom SDK init error: invalid arguments. Internal error code: $internalErrorCode")
                }
                2 -> {
                    onInitFailed?.invoke("Zoom SDK init error: illegal key or secret. Internal error code:" +
                            "$internalErrorCode")
                }
                3 -> {
                    onInitFailed?.invoke("Zoom SDK init error: network unavailable. Internal error code: $internalErrorCode")
                }
                4 -> {
                    onInitFailed?.invoke("Zoom SDK init error: unsupported auth client version. Internal error code:" +
                            "$internalErrorCode")
                }
                5 -> {
                    onInitFailed?.invoke("Zoom SDK init error: wrong auth jwt token. Internal error code: $internalErrorCode")
                }
                6 -> {
                    onInitFailed?.invoke("Zoom SDK init error: Auth fail: key or secret error. Internal error code: $internalErrorCode")
                }
                7 -> {
                    onInitFailed?.invoke("Zoom SDK init error: Auth fail: account not support. Internal error code: " +
                            "$internalErrorCode")
                }
                8 -> {
                    onInitFailed?.invoke("Zoom SDK init error: Auth fail: SDK not enabled on the account. Internal error code: " +
                            "$internalErrorCode")
                }
                9 -> {
                    onInitFailed?.invoke("Zoom SDK init error: Auth fail: limit exceeded. Internal error code: $internalErrorCode")
                }
                100 -> {
                    onInitFailed?.invoke("Zoom SDK init error: unknown error. Internal error code: $internalErrorCode")
                }
                99 -> {
                    onInitFailed?.invoke("Zoom SDK init error: unsupported device. Internal error code: $internalErrorCode")
                }
            }
        }

        // Only logs; no new token is generated here.
        override fun onZoomAuthIdentityExpired() {
            Timber.w("Zoom auth identity expired")
        }
    }

    /**
     * Resolves to null, without touching the SDK, when the key or the secret is null or empty;
     * that check is what lets generateJwtToken use the secret with !!. Mode NONE means no locking,
     * so the first read must not happen on two threads at once. Once computed, the value is cached
     * for this instance, including a null result.
     */
    internal val zoomSdk: ZoomSDK? by lazy(mode = LazyThreadSafetyMode.NONE) {
        if (zoomProvider.sdkKey.isNullOrEmpty() || zoomProvider.sdkSecret.isNullOrEmpty()) {
            Timber.e("Zoom SDK keys null")
            return@lazy null
        }

        ZoomSDK.getInstance().apply {
            // initialize is called only when the SDK singleton reports itself uninitialized, so a
            // later helper instance reuses the existing state without building a new token.
            if (!isInitialized) {
                Timber.d("Initializing Zoom SDK")
                val sdkInitParams = ZoomSDKInitParams()
                // iat and exp are fixed at this moment, giving a token valid for about two hours
                // from issue.
                sdkInitParams.jwtToken = generateJwtToken()
                sdkInitParams.domain = "zoom.us"
                initialize(context, initListener, sdkInitParams)
            }
            // Checked again after initialize, so auto-login runs only if the SDK reports itself
            // initialized at this point. A result delivered later through initListener does not
            // trigger auto-login.
            if (isInitialized) {
                Timber.d("Zoom SDK initialized")
                tryAutoLogin(this)
            }
        }
    }

    /**
     * Only logs the auto-login result: 0 is success, each listed code logs an error, and any other
     * code is ignored. Nothing is returned, so callers never learn the outcome.
     */
    private fun tryAutoLogin(zoomSDK: ZoomSDK) {
        when(zoomSDK.tryAutoLoginZoom()) {
            0 -> {
                Timber.d("Zoom user autologin successful")
            }
            1 -> {
                Timber.e("Zoom user autologin error: SDK not initialized")
            }
            6 -> {
                Timber.e("Zoom user autologin error: invalid parameters")
            }
            8 -> {
                Timber.e("Zoom user autologin error: SDK client incompatible")
            }
            9 -> {
                Timber.e("Zoom user autologin error: user email login disabled")
            }
            101 -> {
                Timber.e("Zoom user autologin error: API status invalid")
            }
        }
    }

    /**
     * Join a [meetingId] with the provided meeting password and user name.
     */
    @CheckReturnValue
    fun joinMeeting(
        myChartIdleTimerResetter: MyChartIdleTimerResetter,
        meetingId: String,
        meetingPwd: String,
        meetingUname: String
    ): Observable<Unit> {
        // Built once outside create, so every subscription to the returned Observable reuses the
        // same params and options objects.
        val joinParams = JoinMeetingParams().apply {
            this.meetingNo = meetingId
            this.password = meetingPwd
            this.displayName = meetingUname
        }
        val options = JoinMeetingOptions()
        // Read when joinMeeting is called, not at subscription. Reading zoomSdk here triggers lazy
        // initialization, and a null service selects the retry branch below even if the SDK
        // becomes ready before subscribe.
        val settingsHelper = zoomSdk?.meetingSettingsHelper
        val meetingService = zoomSdk?.meetingService

        return Observable
            .create<Unit> { emitter ->
                val listener = object : MeetingServiceListener {
                    override fun onMeetingStatusChanged(
                        meetingStatus: MeetingStatus?,
                        errorCode: Int,
                        internalErrorCode: Int
                    ) {
                        // Status callbacks keep arriving after the subscriber disposes, so the
                        // listener removes itself at the first status it sees after disposal.
                        if (emitter.isDisposed) {
                            Timber.d("emitter disposed")
                            zoomSdk?.meetingService?.removeListener(this)
                            return
                        }
                        Timber.d("Meeting status: $meetingStatus")
                        // Example: CONNECTING followed by INMEETING gives two onNext calls, each
                        // restarting the idle-timer interval through switchMap; ENDED then
                        // completes the source.
                        when (meetingStatus) {
                            null,
                            MeetingStatus.MEETING_STATUS_IDLE,
                            MeetingStatus.MEETING_STATUS_WEBINAR_DEPROMOTE,
                            MeetingStatus.MEETING_STATUS_WEBINAR_PROMOTE,
                            MeetingStatus.MEETING_STATUS_UNLOCKED,
                            MeetingStatus.MEETING_STATUS_LOCKED,
                            MeetingStatus.MEETING_STATUS_JOIN_BREAKOUT_ROOM,
                            MeetingStatus.MEETING_STATUS_LEAVE_BREAKOUT_ROOM ->
                                Timber.d("No action taken for Zoom meeting status $meetingStatus")
                            MeetingStatus.MEETING_STATUS_CONNECTING,
                            MeetingStatus.MEETING_STATUS_RECONNECTING,
                            MeetingStatus.MEETING_STATUS_IN_WAITING_ROOM,
                            MeetingStatus.MEETING_STATUS_WAITINGFORHOST,
                            MeetingStatus.MEETING_STATUS_INMEETING -> {
                                // Any connecting, waiting or in-meeting state counts as connected
                                // and signals Unit.
                                if (!emitter.isDisposed) emitter.onNext(Unit)
                            }
                            MeetingStatus.MEETING_STATUS_DISCONNECTING,
                            MeetingStatus.MEETING_STATUS_ENDED -> {
                                // Disconnecting or ending is treated as a normal finish of the
                                // source.
                                if (!emitter.isDisposed) emitter.onComplete()
                            }
                            MeetingStatus.MEETING_STATUS_FAILED,
                            MeetingStatus.MEETING_STATUS_UNKNOWN -> {
                                // A failed or unknown status becomes an error that carries both
                                // SDK codes. After onError the emitter reports itself disposed, so
                                // later statuses only reach the disposal check above.
                                if (!emitter.isDisposed) {
                                    emitter.onError(
                                        Throwable(
                                            "Unable to connect user to Zoom meeting. " +
                                                    "\nMeeting Status: $meetingStatus " +
                                                    "\nError Code: $errorCode " +
                                                    "\nInternal Error Code: $internalErrorCode"
                                        )
                                    )
                                }
                            }
                            else -> {}
                        }
                    }

                    // Parameter notifications are only logged and never affect the emitter.
                    override fun onMeetingParameterNotification(mtgParam: MeetingParameter?) {
                        Timber.d("onMeetingParameterNotification:$mtgParam")
                    }
                }

                emitter.setCancellable { zoomSdk?.meetingService?.removeListener(listener) }
                // Set join meeting settings
                settingsHelper?.apply {
                    // Applied on every subscription before the join is posted: the video preview
                    // is skipped, and own video and original mic input are enabled on join.
                    disableShowVideoPreviewWhenJoinMeeting(true)
                    enableForceAutoStartMyVideoWhenJoinMeeting(true)
                    enableMicOriginalInput(true)
                }

                // The listener is added before the join is posted, so the first status change of
                // this join reaches it.
                if (meetingService != null) {
                    meetingService.addListener(listener)
                    // Posting to mainHandler runs the join on the handler's looper thread,
                    // whichever thread subscribed.
                    mainHandler.post {
                        meetingService.joinMeetingWithParams(context, joinParams, options)
                    }
                } else {
                    // Logged on each subscription that found no meeting service when joinMeeting
                    // was called.
                    Timber.e("Zoom SDK Meeting Service was null")
                    // Retry joining once the SDK finishes initializing
                    onInitSuccess = {
                        zoomSdk?.meetingSettingsHelper?.apply {
                            // The same settings as the direct path, applied once initialization
                            // succeeds.
                            disableShowVideoPreviewWhenJoinMeeting(true)
                            enableForceAutoStartMyVideoWhenJoinMeeting(true)
                            enableMicOriginalInput(true)
                        }
                        val zoomMeetingService = zoomSdk?.meetingService
                        zoomMeetingService?.apply {
                            // Same order as the direct path: the listener is added first, then the
                            // join is posted to the main thread.
                            addListener(listener)
                            mainHandler.post {
                                joinMeetingWithParams(context, joinParams, options)
                            }
                        }
                    }
                    // An init failure reaches this emitter only if no later joinMeeting call has
                    // replaced this field.
                    onInitFailed = {
                        if (!emitter.isDisposed) {
                            emitter.onError(Throwable(it))
                        }
                    }
                }
            }
            .publish { shared -> shared.switchMap {
                // Each upstream Unit cancels the previous interval and starts a new one, and map
                // {} turns every Long tick into Unit, so subscribers receive nothing until the
                // first tick.
                getMyChartIdleTimerResetter(myChartIdleTimerResetter).map { }
            }.takeUntil(shared.ignoreElements().andThen(Observable.just(Unit))) }
    }

    // Consistently resets MyChart idle timer
    @CheckReturnValue
    private fun getMyChartIdleTimerResetter(mychartTimerResetter: MyChartIdleTimerResetter):
            Observable<Long> {
        // interval waits one full period before its first tick and then repeats at that period on
        // the main scheduler resolved from koin, until it is disposed or switched away.
        return Observable
            .interval(
                zoomEpicIdleTimerResetMinutes,
                TimeUnit.MINUTES,
                koin.get<Scheduler>(qualifier = IObservableSchedulerRx2.MAIN)
            )
            .doOnNext {
                Timber.d("User is connected to Zoom meeting, resetting MyChart idle timer")
                // Called on every tick while the meeting Observable stays subscribed and
                // connected.
                mychartTimerResetter.reset()
            }
    }

    /**
     * Builds header.payload.signature, with each part base64url-encoded. Any exception is printed
     * and yields an empty string, which then becomes the SDK token.
     */
    private fun generateJwtToken(): String {
        try {
            // Create the JWT header
            val header = JSONObject()
            header.put("alg", "HS256")
            header.put("typ", "JWT")
            // Create the JWT payload
            val payload = JSONObject()
            // appKey carries the SDK key; iat, exp and tokenExp are Unix times in seconds.
            payload.put("appKey", zoomProvider.sdkKey)
            payload.put("iat", getIssuedAtTime())
            payload.put("exp", getExpirationTime())
            // exp and tokenExp each call getExpirationTime, so each one reads the clock again.
            payload.put("tokenExp", getExpirationTime())
            // Encode the header and payload to Base64URL
            val encodedHeader: String = encodeBase64URL(header.toString())
            val encodedPayload: String = encodeBase64URL(payload.toString())
            // Concatenate the encoded header and payload
            val unsignedToken = "$encodedHeader.$encodedPayload"
            // Generate the signature using HMAC SHA256
            val signature: String = generateHMACSHA256Signature(unsignedToken, zoomProvider.sdkSecret!!)
            // Concatenate the unsigned token and signature
            return "$unsignedToken.$signature"
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * URL_SAFE swaps + and / for - and _, NO_PADDING drops the trailing = signs and NO_WRAP avoids
     * line breaks, which together give the base64url form a JWT uses.
     */
    private fun encodeBase64URL(data: String): String {
        return android.util.Base64.encodeToString(
            data.toByteArray(StandardCharsets.UTF_8),
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING
        )
    }

    private fun generateHMACSHA256Signature(data: String, key: String): String {
        // The secret's UTF-8 bytes are used directly as the HMAC key. The 32-byte SHA-256 result
        // encodes to 43 characters once padding is removed.
        val secretKey: SecretKey = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA256")
        val mac: Mac = Mac.getInstance("HmacSHA256")
        mac.init(secretKey)
        val signature: ByteArray = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
        return android.util.Base64.encodeToString(
            signature,
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING
        )
    }

    private fun getExpirationTime(): Long {
        // Token will be valid for 2 hours
        // + 2 hours to the current time
        val expirationTime = getIssuedAtTime() + 2 * 60 * 60
        return expirationTime
    }

    /**
     * Integer division truncates the milliseconds, so 1,000,000,999 ms becomes 1,000,000 s before
     * the backdating.
     */
    private fun getIssuedAtTime(): Long {
        // convert milliseconds to seconds
        val currentTime = Calendar.getInstance().time.time / 1000
        // backdate by 30 seconds
        return currentTime - (30)
    }

    companion object {
        // Interval at which the MyChart idle timer is reset
        private const val zoomEpicIdleTimerResetMinutes = 2L
    }
}
