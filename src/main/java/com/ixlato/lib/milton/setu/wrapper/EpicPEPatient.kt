/*
 * Extends EpicPEPerson with isAdmitted and isInED flags, a settable nowContextId, WPRID and a
 * security-point check.
 */
package com.ixlato.lib.milton.setu.wrapper

interface EpicPEPatient: EpicPEPerson {
    val isAdmitted: Boolean
    val isInED: Boolean
    var nowContextId: String?
    val WPRID: String
    
    fun hasSecurityPoint(securityPoint: String): Boolean
}
