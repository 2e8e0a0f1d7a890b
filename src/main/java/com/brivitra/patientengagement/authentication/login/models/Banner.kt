package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.google.gson.annotations.SerializedName

/**
 * Holder for the data associated with banners to be shown during different states in the login flow.
 */
class Banner {
    /**
     * Setters are private, so these fields are filled only by Gson reflection.
     */
    @SerializedName("Feature")
    var feature: LoginFeature? = null
        private set

    @SerializedName("LongText")
    var longText: String? = null
        private set

    @SerializedName("ShortText")
    var shortText: String? = null
        private set

    /**
     * The int representation of a BannerType.
     */
    @SerializedName("BannerType")
    val bannerType: Int = BannerType.UNKNOWN.value

    /**
     * The BannerType enum of this banner.
     */
    val bannerTypeEnum: BannerType
        /**
         * Keeps the JVM getter name getBannerType for the enum, so Java callers see the enum and
         * not the raw Int.
         */
        @JvmName("getBannerType")
        get() = BannerType.fromInt(bannerType)
}
