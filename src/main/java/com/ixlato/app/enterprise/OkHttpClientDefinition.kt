/*
 * Builds the app's OkHttpClient inside a Koin scope, with seven application interceptors and three
 * coroutine Jobs. Each Job backs one interceptor's CoroutineScope and is registered through a
 * scope callback, so closing the scope completes it. Interceptors see the request in the order
 * they were added and see the response in reverse order.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.AppAuthenticationInterceptor
import com.ixlato.app.enterprise.api.AppChuckerInterceptor
import com.ixlato.app.enterprise.api.DraftStateInterceptor
import com.ixlato.app.enterprise.api.HealthRecordAuthStatusInterceptor
import com.ixlato.app.enterprise.api.update.AppForceUpdateInterceptor
import com.ixlato.lib.library.coffey.api.HealthLibraryCoffeyApiInterceptor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OkHttpClientDefinition : Function2<Scope, ParametersHolder, OkHttpClient> {

    /**
     * Each call creates new Jobs, new callbacks and a new client, so repeated invocations produce
     * independent instances.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): OkHttpClient {
        // All three callbacks are registered before the build starts, so each Job stays bound to
        // the scope even if a later scope.get() throws.
        val chuckerJob = Job()
        scope.registerCallback(ChuckerScopeCallback(chuckerJob))

        // Below, this Job is combined with Dispatchers.IO to form the interceptor's
        // CoroutineScope, which makes it the parent of the coroutines launched there.
        val healthRecordAuthStatusJob = Job()
        scope.registerCallback(HealthRecordAuthStatusScopeCallback(healthRecordAuthStatusJob))

        val draftStateJob = Job()
        scope.registerCallback(DraftStateScopeCallback(draftStateJob))

        // Connect, write and read timeouts are each two minutes. A request passes through
        // authentication, health-record status, draft state, Coffey, force update, logging and
        // then Chucker, so Chucker records the request as changed by all the earlier interceptors.
        return OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(
                AppAuthenticationInterceptor(
                    scope.androidContext(),
                    scope.get()
                )
            )
            .addInterceptor(
                HealthRecordAuthStatusInterceptor(
                    CoroutineScope(Dispatchers.IO.plus(healthRecordAuthStatusJob)),
                    scope.get(),
                    scope.get()
                )
            )
            .addInterceptor(
                DraftStateInterceptor(
                    CoroutineScope(Dispatchers.IO.plus(draftStateJob)),
                    scope.get()
                )
            )
            .addInterceptor(HealthLibraryCoffeyApiInterceptor())
            .addInterceptor(AppForceUpdateInterceptor(apiProvider = scope.get()))
            .addInterceptor(scope.get<HttpLoggingInterceptor>())
            .addInterceptor(
                AppChuckerInterceptor(
                    context = scope.androidContext(),
                    coroutineScope = CoroutineScope(Dispatchers.IO.plus(chuckerJob)),
                    chuckerInterceptor = scope.get()
                )
            )
            .build()
    }
}
