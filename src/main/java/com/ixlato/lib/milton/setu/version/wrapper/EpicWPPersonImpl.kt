/*
 * Adapts an IWPPerson to EpicWPPerson by forwarding the profile getters, and can reinterpret the
 * same person as a patient.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import android.content.Context
import android.graphics.Bitmap
import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.IWPPerson

internal class EpicWPPersonImpl(val wpPerson: IWPPerson) : EpicWPPerson {

    override val name: String
        get() = wpPerson.name

    override val accountId: String?
        get() = wpPerson.accountId

    override fun getColor(context: Context): Int {
        return wpPerson.getColor(context)
    }

    override fun getTextColor(context: Context): Int {
        return wpPerson.getTextColor(context)
    }

    override val nickname: String?
        get() = wpPerson.nickname

    override fun getPhoto(context: Context, refresh: Boolean): Bitmap? {
        // The third library argument is always null here.
        return wpPerson.getPhoto(context, refresh, null)
    }

    // Casts the person to IWPPatient, which throws ClassCastException for a person that is not
    // a patient, then wraps it in a new EpicWPPatientImpl.
    override val patient: EpicWPPatient
        get() = (wpPerson as IWPPatient).toBridge()

}
