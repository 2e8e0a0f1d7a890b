/*
 * A singleton with no data, sent on the Rx2Bus to request clearing the provider filters.
 */
package com.ixlato.lib.providers.ui.shared

object ProviderFilterClearSearchEvent
