/*
 * Wires the web client into Koin and builds its Moshi; the URL parser and view model are each
 * created once per container.
 */
package com.ixlato.lib.webclient

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.webclient.data.WebClientUrlParser
import com.ixlato.lib.webclient.data.WebClientUrlParserImpl
import com.ixlato.lib.webclient.ui.main.WebClientViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.dsl.module

val webClientModule = module {
  single<WebClientUrlParser> { WebClientUrlParserImpl(get()) }
  single { WebClientViewModel(get(), get(), get()) }
}

/**
 * Both arguments have defaults and are passed straight to addCommonJsonAdapters.
 */
fun getMoshi(
  useDeserializationFallbackItems: Boolean = false,
  featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn,
): Moshi {
  // Moshi consults adapters in the order added, so the common adapters take precedence and the
  // reflective Kotlin factory handles the rest.
  return Moshi.Builder()
    .addCommonJsonAdapters(
      useDeserializationFallbackItems = useDeserializationFallbackItems,
      featureFlagsRepository = featureFlagsRepository
    )
    .add(KotlinJsonAdapterFactory())
    .build()
}
