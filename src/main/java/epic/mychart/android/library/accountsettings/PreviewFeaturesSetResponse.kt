/*
 * Holds the Success flag that Gson reads from a preview-features set reply.
 */
package epic.mychart.android.library.accountsettings

import com.google.gson.annotations.SerializedName

internal data class PreviewFeaturesSetResponse(@SerializedName("Success") val success: Boolean)
