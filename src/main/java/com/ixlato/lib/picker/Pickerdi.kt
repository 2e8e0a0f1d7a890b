/*
 * Registers the picker feature's dependency graph with Koin and provides a Moshi factory. The
 * module binds one repository, which both picker view models receive through get(), so they share
 * it. Every other constructor argument is resolved from definitions in other Koin modules.
 */
package com.ixlato.lib.picker

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.picker.api.PickerRepository
import com.ixlato.lib.picker.api.PickerRepositoryImpl
import com.ixlato.lib.picker.ui.dialog.PickerDialogViewModel
import com.ixlato.lib.picker.ui.interstitial.PickerInterstitialViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val pickerModule =
        module {
                // A single definition is created on first request and reused for the container's
                // lifetime. An unresolvable get() here fails when the repository is first
                // requested, not at startup.
                single<PickerRepository> {
                        PickerRepositoryImpl(
                                context = androidContext(),
                                sharedNetworkCallsRxWrapper = get(),
                                provider = get(),
                                epicRepository = get(),
                                epicIntentProvider = get(),
                                moshi = get()
                        )
                }
                // viewModel definitions give each ViewModelStoreOwner its own instance, retained
                // across configuration changes.
                viewModel<PickerDialogViewModel> {
                        PickerDialogViewModel(
                                repository = get(),
                                epicLoginRepository = get(),
                                scheduler = get(),
                                errorHandler = get(),
                                actionHandler = get()
                        )
                }
                viewModel<PickerInterstitialViewModel> {
                        PickerInterstitialViewModel(
                                repository = get(),
                                actionHandler = get(),
                                scheduler = get(),
                                errorHandler = get(),
                                provider = get(),
                                savedStateHandle = get()
                        )
                }
        }

/**
 * Moshi consults adapter factories in the order they were added. The shared adapters therefore
 * win, and the reflective Kotlin factory only handles types they leave unmatched.
 */
fun getMoshi(
        useDeserializationFallbackItems: Boolean = false,
        featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
        Moshi.Builder()
                .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
                .add(KotlinJsonAdapterFactory())
                .build()
