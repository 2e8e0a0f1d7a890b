package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A provider's photo in a circle; while it loads, or when there is none, the circle shows the
 * first letter of the provider's name.
 */
public class ProviderImageView extends ImageLoaderImageView {

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return Whether a photo can be loaded for the provider.
     */
    public static boolean shouldShowFor(@Nullable IProviderImageDataSource provider) {
        return provider != null && ImageLoader.canLoadImage(provider);
    }

    public static boolean canShowImage(@Nullable IProviderImageDataSource provider) {
        return shouldShowFor(provider);
    }

    public void setProvider(@Nullable IProviderImageDataSource provider, @Nullable String name) {
        setProviderImage(provider, name, null);
    }

    public void loadImage(@Nullable IProviderImageDataSource provider, @Nullable String name) {
        setProviderImage(provider, name, null);
    }

    public void setProviderImage(@Nullable IProviderImageDataSource provider, @Nullable String name,
                                 @Nullable PatientContext patientContext) {
        loadProviderImage(provider, name, patientContext,
                ContextCompat.getColor(getContext(), R.color.wp_portrait_default_background), 1);
    }

    /**
     * Like setProviderImage, with the initials circle and the photo's ring in the given color and
     * border width (dp).
     */
    public void loadProviderImage(@Nullable IProviderImageDataSource provider, @Nullable String name,
                                  @Nullable PatientContext patientContext, int color, int borderWidth) {
        setContentDescription(name);
        final char initial = name == null || name.trim().isEmpty() ? ' ' : Character.toUpperCase(name.trim().charAt(0));
        Drawable initialCircle = new CircularBitmapDrawable(getContext(), null, initial, color, borderWidth);
        loadImage(provider, initialCircle, initialCircle, patientContext,
                drawable -> new CircularBitmapDrawable(getContext(), drawable.getBitmap(), initial, color, borderWidth));
    }
}
