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

    override fun getName(): String? {
        return wpPerson.name
    }

    override fun getAccountId(): String? {
        return wpPerson.accountId
    }

    override fun getColor(context: Context): Int {
        return wpPerson.getColor(context)
    }

    override fun getTextColor(context: Context): Int {
        return wpPerson.getTextColor(context)
    }

    override fun getNickname(): String? {
        return wpPerson.nickname
    }

    override fun getPhoto(context: Context, refresh: Boolean): Bitmap? {
        // The third library argument is always null here.
        return wpPerson.getPhoto(context, refresh, null)
    }

    override fun getPatient(): EpicWPPatient {
        // Casts the person to IWPPatient, which throws ClassCastException for a person that is not
        // a patient, then wraps it in a new EpicWPPatientImpl.
        return (wpPerson as IWPPatient).toBridge()
    }

}
