/*
 * Values the login module reads from the hosting app; implementations must supply all four.
 */
package com.ixlato.lib.login

/**
 * Provides values necessary for the Login module to function.
 */
interface LoginProvider {
    val baseUrl: String
    val appVersion: String
    val myChartLibraryVersion: String
    val myChartSamlAuthUrl: String?
}
