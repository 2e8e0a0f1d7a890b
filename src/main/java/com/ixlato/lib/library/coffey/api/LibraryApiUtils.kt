/*
 * Builds image URLs from a client domain and pulls an image link out of HTML text.
 */
package com.ixlato.lib.library.coffey.api

import kotlin.text.Regex

internal object LibraryApiUtils {

    fun buildImageUrl(
        imageName: String?,
        isLocalized: String = "false",
        isNationalContent: Boolean = true,
        baseDomain: String
    ): String {
        // A null image name gives an empty string.
        imageName ?: return ""

        val baseImageUrl = "https://$baseDomain.netreturns.biz/Client_Files/"
        val IMAGE_DIR = "/HI/System/"

        // Localized content always uses the client's own folder, and other content uses Default
        // when national. For example, a.png with the defaults gives the base path followed by
        // Default/HI/System/a.png.
        val imageDomain = if (isLocalized == "true") {
            baseDomain
        } else {
            if (isNationalContent) {
                "Default"
            } else {
                baseDomain
            }
        }

        return "$baseImageUrl$imageDomain$IMAGE_DIR$imageName"
    }

    fun getImageUrlFromHtml(html: String?): String? {
        val imageUrlRegex =
            Regex(
                """(href|src)\s*=\s*"([^\s]+//[^/]+./[^\s]+\.(jpg|jpeg|png|gif|bmp))""", RegexOption.IGNORE_CASE
            )

        // Null HTML is searched as empty text, and the result is the first match's URL or null.
        val imageUrlMatch = imageUrlRegex.find(html.orEmpty())
        return imageUrlMatch?.groupValues?.get(2)
    }
}
