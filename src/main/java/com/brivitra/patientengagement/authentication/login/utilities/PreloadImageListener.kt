package com.brivitra.patientengagement.authentication.login.utilities

import android.graphics.drawable.BitmapDrawable

import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener

/**
 * Preload image listener
 */
internal class PreloadImageListener : IImageLoaderListener
{
    /**
     * Nothing to do when preloading fails.
     */
    override fun onImageLoadFailed(source: IImageDataSource) {
        // Do nothing
    }

    /**
     * Nothing to do when the image has been preloaded.
     */
    override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
        // Do nothing
    }
}
