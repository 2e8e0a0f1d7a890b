/*
 * Holds one account holder's profile as read from JSON by Gson and answers the IPEPerson queries
 * from it. The raw serialized fields are turned into usable values only when first read: HTML is
 * stripped from the display name, and the photo bytes are decoded into a Bitmap. The nickname
 * falls back to the full name, which in turn falls back to the legal name. Security-point checks
 * are answered from featureInformation. The companion helpers accept null persons and look up
 * feature bits grouped by year on a MyChartUser.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.google.gson.annotations.SerializedName

/**
 * Implementation of the [IPEPerson] model type.
 */
open class MyChartPerson : IPEPerson {
    /**
     * This is the raw value from the JSON, which may contain HTML; the displayName setter writes
     * its cleaned text back here.
     */
    @SerializedName("DisplayName")
    private var _displayName: String? = null

    @SerializedName("ColorIndex")
    var colorIndex: Int = 0

    // Lazily cleaned copy of the serialized display name
    private var displayName: String? = null
        get() {
            // Gson fills _displayName directly and leaves this cache null, so stripping happens on
            // the first read instead of during parsing.
            if (field == null) {
                _displayName?.let { _displayName ->
                    field = StringUtils.stripHtml(_displayName)
                }
            }
            // This is still null when no name was serialized, which makes getNickname use the full
            // name.
            return field
        }
        set(value) {
            // A null nickname clears both the raw copy and the cached copy, so the getter returns
            // null afterwards.
            val cleaned = value?.let { StringUtils.stripHtml(it) }
            _displayName = cleaned
            field = cleaned
        }

    @SerializedName("EncryptedAccountID")
    var encryptedAccountId: String? = null

    @JvmField
    @SerializedName("Name")
    var name: String? = null

    /**
     * Because the field is transient, Gson skips it, and the bitmap never travels through
     * toPersonType or serialization.
     */
    @Transient
    var photo: Bitmap? = null
        get() {
            // The serialized bytes are decoded only while no bitmap is held, so a photo passed to
            // updatePhoto is kept and later reads reuse the decoded bitmap.
            if (field == null) {
                // decodeByteArray returns null for bytes it cannot decode, which leaves field null
                // so each later read tries again.
                photoData?.let { photoData ->
                    field = BitmapFactory.decodeByteArray(photoData, 0, photoData.size)
                }
            }
            return field
        }

    @SerializedName("PhotoBlobResourceTicket")
    var photoBlobResourceTicket: String? = null

    /**
     * Gson sets this field by reflection and bypasses the setter, so the getter of photo is what
     * decodes deserialized bytes.
     */
    @SerializedName("Photo")
    private var photoData: ByteArray? = null
        set(value) {
            field = value
            // Assigning null keeps whatever bitmap is already held.
            if (value != null) {
                photo = BitmapFactory.decodeByteArray(value, 0, value.size)
            }
        }

    @JvmField
    @SerializedName("AccountID")
    var accountId: String = ""

    /**
     * A non-empty list switches getNickname to the refusal-name format when the caller asks for
     * it.
     */
    @SerializedName("AllowedServiceAreas")
    var allowedServiceAreas: List<String> = listOf()

    @JvmField
    @SerializedName("AccountIDType")
    var accountIdType: IAuthenticationComponentAPI.IDType = IAuthenticationComponentAPI.IDType.UNKNOWN

    @SerializedName("FeatureInformation")
    var featureInformation: AccessInformation = AccessInformation()

    @SerializedName("FeatureLoadStatus")
    private var featureLoadStatus: IAuthenticationComponentAPI.FeatureLoadStatus =
        IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN

    @SerializedName("HomeURL")
    var homeUrl: String = ""

    @SerializedName("LegalName")
    var legalName: String = ""

    /**
     * With no Context, this overload always returns the plain nickname.
     */
    override fun getNickname(): String {
        return getNickname(null, false)
    }

    override fun getNickname(context: Context?, preferRefusalName: Boolean): String {
        // For example, a display name of " " is blank and so becomes null, and a name of "Ann"
        // then yields "Ann".
        val nickname = StringUtils.nullIfBlank(displayName) ?: getFullname()
        // All three conditions must hold: with areas ["A","B"], the string resource gets the
        // nickname and "A, B".
        if (allowedServiceAreas.isNotEmpty() && preferRefusalName && context != null) {
            return context.getString(
                R.string.wp_refusal_name,
                nickname,
                allowedServiceAreas.joinToString(", ")
            )
        }
        return nickname
    }

    override fun hasSecurityPoint(feature: String): Boolean {
        return featureInformation.featureEnabled(feature)
    }

    override fun getPhoto(context: Context?, listener: IImageLoaderListener?): Bitmap? {
        return getPhoto(context, true, listener)
    }

    /**
     * Returns the photo property, which decodes the serialized bytes on the first call that finds
     * no bitmap held.
     */
    override fun getPhoto(context: Context?, useFallback: Boolean, listener: IImageLoaderListener?): Bitmap? {
        return photo
    }

    override fun getAccountIdType(): IAuthenticationComponentAPI.IDType {
        return accountIdType
    }

    override fun getColor(context: Context): Int {
        // Reports an assertion failure through ErrorUtil and then still returns black, so callers
        // get a usable colour.
        ErrorUtil.assertionFailure()
        return Color.BLACK
    }

    override fun getEncryptedIdentifier(): String {
        // A missing encrypted id is reported as an empty string rather than null.
        return encryptedAccountId ?: ""
    }

    override fun getFeatureLoadStatus(): IAuthenticationComponentAPI.FeatureLoadStatus {
        return featureLoadStatus
    }

    /**
     * The status defaults to UNKNOWN until it is set here.
     */
    fun setFeatureLoadStatus(status: IAuthenticationComponentAPI.FeatureLoadStatus) {
        featureLoadStatus = status
    }

    override fun getFullname(): String {
        // A blank or null name falls back to legalName, which may itself be empty.
        return StringUtils.nullIfBlank(name) ?: legalName
    }

    override fun getIdentifier(): String {
        return accountId
    }

    override fun getTextColor(context: Context): Int {
        // Like getColor, this reports an assertion failure and then returns white.
        ErrorUtil.assertionFailure()
        return Color.WHITE
    }

    override fun getWebServiceUrl(urlType: UrlType?): String {
        // Every other URL type, including null, yields an empty string.
        return if (urlType == UrlType.Interconnect) homeUrl else ""
    }

    override fun updateColorIndex(colorIndex: Int) {
        this.colorIndex = colorIndex
    }

    override fun updateNickname(nickname: String?) {
        displayName = nickname
    }

    override fun updatePhoto(photo: Bitmap?) {
        // Passing null here lets the photo getter decode photoData again on its next read.
        this.photo = photo
        photoBlobResourceTicket = null
    }

    /**
     * Converts [this] to an object of type [T].
     *
     * @param T The type to convert to.
     * @return A JSON conversion of this into an object of type [T].
     */
    inline fun <reified T> toPersonType(type: Class<T> = T::class.java): T {
        // Serializes this object into a tree with a Gson built for its runtime class, then reads
        // that tree as type. Fields that type lacks are dropped, and the transient photo is not
        // carried over.
        return GsonUtil.createGsonFor(javaClass).run {
            fromJson(toJsonTree(this@MyChartPerson), type)
        }
    }

    companion object {
        @JvmStatic
        fun hasSecurityPoint(securityPoint: String?, person: IPEPerson?): Boolean {
            // A null person yields false, and a null security point is checked as an empty string.
            return person?.hasSecurityPoint(securityPoint ?: "") ?: false
        }

        @JvmStatic
        fun hasAtLeastOneOf(securityPoints: Collection<String>, person: MyChartPerson?): Boolean {
            // An empty collection or a null person yields false.
            return !securityPoints.isEmpty() &&
                    securityPoints.any { person != null && person.hasSecurityPoint(it) }
        }

        @JvmStatic
        fun featureAvailable(featureBit: IFeatureBit, person: IPEUser?): Boolean {
            // Any IPEUser that is not a MyChartUser has no feature sets and counts as having no
            // features.
            if (person !is MyChartUser) return false
            // The when has no else branch, so it compiles only while these year types cover every
            // IFeatureBit. A new year type therefore needs its own branch and a matching set on
            // MyChartUser.
            return when (featureBit) {
                is EpicServicesAvailable2011 -> person.available2011Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2012 -> person.available2012Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2013 -> person.available2013Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2014 -> person.available2014Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2015 -> person.available2015Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2016 -> person.available2016Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2017 -> person.available2017Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2018 -> person.available2018Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2019 -> person.available2019Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2020 -> person.available2020Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2021 -> person.available2021Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2022 -> person.available2022Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2023 -> person.available2023Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2024 -> person.available2024Features.contains(
                    featureBit
                )
                is EpicServicesAvailable2025 -> person.available2025Features.contains(
                    featureBit
                )
            }
        }
    }
}
