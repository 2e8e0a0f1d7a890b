/*
 * Lets a Moshi builder chain hand page property adapters off to a provider.
 */
package com.ixlato.lib.homescreen

import com.squareup.moshi.Moshi

fun Moshi.Builder.addPagePropertyAdapters(homescreenMoshiProvider: HomescreenMoshiProvider) = homescreenMoshiProvider.addPagePropertyAdapters(this)
