/*
 * Adapts an IWPPatient to EpicWPPatient. The first group of methods forwards to IWPPatient itself.
 * The rest cast the same object to IPEPatient, IPEPatientIndex or IPEPerson, so the wrapped
 * patient must also implement those interfaces or the call throws ClassCastException. Nothing is
 * cached: every getter reads the wrapped object, and the update and set methods write straight to
 * it, so changes are visible through any other wrapper of the same patient.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import android.content.Context
import android.graphics.Bitmap
import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPEPerson
import epic.mychart.android.library.api.interfaces.IWPPatient

internal class EpicWPPatientImpl(val wpPatient: IWPPatient) : EpicWPPatient {

    override fun getName(): String? {
        return wpPatient.name
    }

    override fun getAccountId(): String? {
        return wpPatient.accountId
    }

    override fun getColor(context: Context): Int {
        return wpPatient.getColor(context)
    }

    override fun getTextColor(context: Context): Int {
        return wpPatient.getTextColor(context)
    }

    override fun getNickname(): String? {
        return wpPatient.nickname
    }

    override fun getPhoto(context: Context, refresh: Boolean): Bitmap? {
        // Passes null as the third argument of the library call. Only context and refresh come
        // from the caller.
        return wpPatient.getPhoto(context, refresh, null)
    }

    override fun getWPRID(): String {
        return (wpPatient as IPEPatient).wprid
    }

    override fun hasSecurityPoint(point: String): Boolean {
        return (wpPatient as IPEPatient).hasSecurityPoint(point)
    }

    override fun isInED(): Boolean {
        return (wpPatient as IPEPatient).isInED
    }

    override fun isAdmitted(): Boolean {
        return (wpPatient as IPEPatient).isAdmitted
    }

    override fun getNowContextId(): String? {
        return (wpPatient as IPEPatient).nowContextId
    }

    /**
     * Writes the value into the wrapped object, so a later getNowContextId on any wrapper of it
     * returns this value, including null.
     */
    override fun setNowContextId(nowContextId: String?) {
        (wpPatient as IPEPatient).nowContextId = nowContextId
    }

    override fun getPatientIndex(): Int {
        return (wpPatient as IPEPatientIndex).patientIndex
    }

    override fun getIdentifier(): String? {
        return (wpPatient as IPEPerson).identifier
    }

    /**
     * Unlike the no-argument getNickname, this reads through IPEPerson and forwards a nullable
     * context and withDefault unchanged.
     */
    override fun getNickname(context: Context?, withDefault: Boolean): String? {
        return (wpPatient as IPEPerson).getNickname(context, withDefault)
    }

    override fun getFullname(): String {
        return (wpPatient as IPEPerson).fullname
    }

    override fun getPhoto(context: Context?): Bitmap? {
        return (wpPatient as IPEPerson).getPhoto(context, null)
    }

    override fun updateNickname(nickname: String?) {
        (wpPatient as IPEPerson).updateNickname(nickname)
    }

    override fun updateColorIndex(colorIndex: Int) {
        (wpPatient as IPEPerson).updateColorIndex(colorIndex)
    }

    override fun updatePhoto(newPhoto: Bitmap?) {
        (wpPatient as IPEPerson).updatePhoto(newPhoto)
    }

}
