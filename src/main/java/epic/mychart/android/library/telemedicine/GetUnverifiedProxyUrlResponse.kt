package epic.mychart.android.library.telemedicine

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the response wrapper, holding the validation result under the
 * RemoteUnverifiedProxyValidation key.
 */
internal data class GetUnverifiedProxyUrlResponse(
    @SerializedName("RemoteUnverifiedProxyValidation")
    val remoteUnverifiedProxyValidation: RemoteUnverifiedProxyValidation
)
