/*
 * Lists the web routes that an outpatient conversation can open, ties each one to its route name,
 * and parcels each entry as that name.
 */
package com.brivitra.patientengagement.messaging

import android.os.Parcel
import android.os.Parcelable

enum class OutpatientConversationMode(val routeName: String) : Parcelable {
    LIST("commcenter"),
    DETAILS("conversation"),
    COMPOSE("askquestion"),

    MEDICAL_ADVICE("medicaladvice"),
    CUSTOMER_SERVICE("customerservice"),
    BILLING_CUSTOMER_SERVICE("billingcustsvc"),
    EDUCATION_QUESTION("educationquestion"),
    PRESCRIPTION("prescriptionmessage");

    override fun describeContents(): Int { return 0 }

    /**
     * Writing the route name rather than the ordinal means a parcel still reads back correctly if
     * entries are reordered.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeString(routeName) }

    companion object CREATOR : Parcelable.Creator<OutpatientConversationMode> {
        override fun createFromParcel(parcel: Parcel): OutpatientConversationMode {
            // A null string becomes an empty one; any name that matches no entry makes first throw
            // NoSuchElementException.
            val routeName = parcel.readString() ?: ""
            return values().first { it.routeName == routeName }
        }

        override fun newArray(size: Int): Array<OutpatientConversationMode?> { return arrayOfNulls(size) }
    }
}
