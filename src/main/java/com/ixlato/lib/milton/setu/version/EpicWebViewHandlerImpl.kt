/*
 * Turns a parameter map and a mode carried on an intent into a MyChart web address for a web view,
 * wrapped in an RxJava Single. Each subscription takes the jump-token launch lock, asks the
 * library to build the address asynchronously, and emits an EpicWebViewResponse from the success
 * callback; failures are logged and emitted as an error.
 */
package com.ixlato.lib.milton.setu.version

import android.content.Context
import android.content.Intent

import com.ixlato.lib.milton.setu.epicwebview.EpicWebViewHandler
import com.ixlato.lib.milton.setu.epicwebview.EpicWebViewResponse

import epic.mychart.android.library.api.classes.WPAPIError
import epic.mychart.android.library.api.classes.WPAPIWebViewManager
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.annotations.CheckReturnValue

import timber.log.Timber

class EpicWebViewHandlerImpl(
    private val context: Context
) : EpicWebViewHandler {

    @CheckReturnValue
    override fun load(params: Map<String, String>, intent: Intent): Single<EpicWebViewResponse> {
        // Single.create defers all work until subscription, and each new subscription repeats both
        // the lock and the URL request.
        return Single.create { emitter: SingleEmitter<EpicWebViewResponse> ->

            WPAPIWebViewManager.startJumpTokenLaunchLock()

            // Read under MODE_KEY; a missing extra gives a null mode, which is passed on as is.
            val mode = intent.getStringExtra(MODE_KEY)

            WPAPIWebViewManager.createCustomMyChartUrlForMode(
                context,
                mode,
                params,
                object : IWPCreateMyChartUrlListener {
                    override fun onUrlCreationFailed(error: WPAPIError) {
                        Timber.e(error.message)
                        emitter.tryOnError(Exception(error.message))
                    }

                    override fun onUrlCreated(response: IWPMyChartUrlResponse) {
                        // The post data is the UTF-8 bytes of the encoded SSO string only when
                        // isSsoPost is true; otherwise urlParams is null.
                        val response = EpicWebViewResponse(
                            url = response.myChartUrl,
                            urlParams = response.uriEncodedSsoPostData
                                .toByteArray()
                                .takeIf { response.isSsoPost }
                        )

                        emitter.onSuccess(response)
                    }
                }
            )
        }
    }

    companion object {
        const val MODE_KEY = "mode_key"
    }
}
