/*
 * Lists valet screens for analytics, each carrying the name reported when tracked.
 */
package com.ixlato.lib.valet.analytics

sealed class ValetAnalyticScreens(val analyticName: String) {
    object ValetMain : ValetAnalyticScreens("flash_valet_view")
}
