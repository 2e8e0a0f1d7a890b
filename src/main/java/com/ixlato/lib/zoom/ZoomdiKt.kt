/*
 * Registers Zoom dependencies in Koin and builds Zoom URLs from a subdomain. The redirect service
 * needs the OkHttp client registered under ZOOM_QUALIFIER, which turns off automatic redirects and
 * follows them by hand in an interceptor. It stops once a target URL carries both a meeting id and
 * a password.
 */
package com.ixlato.lib.zoom

import android.content.Context
import android.net.Uri
import com.ixlato.lib.component.di.getKoin
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

val ZOOM_QUALIFIER: StringQualifier = named("zoom")

val zoomModule: Module = module {
    single { ZoomHelper(androidContext(), zoomProvider = get()) }
    // The qualifier picks the Zoom-specific client rather than any unqualified OkHttpClient.
    single { buildZoomRedirectService(get(ZOOM_QUALIFIER), get()) }
    single(ZOOM_QUALIFIER) { buildZoomOkHttpClient(get()) }
}

fun buildZoomUrl(subdomain: String, query: String): String {

    val builder = StringBuilder(buildZoomBaseUrl(subdomain))

    if(query.contains("data"))
        builder.append("telehealth?")
    else
        builder.append("epicfhir/patientlaunch?")

    builder.append(query)

    return builder.toString()
}

/**
 * Zoom's host is an outside server: a "zoom_host" setting in the "outside_hosts" preferences
 * points it elsewhere (the stand-in in runs and tests).
 */
fun buildZoomBaseUrl(subdomain: String) =
        getKoin().get<Context>().getSharedPreferences("outside_hosts", Context.MODE_PRIVATE)
                .getString("zoom_host", null) ?: StringBuilder("https://$subdomain")
                .append(".zoom.us/").toString()

fun buildZoomOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor
): OkHttpClient =
        OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor { chain ->
                    var request = chain.request()
                    // Because redirects are disabled, a 3xx response comes back here for the loop
                    // to handle.
                    var response = chain.proceed(request)
                    while (response.isRedirect) {
                        // Without a Location header, or with one that does not resolve to an HTTP
                        // URL, the loop ends and the redirect response itself is returned.
                        val location = response.header("Location") ?: break
                        val newUrl = request.url.resolve(location) ?: break
                        // The check looks at the target before it is requested, so the response
                        // from a meeting URL is returned even if it redirects again.
                        val isMeetingUrl = !Uri.parse(newUrl.toString()).getZoomMeetingId().isNullOrEmpty()
                                && !Uri.parse(newUrl.toString()).getZoomMeetingPwd().isNullOrEmpty()
                        val newRequest = request.newBuilder().url(newUrl).build()

                        response.close()
                        response = chain.proceed(newRequest)

                        // Stop following redirects once the target carries both a meeting id and a password
                        if (isMeetingUrl) {
                            break
                        }
                    }

                    response
                }
                .addInterceptor(loggingInterceptor)
                .build()

/**
 * The base URL is fixed from the provider's subdomain when this single is first created.
 */
fun buildZoomRedirectService(
        okHttpClient: OkHttpClient,
        provider: ZoomProvider
): ZoomRedirectService =
        Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(buildZoomBaseUrl(provider.subdomain))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ZoomRedirectService::class.java)
