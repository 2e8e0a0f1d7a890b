/*
 * Wires the patient simplifier feature into Koin. Definitions are built from the OkHttpClient, the
 * Moshi and the Android context held by the Koin application: the API service, then an upload
 * repository over it, then two context-backed providers. The view models each take one of these.
 * Single definitions are built once, on first lookup, and then shared. View models are built per
 * owner, so resolving the API service fails unless OkHttpClient and Moshi are bound in the same
 * Koin application.
 */
package com.ixlato.lib.patientSimplifier

import android.content.Context
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.patientSimplifier.api.PatientSimplifierApiService
import com.ixlato.lib.patientSimplifier.domain.PastSummariesProvider
import com.ixlato.lib.patientSimplifier.domain.PastSummariesProviderImpl
import com.ixlato.lib.patientSimplifier.domain.ProfileSettingsProvider
import com.ixlato.lib.patientSimplifier.domain.ProfileSettingsProviderImpl
import com.ixlato.lib.patientSimplifier.domain.UploadRepository
import com.ixlato.lib.patientSimplifier.domain.UploadRepositoryImpl
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierViewModel
import com.ixlato.lib.patientSimplifier.ui.main.PatientSimplifierViewModel
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierViewModel
import com.ixlato.lib.patientSimplifier.ui.pastsummary.PastSummariesViewModel
import com.ixlato.lib.patientSimplifier.ui.profile.ProfileViewModel
import com.ixlato.lib.patientSimplifier.ui.summary.SummaryViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Moshi checks adapters in the order they were added, so the common adapters win and the
 * reflective Kotlin factory only handles types none of them match.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
    Moshi.Builder()
        .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory())
        .build()

val patientSimplifierModule = module {

    single<PatientSimplifierApiService> {
        // The upload host is an outside server: a "patient_simplifier_host" setting in the
        // "outside_hosts" preferences points it elsewhere (the stand-in in runs and tests).
        buildApiService(
            okHttpClient = get(),
            moshi = get(),
            baseUrl = androidContext().getSharedPreferences("outside_hosts", Context.MODE_PRIVATE)
                .getString("patient_simplifier_host", null) ?: "https://api.example"
        )
    }

    single<UploadRepository> {
        UploadRepositoryImpl(
            uploadApi = get()
        )
    }

    // androidContext() throws if Koin was started without an Android context.
    single<ProfileSettingsProvider> {
        ProfileSettingsProviderImpl(
            context = androidContext()
        )
    }

    single<PastSummariesProvider> {
        PastSummariesProviderImpl(
            context = androidContext()
        )
    }

    // Gets the same UploadRepository singleton as NutritionSimplifierViewModel.
    viewModel<DocumentSimplifierViewModel> {
        DocumentSimplifierViewModel(
            uploadRepository = get()
        )
    }

    viewModel<ProfileViewModel> {
        ProfileViewModel(
            profileSettingsProvider = get()
        )
    }

    // SummaryViewModel and PastSummariesViewModel share one PastSummariesProvider instance.
    viewModel<SummaryViewModel> {
        SummaryViewModel(
            pastSummariesProvider = get()
        )
    }

    viewModel<PastSummariesViewModel> {
        PastSummariesViewModel(
            pastSummariesProvider = get()
        )
    }

    viewModel<PatientSimplifierViewModel> { PatientSimplifierViewModel() }

    viewModel<NutritionSimplifierViewModel> {
        NutritionSimplifierViewModel(
            uploadRepository = get<UploadRepository>(),
        )
    }

}

/**
 * The RxJava2 call adapter lets service methods return Rx types, and Moshi turns bodies to and
 * from JSON. Retrofit then creates a proxy for the interface.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    moshi: Moshi,
    baseUrl: String
): PatientSimplifierApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(PatientSimplifierApiService::class.java)
