/*
 * Describes a provider with a name, id, optional photoUrl, outOfContactEndDate, an isPcp flag and
 * pcpType.
 */
package com.ixlato.lib.milton.setu.wrapper

import java.util.Date

interface EpicWPProvider {
    val name: String
    val id: String
    val outOfContactEndDate: Date?
    val isPcp: Boolean
    val photoUrl: String?
    val pcpType: String?
}
