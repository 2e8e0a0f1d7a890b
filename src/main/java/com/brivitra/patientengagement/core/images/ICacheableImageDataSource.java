package com.brivitra.patientengagement.core.images;

/**
 * An image source whose loaded image ImageLoader keeps in its memory cache (keyed by its URL,
 * prefixed with the current organization), sharing one request among concurrent loads.
 */
public interface ICacheableImageDataSource extends IImageDataSource {
}
