package epic.mychart.android.library.location.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * An arrival event for an appointment that is sent for auditing.
 */
data class ArrivalEvent(
    @SerializedName("ArrivalEventType")
    val eventType: Int,
    @SerializedName("ArrivalEventTime")
    val eventTime: Date,
    @SerializedName("CSN")
    val csn: String,
    @SerializedName("PatientIndex")
    val patientIndex: Int,
    @SerializedName("SelfArrivalMechanism")
    val SelfArrivalMechanism: Int
)
