package epic.mychart.android.library.telemedicine

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the unverified-proxy validation result: success, access and token-expired flags
 * plus a jump URL that may be null.
 */
internal data class RemoteUnverifiedProxyValidation(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("HasAccess")
    val hasAccess: Boolean,
    @SerializedName("JumpUrl")
    val jumpUrl: String?,
    @SerializedName("TokenExpired")
    val tokenExpired: Boolean
)
