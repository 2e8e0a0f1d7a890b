/*
 * Resolves a drawable resource by name, tries an optional fallback name when the first is missing,
 * and tints whichever drawable is found. The lookup happens once, in the constructor, and the
 * result is kept in drawable. getImageURL returns null because the image comes from packaged
 * resources rather than a URL.
 */
package com.brivitra.patientengagement.core.images

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

class ImageKeyDataSource(
    context: Context,
    val imageKey: String,
    defaultImageKey: String?,
    tint: Int?
) : IImageDataSource {
    /**
     * Null when neither the key nor the fallback names an existing drawable resource.
     */
    val drawable: BitmapDrawable? = loadDrawable(context, imageKey, defaultImageKey, tint)

    companion object {
        private fun loadDrawable(
            context: Context,
            key: String,
            defaultImageKey: String?,
            tint: Int?
        ): BitmapDrawable? {
            val primaryDrawable = loadDrawableByName(context, key)
            if (primaryDrawable != null) {
                if (tint != null) {
                    // When tint is given but getColorOrNull yields null, the drawable is tinted
                    // black rather than left untinted.
                    val colorValue = ColorUtil.getColorOrNull(context, tint)
                    primaryDrawable.setTint(colorValue ?: Color.BLACK)
                }
                return primaryDrawable
            }
            // An empty defaultImageKey is treated as "no fallback" - we do not attempt to resolve
            // resources.getIdentifier("").
            if (!defaultImageKey.isNullOrBlank()) {
                // Example: key "icon_a" has no resource and default "icon_b" exists, so icon_b is
                // returned, tinted the same way as a primary hit.
                val fallbackDrawable = loadDrawableByName(context, defaultImageKey)
                if (fallbackDrawable != null) {
                    if (tint != null) {
                        val colorValue = ColorUtil.getColorOrNull(context, tint)
                        fallbackDrawable.setTint(colorValue ?: Color.BLACK)
                    }
                    return fallbackDrawable
                }
            }
            return null
        }

        private fun loadDrawableByName(context: Context, imageKey: String): BitmapDrawable? {
            if (StringUtils.isBlank(imageKey)) {
                return null
            }
            // getIdentifier returns 0 when no drawable with this name exists in the app package,
            // which maps to null here.
            val resourceId = context.resources.getIdentifier(imageKey, "drawable", context.packageName)
            return if (resourceId != 0) {
                UiUtil.getBitmapDrawable(context, resourceId)
            } else {
                null
            }
        }
    }

    override fun getImageURL(): String? {
        return null
    }
}
