/*
 * Holds the drawer layout read from JSON: a scrolling item list, a separate bottom list, and
 * background and divider styling, each null when absent.
 */
package com.ixlato.lib.homescreen.api.responses.drawer

import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.squareup.moshi.Json

class HomescreenDrawerResponse(
    @Json(name = "background")
    val background: CommonBackground? = null,
    @Json(name = "scrolling")
    val scrolling: List<DrawerItem>? = null,
    @Json(name = "bottom")
    val bottom: List<DrawerItem>? = null,
    @Json(name = "divider")
    val divider: CommonDivider? = null,
)
