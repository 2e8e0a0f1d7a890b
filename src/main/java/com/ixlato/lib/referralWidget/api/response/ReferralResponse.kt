/*
 * Holds a referral record that Moshi decodes from JSON, with each property tied to a snake_case
 * key, and lets it pass between Android components as a Parcelable. writeToParcel writes the
 * sixteen strings in declaration order, and Creator.createFromParcel reads them back positionally
 * into the constructor. The two sequences must stay in step.
 */
package com.ixlato.lib.referralWidget.api.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ReferralResponse(
    @Json(name = "token") val token: String,
    @Json(name = "referring_provider_ser_num") val providerSER: String,
    @Json(name = "referring_provider") val providerName: String,
    @Json(name = "referring_phone_number") val providerPhone: String,
    @Json(name = "referring_provider_zip_code") val providerZip: String,
    @Json(name = "patient_name") val patientName: String,
    @Json(name = "patient_phone_number") val patientPhone: String,
    @Json(name = "patient_dob") val patientDoB: String,
    @Json(name = "legal_sex") val patientSex: String,
    @Json(name = "patient_address") val patientAddress: String,
    @Json(name = "insurance_provider") val patientInsurance: String,
    @Json(name = "reason_for_referral") val referralReason: String,
    @Json(name = "referred_to_specialty") val referralSpecialty: String,
    @Json(name = "referred_to_provider") val referralProvider: String,
    @Json(name = "referred_to_location") val referralLocation: String,
    @Json(name = "submit_action") val submitAction: String
) : Parcelable {

    /**
     * Parcelable methods
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReferralResponse> = Creator()
    }

    /**
     * Reads the fields back in the order written by [writeToParcel].
     */
    class Creator : Parcelable.Creator<ReferralResponse> {
        /**
         * Each read takes the next string by position only. The !! throws NullPointerException if
         * a slot holds null, since every constructor parameter is a non-null String.
         */
        override fun createFromParcel(parcel: Parcel) = ReferralResponse(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        /**
         * The framework calls this when it needs a typed array of this class; each slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<ReferralResponse?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        // Zero signals that the parcel holds no special objects such as file descriptors.
        return 0
    }

    /**
     * This order defines the parcel layout. A new property needs a write here and a read at the
     * same position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(providerSER)
        parcel.writeString(providerName)
        parcel.writeString(providerPhone)
        parcel.writeString(providerZip)
        parcel.writeString(patientName)
        parcel.writeString(patientPhone)
        parcel.writeString(patientDoB)
        parcel.writeString(patientSex)
        parcel.writeString(patientAddress)
        parcel.writeString(patientInsurance)
        parcel.writeString(referralReason)
        parcel.writeString(referralSpecialty)
        parcel.writeString(referralProvider)
        parcel.writeString(referralLocation)
        parcel.writeString(submitAction)
    }
}
