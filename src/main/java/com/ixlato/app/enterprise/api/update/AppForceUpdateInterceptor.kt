/*
 * OkHttp interceptor that passes every request through unchanged and watches the responses for an
 * HTTP 426 status. When one arrives, it posts the force-update marker event to the Rx2Bus.
 */
package com.ixlato.app.enterprise.api.update

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.rx2.bus.Rx2Bus
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AppForceUpdateInterceptor(private val apiProvider: ApiProvider) : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val url = request.url.toString()
    val response = chain.proceed(request)
    // Only URLs that the ApiProvider accepts trigger the event; 426 is HTTP "Upgrade Required".
    if (apiProvider.isWhiteListedUrl(url) && response.code == 426) {
      Rx2Bus.getInstance().post(AppForceUpdateEvent)
    }
    return response
  }
}
