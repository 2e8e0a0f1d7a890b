/*
 * Shows a full-screen spinner that blocks back presses while a patient's features load. When
 * loading ends, it broadcasts "executePendedDeepLink" and closes. Each "patientAccessesUpdated"
 * broadcast triggers a feature load status check for the account ID in the intent. The wait ends
 * when that status is neither LOADING nor PARTIALLY_LOADED, or when a timer fires, whichever comes
 * first. completeLoading is guarded by the finished flag, so the broadcast is sent at most once
 * per instance.
 */
package epic.mychart.android.library.customactivities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import androidx.activity.addCallback
import com.brivitra.patientengagement.authentication.R.color
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import java.util.Timer
import java.util.TimerTask

class DeepLinkLoadingActivity : CoreActivity() {

    /**
     * Lazy, so the same receiver object is used for both registration and removal.
     */
    private val patientAccessesUpdatedBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                checkFeatureLoadStatus()
            }
        }
    }
    private var finished: Boolean = false
    private var timer: Timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_fullscreen_loading_layout)

        findViewById<ProgressBar>(R.id.Loading_Progress)?.indeterminateTintList =
            ColorStateList.valueOf(resources.getColor(color.wp_White, null))

        BroadcastManager.registerReceiver(this, patientAccessesUpdatedBroadcastReceiver, "patientAccessesUpdated")

        onBackPressedDispatcher.addCallback(this) {
            // Back press is explicitly disabled for this activity
        }

        val timeoutInterval = getTimeoutInterval()

        // TimerTask runs on the timer's own thread, so completion is posted to the main looper.
        timer.schedule(object: TimerTask() {
            override fun run() {
                val handler = Handler(Looper.getMainLooper())
                handler.post(Runnable {
                    completeLoading()
                })
            }
        }, timeoutInterval.toLong())
    }

    override fun onDestroy() {
        super.onDestroy()

        // When the activity is destroyed without finishing, the timer is stopped and the receiver
        // removed, with no broadcast sent.
        if (isFinishing)
            completeLoading()
        else {
            timer.cancel()
            registerReceiver(this)
        }
    }

    companion object IntentFactory {

        fun createIntent(context: Context, accountId: String, timeoutInterval: Int): Intent {
            val intent = Intent(context, DeepLinkLoadingActivity::class.java)

            intent.putExtra("ACCOUNT_ID_KEY", accountId)
            intent.putExtra("TIMEOUT_INTERVAL_KEY", timeoutInterval)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            return intent
        }
    }

    @Synchronized
    private fun registerReceiver(context: Context) {
        BroadcastManager.unregisterReceiver(context, patientAccessesUpdatedBroadcastReceiver)
    }

    private fun getAccountId(): String {
        return intent.getStringExtra("ACCOUNT_ID_KEY") ?: ""
    }

    private fun getTimeoutInterval(): Int {
        // Defaults to 15000 ms when the caller supplied no interval.
        return intent.getIntExtra("TIMEOUT_INTERVAL_KEY", 15000)
    }

    private fun completeLoading() {
        // A second caller, such as the timer after a broadcast-driven completion, returns here
        // without broadcasting again.
        if (finished) return

        finished = true

        timer.cancel()

        registerReceiver(this)

        BroadcastManager.sendBroadcast(this, Intent(
            "executePendedDeepLink"
        ))

        finish()
    }

    private fun checkFeatureLoadStatus() {
        val authenticationAPI =
            ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Authentication,
                IAuthenticationComponentAPI::class.java
            ) as IAuthenticationComponentAPI?

        authenticationAPI?.let {

            val status = it.getFeatureLoadStatusForPatient(getAccountId())

            // Any status other than these two ends the wait. If the authentication API is
            // unavailable, loading also completes immediately.
            if (status == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING ||
                status == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) {
                return
            }
        }

        completeLoading()
    }
}
