/*
 * Declares the supplier of the base URL that buildApiService gives to Retrofit.
 */
package com.ixlato.lib.mapWidget

interface MapWidgetProvider {
    fun getBaseUrl(): String
}
