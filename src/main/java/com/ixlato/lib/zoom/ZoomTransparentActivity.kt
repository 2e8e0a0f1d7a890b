/*
 * Shows a translucent loading screen while a meeting is joined from one of two parcelable payloads
 * carried in the launch intent. Legacy params hold a query that is resolved by fetching a redirect
 * URL; the URL of the final request then supplies the meeting id, password and user name. The
 * newer params carry those values directly. Both paths end in launchMeetingInApp, whose single
 * subscription lives in the disposable field until onDestroy. Failures on the legacy path open the
 * built URL in a Custom Tab, while failures on the newer path only log and finish.
 */
package com.ixlato.lib.zoom

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.common.action.flow.FlowChromeCustomTabs
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.rx.disposeNullable
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.loading.LoadingType
import com.ixlato.lib.loading.showLoadingExt
import com.ixlato.lib.milton.mychart.MyChartIdleTimerResetter
import com.ixlato.lib.mvvm.FlowActivity

import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * Displays a transparent screen whose sole purpose is to display a loading indicator
 * while a Zoom link is resolved and the Zoom meeting is joined via [ZoomHelper].
 */
class ZoomTransparentActivity: DhBaseActivity() {

    /**
     * onCreate checks EXTRA_ZOOM before EXTRA_ZOOM_2, so an intent carrying both payloads takes
     * the legacy redirect path.
     */
    companion object {

        const val EXTRA_ZOOM_2 = "extra_zoom_2"
        const val EXTRA_ZOOM = "extra_zoom"

        fun getLaunchIntent(context: Context, params: Zoom2MeetingParams): Intent =
            Intent(context, ZoomTransparentActivity::class.java)
                .putExtra(EXTRA_ZOOM_2, params)

        fun getLaunchIntent(context: Context, params: ZoomMeetingParams): Intent =
            Intent(context, ZoomTransparentActivity::class.java)
                .putExtra(EXTRA_ZOOM, params)
    }

    /**
     * These wrappers let the flow framework start this screen, each routing its params through the
     * matching companion factory.
     */
    data class Zoom2MeetingFlow(private val params: Zoom2MeetingParams): FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent = Companion.getLaunchIntent(context, params)
    }
    data class ZoomMeetingFlow(private val params: ZoomMeetingParams): FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent = Companion.getLaunchIntent(context, params)
    }

    /**
     * The payload is read once, on first access, and only from onCreate, so no locking is used.
     * API 33 and later use the typed overload. Older releases use the deprecated untyped overload
     * with a safe cast, so a payload of the wrong type becomes null and is not thrown.
     */
    private val zoom2 by lazy(LazyThreadSafetyMode.NONE) {
        val intent = this@ZoomTransparentActivity.intent
        if (SDK_INT >= TIRAMISU) {
            intent.getParcelableExtra(EXTRA_ZOOM_2, Zoom2MeetingParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(EXTRA_ZOOM_2) as? Zoom2MeetingParams
        }
    }

    private val zoom by lazy(LazyThreadSafetyMode.NONE) {
        val intent = this@ZoomTransparentActivity.intent
        if (SDK_INT >= TIRAMISU) {
            intent.getParcelableExtra(EXTRA_ZOOM, ZoomMeetingParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(EXTRA_ZOOM) as? ZoomMeetingParams
        }
    }

    /**
     * Koin's inject() resolves each dependency lazily, on first access.
     */
    private val zoomHelper: ZoomHelper by getKoin().inject()
    private val zoomRedirectService: ZoomRedirectService by getKoin().inject()
    private val zoomProvider: ZoomProvider by getKoin().inject()
    private val myChartIdleTimerResetter: MyChartIdleTimerResetter by getKoin().inject()

    private val loadingType = LoadingType.IndeterminateCircleFullTranslucentActivity

    /**
     * This field holds the join subscription. launchMeetingInApp replaces it and onDestroy
     * disposes it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the toolbar to hidden
        showToolbar(false)
        showSubtitle(false)

        // These instances are captured into locals before subscribing, so the callbacks below use
        // them.
        val resetter = myChartIdleTimerResetter
        val helper = zoomHelper

        val zoom = this.zoom
        if (zoom != null && zoom.isValid()) {
            // Show loading while we resolve the redirect
            showLoadingExt(loadingType, true)

            disposable = disposable.disposeNullable()

            zoomRedirectService.get(buildZoomUrl(zoomProvider.subdomain, zoom.query))
                .compose(scheduler.scheduleSingle())
                .subscribe({ response ->
                    val uri = Uri.parse(response.raw().request.url.toString())

                    val meetingId = uri.getZoomMeetingId()
                    val meetingPwd = uri.getZoomMeetingPwd()
                    val meetingUname = uri.getZoomMeetingUname()

                    // Both the id and the password must be non-empty. The user name is not
                    // checked. For example, an id of "123" with an empty password goes to the
                    // fallback.
                    if (meetingId != null && meetingId.isNotEmpty() && meetingPwd != null && meetingPwd.isNotEmpty()) {
                        launchMeetingInApp(helper, resetter, meetingId, meetingPwd, meetingUname) { throwable ->
                            launchFallback(zoom.query, throwable, "Error joining Zoom meeting and setting up MyChart idle timer reset")
                        }
                    } else {
                        // No exception exists on this path, so only the message is logged,
                        // with the values that were found.
                        launchFallback(zoom.query, null, "Error joining Zoom meeting invalid id: $meetingId pwd: $meetingPwd uname: $meetingUname")
                    }
                }, { throwable ->
                    launchFallback(zoom.query, throwable, "Error joining Zoom meeting and setting up MyChart idle timer reset")
                }).addDisposableKt()
        } else {
            val zoom2 = this.zoom2
            if (zoom2 != null && zoom2.isValid()) {

                // Show loading while we join the meeting
                showLoadingExt(loadingType, true)

                // The newer params skip the redirect lookup. Because they have no query to open in
                // a browser, an error here only logs and closes the screen.
                launchMeetingInApp(helper, resetter, zoom2.meetingId, zoom2.meetingPwd, zoom2.meetingUname) { throwable ->
                    Timber.e(throwable, "Error joining Zoom meeting and setting up MyChart idle timer reset")
                    finish()
                }
            } else {
                // Neither payload is present and valid, so the screen closes immediately.
                Timber.e(IllegalStateException("Null parameters provided for joining Zoom meeting"))
                finish()
            }
        }
    }

    private fun launchMeetingInApp(
        zoomHelper: ZoomHelper,
        resetter: MyChartIdleTimerResetter,
        meetingId: String,
        meetingPwd: String,
        meetingUname: String,
        onError: (Throwable) -> Unit
    ) {
        // This is just in case, shouldn't normally happen
        disposable = disposable.disposeNullable()

        // The success callback is left empty on purpose. The loading indicator stays up until
        // onRestart removes it when the user comes back.
        disposable = zoomHelper.joinMeeting(
            resetter,
            meetingId,
            meetingPwd,
            meetingUname
        ).compose(scheduler.schedule()).subscribe({
            // Do nothing here in the success case.  At this point the Zoom
            // view should have been launched and we should stay on the join loading
            // indicator until the user returns to the app.
        }, { throwable ->
            onError(throwable)
        })
    }

    /**
     * Opens the Zoom meeting URL in a Chrome Custom Tab as a fallback.
     */
    internal fun launchFallback(query: String, throwable: Throwable? = null, message: String? = null) {
        // Log the error before falling back
        if (throwable != null) {
            // A null message is replaced with an empty string so that the throwable is still
            // logged.
            Timber.e(throwable, message ?: "")
        } else if (!message.isNullOrEmpty()) {
            Timber.e(message)
        }

        // The fallback rebuilds the same URL used for the redirect lookup, from the provider
        // subdomain and the query. finish() then closes this screen so it does not stay behind the
        // tab.
        FlowChromeCustomTabs(buildZoomUrl(zoomProvider.subdomain, query)).doAction(this)
        finish()
    }

    /**
     * onRestart runs only after this screen has been stopped, for example when the meeting app
     * took the foreground. Here it means the user has returned.
     */
    override fun onRestart() {
        super.onRestart()

        // Remove loading indicator
        showLoadingExt(loadingType, false)

        // Finish ourselves when the user returns from Zoom
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // This disposes the join subscription if one is still active.
        disposable = disposable.disposeNullable()
    }
}
