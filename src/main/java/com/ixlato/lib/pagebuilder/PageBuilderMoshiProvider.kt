/*
 * Lets modules outside Page Builder add their own PageProperty subtypes to the polymorphic JSON
 * adapter factory, so those properties get deserialized.
 */
package com.ixlato.lib.pagebuilder

import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory

/**
 * Allows PageBuilder external modules to register their own PageProperties, to make sure they
 * are deserialized.
 */
interface PageBuilderMoshiProvider {
    /**
     * Implementations receive the factory and return the one to use, so registrations can be
     * chained.
     */
    fun addExternalModulePageProperties(adapterFactory: SemiSafePolymorphicJsonAdapterFactory<PageProperty>): SemiSafePolymorphicJsonAdapterFactory<PageProperty>
}
