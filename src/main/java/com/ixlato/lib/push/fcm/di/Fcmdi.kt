/*
 * Registers a Koin singleton that builds the Retrofit client for the FCM send endpoint. It turns
 * Service calls into RxJava 2 Completables and serializes PushBodyModel to JSON with Moshi.
 */
package com.ixlato.lib.push.fcm.di

import com.ixlato.lib.push.fcm.api.DhFirebasePushTester.Service
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Provides the FCM [Service].
 */
val fcmModule = module {

    single<Service> {

        // The OkHttp client comes from another Koin definition through get(), so one must be
        // declared or resolution fails.
        Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            ))
            .client(get())
            .baseUrl("https://fcm.googleapis.com/fcm/")
            .build()
            .create(Service::class.java)

    }

}
