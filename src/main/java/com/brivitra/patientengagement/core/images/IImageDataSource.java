package com.brivitra.patientengagement.core.images;

import androidx.annotation.Nullable;

/**
 * A source of one image that ImageLoader can load; by default the image is fetched from its URL.
 */
public interface IImageDataSource {

    /**
     * @return The URL of the image, or null when the source has none.
     */
    @Nullable
    String getImageURL();
}
