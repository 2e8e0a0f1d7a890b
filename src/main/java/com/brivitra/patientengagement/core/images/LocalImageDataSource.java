package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * An image that is a drawable resource of the app; it has no URL and is never fetched.
 */
public class LocalImageDataSource implements IImageDataSource {

    @Nullable
    private final Drawable drawable;

    public LocalImageDataSource(Context context, @DrawableRes int drawableResId) {
        this.drawable = drawableResId == 0 ? null : ContextCompat.getDrawable(context, drawableResId);
    }

    public LocalImageDataSource(@Nullable Drawable drawable) {
        this.drawable = drawable;
    }

    @Nullable
    public Drawable getDrawable() {
        return drawable;
    }

    @Nullable
    @Override
    public String getImageURL() {
        return null;
    }
}
