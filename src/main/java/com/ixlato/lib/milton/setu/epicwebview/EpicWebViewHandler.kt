/*
 * Loads a web view for an intent and optional parameters, emitting one response.
 */
package com.ixlato.lib.milton.setu.epicwebview

import android.content.Intent
import io.reactivex.Single

interface EpicWebViewHandler {
    fun load(params: Map<String, String> = emptyMap(), intent: Intent): Single<EpicWebViewResponse>
}
