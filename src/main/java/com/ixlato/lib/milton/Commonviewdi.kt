/*
 * Registers Koin bindings for the shared location-search screen and builds Moshi instances with
 * the common JSON adapters. The location preferences are a singleton wrapping a private
 * SharedPreferences file. The view model receives a fresh request object plus two dependencies
 * resolved from the container. The pagination scheduler is bound under a qualifier.
 */
package com.ixlato.lib.milton

import android.content.Context
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.common.search.CommonSearchLocationPreferences
import com.ixlato.lib.milton.common.search.CommonSearchLocationPreferencesImpl
import com.ixlato.lib.milton.common.search.CommonSearchLocationViewModel
import com.ixlato.lib.milton.common.search.request.CommonSearchLocationRequestImpl
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val commonViewModule = module {
    single<CommonSearchLocationPreferences> { CommonSearchLocationPreferencesImpl(androidApplication().applicationContext.getSharedPreferences(LOCATION_PERMISSION_PREF, Context.MODE_PRIVATE)) }
    viewModel<CommonSearchLocationViewModel> { CommonSearchLocationViewModel(CommonSearchLocationRequestImpl(androidApplication()), get(), get()) }
    // Because this computation scheduler is bound under a qualifier, only lookups that pass
    // PaginationModel.KOIN_SCHEDULER_QUALIFIER receive it; unqualified Scheduler lookups do not.
    single<Scheduler>(qualifier = PaginationModel.KOIN_SCHEDULER_QUALIFIER){ Schedulers.computation() }
}

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi {
    // Moshi tries adapters in the order they were added, so the reflective Kotlin factory only
    // serves types that the common adapters do not handle.
    return Moshi.Builder().addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository).add(KotlinJsonAdapterFactory()).build()
}

private const val LOCATION_PERMISSION_PREF = "location_permission_pref"
