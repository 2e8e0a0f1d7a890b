// A self-registration the patient can fill in for the encounter; its link opens through the deep-link component.
package com.brivitra.patientengagement.workflowstep.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class SelfRegistration(
    @SerializedName("Title") val title: String?,
    @SerializedName("Status") val status: String?,
    @SerializedName("Message") val message: String?,
    @SerializedName("IsUnread") val isUnread: Boolean?,
    @SerializedName("RegistrationId") val registrationId: String?,
) : Parcelable
