/*
 * Exposes a theme's asset fields through the branded-assets interface and fetches theme images
 * through a ThemeImageLoader. Each string getter reads one field of the ThemeAssets taken from the
 * settings at construction, and falls back to an empty string or false when the assets or that
 * field are missing. Both image methods build their loader from two of those strings through
 * ensureImageLoader. They answer with failure or null whenever SvgRasterizer.isEnabled is false.
 */
package com.brivitra.patientengagement.core.session.theme.models

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import com.brivitra.patientengagement.svgrasterizer.SvgRasterizer
import java.io.Serializable

class ThemeAssetProvider(themeSettings: ThemeSettings): IBrandedAssetsProvider, Serializable {
    /**
     * Transient, so Java deserialization leaves this null and the init block does not run again;
     * ensureImageLoader rebuilds it on the next image call.
     */
    @Transient
    internal var imageLoader: ThemeImageLoader? = null
        private set
    private val themeAssets: ThemeAssets? = themeSettings.getAssets()

    init {
        ensureImageLoader()
    }

    override fun getAssetBaseUrl(): String = themeAssets?.getBaseImageDirectory() ?: ""

    override fun getLogoImageKey(): String = themeAssets?.getWebsiteUrl() ?: ""

    override fun getLibraryFileName(): String = themeAssets?.getHeaderBackgroundImage() ?: ""

    override fun hasBrandedAssets(): Boolean = themeAssets?.getHasAcordexLicense() ?: false

    // Creates the loader lazily, and only once both parts of its base address are known.
    private fun ensureImageLoader(): ThemeImageLoader? {
        // isBlank also treats whitespace-only values as missing, so no loader is built from them
        // and every later call checks again.
        if (getAssetBaseUrl().isBlank() || getLogoImageKey().isBlank()) {
            return null
        }
        if (imageLoader == null) {
            // The address is the website URL followed by the base image directory, so "site/" and
            // "img/" give "site/img/".
            imageLoader = ThemeImageLoader(getLogoImageKey() + getAssetBaseUrl())
        }
        return imageLoader
    }

    override fun getImageForKey(key: String?, loadedImage: ImageLoader.ILoadingListener) {
        // With the rasterizer off, or on with no loader, the listener still gets onFailure, so
        // callers are never left waiting.
        if (SvgRasterizer.isEnabled) {
            val loader = ensureImageLoader()
            if (loader != null) loader.requestImage(key, loadedImage) else loadedImage.onFailure()
        } else {
            loadedImage.onFailure()
        }
    }

    override fun getImageForKeyFromLocal(key: String?): Bitmap? {
        return if (SvgRasterizer.isEnabled) {
            ensureImageLoader()?.getCachedImage(key)
        } else {
            null
        }
    }
}
