/*
 * Redirects an incoming Firebase Dynamic Link to the app's own link handling. Firebase resolves
 * the intent into pending link data. Its link is rewritten into an app-linker URI and resolved to
 * a target intent off the main thread. That intent is then started, on top of a back stack when
 * the handler supplies one. Every path ends by finishing this activity, and the pending
 * subscription is cleared in onDestroy.
 */
package com.ixlato.lib.dynamiclinks

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import com.ixlato.lib.applinker.AppLinkerShadow
import com.ixlato.lib.applinker.DhAppLinkerSingleton
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Activity used only to redirect to the proper dynamic link activity.
 */
class DhDynamicLinkShadowActivity : Activity(), AppLinkerShadow {

    // -- Attributes ---------------------------------------------------------------------------------------------------

    private val disposable = CompositeDisposable()

    // -- Companion ----------------------------------------------------------------------------------------------------

    companion object {
        private const val PARAM_APP_LINK = "appLink"
        private const val ERROR_MESSAGE = "Error on activity to handle the dynamic link %s"

        fun Uri.parseToAppLinkUri(fallback: String, linkerScheme: String) : Uri {
            var link = fallback

            // Check for the app link param
            queryParameterNames?.firstOrNull { it.equals(PARAM_APP_LINK, true) }?.let {
                link = getQueryParameter(it) ?: ""
            }

            val withScheme = if (!link.startsWith("$linkerScheme://")) {
                "$linkerScheme://$link"
            } else {
                link
            }

            return Uri.parse(withScheme)
        }
    }


    // -- Initialization -----------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without data there is nothing to resolve, so the activity logs a placeholder URI and
        // closes at once.
        if (intent == null || intent.data == null) {
            logError(null, Uri.parse("NO DATA"))
            finish()
            return
        }

        val deepLink = intent.data ?: run {
            logError(null, intent.data)
            finish()
            return
        }

        FirebaseAnalytics.getInstance(applicationContext)

        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
                val appLinkerData = DhAppLinkerSingleton.getInstance()

                // The original intent URI, not the rewritten one, is what the back stack is looked
                // up from.
                pendingDynamicLinkData?.link?.let { pendingDeepLink ->
                    val finalUri = pendingDeepLink.parseToAppLinkUri(getString(R.string.dh_dynamic_links_fallback_path), getString(R.string.dh_app_linker_scheme))
                    disposable.add(
                        appLinkerData.linkHandler.getIntentForUri(finalUri)
                            .compose(IObservableSchedulerRx2.subscribeIoObserveAndroidMain().scheduleSingle())
                            .subscribe({ linkIntent ->
                                appLinkerData.linkHandler.getBackStackForUri(deepLink, linkIntent)?.takeIf { it.isNotEmpty() }?.let { intents ->
                                    TaskStackBuilder.create(this).apply {
                                        // Back-stack intents are added first so the resolved link
                                        // intent ends up on top. When no stack or an empty stack
                                        // comes back, only the link intent is started.
                                        intents.forEach(this::addNextIntent)
                                        addNextIntent(linkIntent)
                                    }.also { stackBuilder ->
                                        stackBuilder.startActivities()
                                    }
                                } ?: startActivity(linkIntent)

                                finishAfterTransition()
                            }, { error ->
                                logError(error, pendingDynamicLinkData.link)
                                finish()
                            })
                    )
                } ?: run {
                    logError(IllegalStateException("Pending dynamic link data is null"), pendingDynamicLinkData?.link)
                    finish()
                }
            }
            .addOnFailureListener { e ->
                logError(e, intent.data)
                finish()
            }
    }

    /**
     * Clearing the disposable drops a resolution still in flight, so its callback cannot start
     * activities after this one is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        disposable.clear()
    }

    /**
     * Uses the throwable overload of the logger when an error exists, and the message-only
     * overload otherwise.
     */
    private fun logError(e: Throwable?, uri: Uri?) = e?.let {
        Timber.e(e, ERROR_MESSAGE, uri)
    } ?: run {
        Timber.e(ERROR_MESSAGE, uri)
    }
}
