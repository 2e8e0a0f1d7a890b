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

    override val name: String
        get() = wpPatient.name

    override val accountId: String?
        get() = wpPatient.accountId

    override fun getColor(context: Context): Int {
        return wpPatient.getColor(context)
    }

    override fun getTextColor(context: Context): Int {
        return wpPatient.getTextColor(context)
    }

    override val nickname: String?
        get() = wpPatient.nickname

    override fun getPhoto(context: Context, refresh: Boolean): Bitmap? {
        // Passes null as the third argument of the library call. Only context and refresh come
        // from the caller.
        return wpPatient.getPhoto(context, refresh, null)
    }

    override val WPRID: String
        get() = (wpPatient as IPEPatient).wprid

    override fun hasSecurityPoint(point: String): Boolean {
        return (wpPatient as IPEPatient).hasSecurityPoint(point)
    }

    override val isInED: Boolean
        get() = (wpPatient as IPEPatient).isInED

    override val isAdmitted: Boolean
        get() = (wpPatient as IPEPatient).isAdmitted

    /**
     * Writing stores the value in the wrapped object, so a later read on any wrapper of it
     * returns this value, including null.
     */
    override var nowContextId: String?
        get() = (wpPatient as IPEPatient).nowContextId
        set(value) {
            (wpPatient as IPEPatient).nowContextId = value
        }

    override val patientIndex: Int
        get() = (wpPatient as IPEPatientIndex).patientIndex

    override val identifier: String?
        get() = (wpPatient as IPEPerson).identifier

    /**
     * Unlike the no-argument getNickname, this reads through IPEPerson and forwards a nullable
     * context and withDefault unchanged.
     */
    override fun getNickname(context: Context, withDefault: Boolean): String? {
        return (wpPatient as IPEPerson).getNickname(context, withDefault)
    }

    override val fullname: String
        get() = (wpPatient as IPEPerson).fullname

    override fun getPhoto(context: Context): Bitmap? {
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
