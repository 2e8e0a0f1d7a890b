/*
 * Receiver-style shortcut: a factory hands itself to a PageBuilderMoshiProvider, and the call
 * chain continues with the factory that comes back.
 */
@file:JvmName("PageBuilderMoshiProviderKt")

package com.ixlato.lib.pagebuilder

import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory

fun SemiSafePolymorphicJsonAdapterFactory<PageProperty>.addExternalModulePageProperties(provider: PageBuilderMoshiProvider) = provider.addExternalModulePageProperties(this)
