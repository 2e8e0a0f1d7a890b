package com.brivitra.patientengagement.core.session.theme

import android.graphics.Bitmap
import androidx.annotation.RestrictTo
import com.brivitra.patientengagement.core.images.ImageLoader

/**
 * Supplies branded image data; the image methods default to reporting failure or null, so
 * implementers override only what they support.
 */
internal interface IBrandedAssetsProvider {
    /**
     * Indicates if branded assets has been set for this entity
     */
    fun hasBrandedAssets(): Boolean

    /**
     * Gets the image name as read from branded assets
     */
    fun getLogoImageKey(): String?

    /**
     * Gets a base URL from which images are potentially loaded.
     */
    fun getAssetBaseUrl(): String

    /**
     * Gets the SVG library file name as read from brand assets.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun getLibraryFileName(): String?

    /**
     * Gets image for a given key, as loaded in branded assets.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun getImageForKey(key: String?, loadedImage: ImageLoader.ILoadingListener) {
        // Default is to call onFailure
        loadedImage.onFailure()
    }

    /**
     * Synchronous lookup with no loading; the default returns null, meaning no local image is
     * available.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun getImageForKeyFromLocal(key: String?) : Bitmap? {
        return null
    }
}
