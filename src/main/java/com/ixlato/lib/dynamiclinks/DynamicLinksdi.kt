/*
 * Koin module for dynamic links; it currently registers no definitions.
 */
package com.ixlato.lib.dynamiclinks

import org.koin.dsl.module

val dynamicLinksModule = module {

}
