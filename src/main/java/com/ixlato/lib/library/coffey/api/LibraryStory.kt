/*
 * Holds one story read by Moshi from the JSON keys in the annotations, and maps it into card,
 * search result, story screen and topic featured models. Three of those mappings share an image
 * URL from getImageUrl and a display date from formattedDate. Missing text becomes an empty string
 * during mapping, so the models get no null headlines or ids.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.convertIsoLocalTimestampToEpochMillis
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryContentCardItem
import com.ixlato.lib.library.coffey.ui.main.adapter.LibraryResultItem
import com.ixlato.lib.library.coffey.ui.story.LibraryStoryViewModel
import com.ixlato.lib.library.coffey.ui.topic.adapter.LibraryTopicFeaturedItem
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Locale

data class LibraryStory(
    @Json(name = "HIStoryID")
    val storyId: String? = null,

    @Json(name = "Headline")
    val headline: String? = null,

    @Json(name = "Teaser")
    val teaser: String? = null,

    @Json(name = "Summary")
    val summary: String? = null,

    @Json(name = "Body")
    val body: String? = null,

    @Json(name = "IsLocalized")
    val isLocalized: String = "false",

    @Json(name = "IsNationalContent")
    val isNationalContent: Boolean = false,

    @Json(name = "SysImageName")
    val sysImageName: String? = null,

    @Json(name = "WideImgSysFileName")
    val wideImageName: String?,

    @Json(name = "SquareImageName")
    val squareImageName: String?,
    
    @Json(name = "LastUpdated")
    val lastUpdatedDateTime: String? = null,

    @Json(name = "RealDateTime")
    val realDateTime: String? = null,

    @Json(name = "StartDateTime")
    val startDateTime: String? = null
) {
    // Prefer the wide image, then the system image, then the square image, then one found in the body
    private fun getImageUrl(baseDomain: String): String? = when {
        // isNullOrBlank sends empty or whitespace-only names on to the next candidate. The final
        // HTML lookup may return null, which each mapper turns into an empty string.
        !wideImageName.isNullOrBlank() -> LibraryApiUtils.buildImageUrl(
            wideImageName, isLocalized, isNationalContent, baseDomain
        )
        !sysImageName.isNullOrBlank() -> LibraryApiUtils.buildImageUrl(
            sysImageName, isLocalized, isNationalContent, baseDomain
        )
        !squareImageName.isNullOrBlank() -> LibraryApiUtils.buildImageUrl(
            squareImageName, isLocalized, isNationalContent, baseDomain
        )
        else -> LibraryApiUtils.getImageUrlFromHtml(body)
    }

    /**
     * This is computed on every read. Only a null value moves on to the next field in the chain.
     */
    private val formattedDate: String
        get() {
            // Prefer the real date, then the start date, then the last update
            val date = realDateTime ?: startDateTime ?: lastUpdatedDateTime
            return formatTime(date)
        }

    fun formatTime(timestamp: String?): String {
        // A null timestamp, or one that cannot be converted, skips the let block and yields an
        // empty string. Otherwise the pattern gives an abbreviated month in the device locale, the
        // day without a leading zero and a four-digit year.
        val displayDate = timestamp.convertIsoLocalTimestampToEpochMillis()?.let { epochMillis ->
            val formatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
            formatter.format(epochMillis)
        }
        return displayDate ?: ""
    }

    fun fixHtml(html: String, site: String = "samplehealth"): String {
        // The escape sequences are matched as literal backslash-r and backslash-n text and become
        // spaces before every remaining backslash is stripped. Stripping backslashes first would
        // leave stray r and n letters in the text.
        return html
            .replace("[BASEDOMAIN]", "https://$site.content-host.example/")
            .replace("\\r", " ")
            .replace("\\n", " ")
            .replace("\\", "")
    }

    fun toCardItem(baseDomain: String) = LibraryContentCardItem(
        image = getImageUrl(baseDomain).orEmpty(),
        title = headline.orEmpty(),
        storyId = storyId.orEmpty(),
        formattedDate = formattedDate
    )

    /**
     * Unlike the other mappers, this needs no base domain and keeps storyId nullable.
     */
    fun toResultItem() = LibraryResultItem(
        name = headline.orEmpty(),
        storyId = storyId
    )

    /**
     * The body gets fixHtml's default site rather than baseDomain, which only affects the image
     * URL.
     */
    fun toStoryData(baseDomain: String) = LibraryStoryViewModel.State(
        image = getImageUrl(baseDomain).orEmpty(),
        name = headline.orEmpty(),
        formattedDate = formattedDate,
        htmlBody = fixHtml(body.orEmpty())
    )

    fun toTopicFeatured(baseDomain: String) = LibraryTopicFeaturedItem(
        imageUrl = getImageUrl(baseDomain).orEmpty(),
        name = headline.orEmpty(),
        storyId = storyId.orEmpty(),
        formattedDate = formattedDate
    )
}
