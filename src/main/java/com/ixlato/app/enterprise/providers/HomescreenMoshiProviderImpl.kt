/*
 * Extends how home screen JSON is parsed. It registers the blog scroller as an extra home property
 * subtype and adds the page builder adapters to a Moshi builder. Both methods return what they are
 * given after extending it, so they can be chained while the factory or builder is being
 * assembled.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.ui.blog.BlogHomeScrollerProperties
import com.ixlato.lib.homescreen.HomescreenMoshiProvider
import com.ixlato.lib.homescreen.model.properties.HomeProperties
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.ixlato.lib.pagebuilder.PageBuilderMoshiProvider
import com.ixlato.lib.pagebuilder.addPageBuilderJsonAdapters
import com.squareup.moshi.Moshi

class HomescreenMoshiProviderImpl(
    private val pageBuilderMoshiProvider: PageBuilderMoshiProvider,
    private val featureFlagsRepository: SharedFeatureFlagsRepository,
    private val useDeserializationFallbacks: Boolean
) : HomescreenMoshiProvider {
    /**
     * JSON whose subtype label is "blog_scroller" decodes to BlogHomeScrollerProperties. This
     * label must match the one in the incoming data, or the item is not mapped to this class.
     */
    override fun addTypeToJsonAdapter(
        jsonAdapter: SemiSafePolymorphicJsonAdapterFactory<HomeProperties>
    ): SemiSafePolymorphicJsonAdapterFactory<HomeProperties> {
        return jsonAdapter
            .withSubtype(BlogHomeScrollerProperties::class.java, "blog_scroller")
    }

    /**
     * Passes the feature flags and the useDeserializationFallbacks value fixed at construction on
     * to addPageBuilderJsonAdapters.
     */
    override fun addPagePropertyAdapters(moshiBuilder: Moshi.Builder): Moshi.Builder {
        return moshiBuilder.addPageBuilderJsonAdapters(
            pageBuilderMoshiProvider, featureFlagsRepository, useDeserializationFallbacks
        )
    }
}
