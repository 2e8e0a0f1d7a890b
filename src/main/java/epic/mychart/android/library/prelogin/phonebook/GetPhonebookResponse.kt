/*
 * Holds a phonebook reply parsed by Gson: two cache flags, an update date, the web server list as
 * one XML string, and extra string pairs.
 */
package epic.mychart.android.library.prelogin.phonebook

import com.google.gson.annotations.SerializedName

data class GetPhonebookResponse(
    @SerializedName("CacheValid")
    val cacheValid: Boolean = false,

    @SerializedName("ClearCache")
    val clearCache: Boolean = false,

    @SerializedName("DateUpdated")
    val dateUpdated: String? = null,

    @SerializedName("ArrayOfWebserver")
    val arrayOfWebserverXml: String? = null,

    @SerializedName("ExtraElements")
    val extraElements: Map<String, String>? = null
)
