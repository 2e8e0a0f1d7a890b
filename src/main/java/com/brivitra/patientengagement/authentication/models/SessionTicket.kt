/*
 * Holds a session ticket both as given and in the form to send, encrypting it with EncryptionUtil
 * when the method is AES128_ENCRYPTION. The encryption method is fixed at construction, and
 * updateTicket replaces both values. Parceling writes only the plain ticket and the method.
 * Reading goes back through the primary constructor, which encrypts the ticket again.
 */
package com.brivitra.patientengagement.authentication.models

import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

class SessionTicket(ticket: String?, encryptionMethod: MyChartUser.TicketEncryptionMethod?): Parcelable {

    var unencryptedValue: String? = null
        private set

    var value: String? = null
        private set

    var encryptionMethod: MyChartUser.TicketEncryptionMethod = MyChartUser.TicketEncryptionMethod.NO_ENCRYPTION
        private set

    init {
        this.encryptionMethod = encryptionMethod ?: MyChartUser.TicketEncryptionMethod.NO_ENCRYPTION
        // A blank or null ticket leaves both unencryptedValue and value null.
        if (!StringUtils.isBlank(ticket)) {
            updateTicket(ticket)
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            MyChartUser.TicketEncryptionMethod.getEnum(parcel.readInt()))

    /**
     * The write order, string then int, must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(unencryptedValue)
            writeInt(encryptionMethod.value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun updateTicket(ticket: String?) {
        unencryptedValue = ticket
        value = if (encryptionMethod == MyChartUser.TicketEncryptionMethod.AES128_ENCRYPTION) {
            EncryptionUtil.encrypt(ticket, EncryptionUtil.encryptionKey)
        } else {
            ticket
        }
    }

    companion object CREATOR : Parcelable.Creator<SessionTicket> {

        override fun createFromParcel(parcel: Parcel): SessionTicket {
            return SessionTicket(parcel)
        }

        override fun newArray(size: Int): Array<SessionTicket?> {
            return arrayOfNulls(size)
        }
    }
}
