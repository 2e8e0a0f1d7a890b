/*
 * Lists the EULA screens to track, each with a name and string data that defaults to an empty map.
 */
package com.ixlato.lib.eula.analytics

sealed class EulaAnalyticScreens(
  @get:JvmName("getAnalyticName") val analyticName: String,
  @get:JvmName("getAnalyticDataAsMap")
  val analyticDataAsMap: Map<String, String> = mapOf()
) {
  object MainView : EulaAnalyticScreens("terms_view")
}
