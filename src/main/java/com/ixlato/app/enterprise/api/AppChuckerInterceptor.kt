/*
 * Optionally routes requests through Chucker for inspection. An init coroutine copies the
 * provider's enabled flow into a flag and cancels Chucker's notifications whenever the flow turns
 * off. The flag starts false, so requests pass straight through until the first emission.
 * intercept checks the flag on each request.
 */
package com.ixlato.app.enterprise.api

import android.app.NotificationManager
import android.content.Context

import androidx.core.content.ContextCompat

import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.ixlato.app.enterprise.debug.ChuckerProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.Interceptor
import okhttp3.Response

class AppChuckerInterceptor(
    private val context: Context,
    coroutineScope: CoroutineScope,
    private val chuckerInterceptor: ChuckerProvider
) : Interceptor {

    @Volatile
    private var isChuckerEnabled: Boolean = false

    init {
        coroutineScope.launch {
            chuckerInterceptor.isEnabledFlow.collect { isEnabled ->
                isChuckerEnabled = isEnabled
                if (!isEnabled) {
                    dismissNotification()
                }
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {


        val request = chain.request()
        return if (isChuckerEnabled) {

            // A fresh collector and interceptor are built for every enabled request, so their
            // settings apply per call. Captured content is capped at 250000, no headers are
            // redacted, and response bodies are always read.
            val collector = ChuckerCollector(
                context = context
            )

            ChuckerInterceptor.Builder(context = context)
                .collector(collector = collector)
                .maxContentLength(250000L)
                .redactHeaders(emptySet())
                .alwaysReadResponseBody(true)
                .build()
                .intercept(chain = chain)
        } else {
            chain.proceed(request)
        }
    }

    // removes any notifications Chucker may have posted
    private fun dismissNotification() {
        val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
        notificationManager?.cancel(1138)
        notificationManager?.cancel(3546)
    }
}
