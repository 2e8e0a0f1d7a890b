/*
 * Lets a host register homescreen property subtypes on the polymorphic adapter factory and add
 * page property adapters to a Moshi builder; both return a factory or builder so calls can be
 * chained.
 */
package com.ixlato.lib.homescreen

import com.ixlato.lib.homescreen.model.properties.HomeProperties
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi

interface HomescreenMoshiProvider {
    fun addTypeToJsonAdapter(jsonAdapter: SemiSafePolymorphicJsonAdapterFactory<HomeProperties>): SemiSafePolymorphicJsonAdapterFactory<HomeProperties>
    fun addPagePropertyAdapters(moshiBuilder: Moshi.Builder): Moshi.Builder
}
