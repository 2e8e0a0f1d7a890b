/*
 * Registers the PageProperty subtypes of several feature modules on the page-builder's polymorphic
 * Moshi adapter factory. It returns the chained factory so page JSON can be decoded into those
 * subtypes.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.addAppPagePropertySubtypes
import com.ixlato.lib.blog.addBlogPagePropertySubtypes
import com.ixlato.lib.homescreen.addHomescreenPagePropertySubtypes
import com.ixlato.lib.meditations.addMeditationsPagePropertySubtypes
import com.ixlato.lib.milton.common.list.addPagePropertyCommonListsSubtypes
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.ixlato.lib.pagebuilder.PageBuilderMoshiProvider

class PageBuilderMoshiProviderImpl(
    private val featureFlagsRepository: SharedFeatureFlagsRepository,
) : PageBuilderMoshiProvider {
    override fun addExternalModulePageProperties(
        adapterFactory: SemiSafePolymorphicJsonAdapterFactory<PageProperty>,
    ): SemiSafePolymorphicJsonAdapterFactory<PageProperty> {
        // Each add call returns the factory, which lets the registrations chain. Subtypes come
        // from the common list, homescreen, app, blog and meditations modules in that order. Only
        // the app module's step receives the feature flags repository.
        return adapterFactory
            .addPagePropertyCommonListsSubtypes()
            .addHomescreenPagePropertySubtypes()
            .addAppPagePropertySubtypes(featureFlagsRepository)
            .addBlogPagePropertySubtypes()
            .addMeditationsPagePropertySubtypes()
    }
}
