package com.brivitra.patientengagement.core.images;

/**
 * An image source whose loaded image ImageLoader keeps in its memory cache (keyed by its URL,
 * prefixed with the current organization), sharing one request among concurrent loads.
 */
public interface ICacheableImageDataSource extends IImageDataSource {

    /**
     * @return whether the other source asks for the same image (the same image URL), so one
     * request can serve both
     */
    default boolean matchesDataSource(ICacheableImageDataSource other) {
        return other != null && java.util.Objects.equals(getImageURL(), other.getImageURL());
    }
}
