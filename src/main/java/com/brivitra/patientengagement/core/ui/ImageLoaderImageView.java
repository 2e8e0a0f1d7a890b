package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An ImageView that shows an image from an IImageDataSource through ImageLoader: a placeholder
 * while it loads, then the loaded image (after an optional IImageProcessor), or an error image when
 * loading fails. Only the latest request is shown, so a recycled view never shows an older image.
 */
public class ImageLoaderImageView extends AppCompatImageView {

    /**
     * Turns the loaded bitmap into the drawable shown (tinting, cropping, framing).
     */
    public interface IImageProcessor {
        Drawable processImage(BitmapDrawable drawable);
    }

    /**
     * Told when a load has finished, whether it succeeded or not.
     */
    public interface LoadingListener {
        void onStopLoading();
    }

    @Nullable
    private IImageDataSource currentSource;

    @Nullable
    private LoadingListener loadingListener;

    private boolean hiddenOnFailure;

    public ImageLoaderImageView(Context context) {
        super(context);
    }

    public ImageLoaderImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingListener(@Nullable LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Shows the drawable at once; a load still pending is no longer shown.
     */
    public void setImage(@Nullable Drawable drawable) {
        currentSource = null;
        setImageDrawable(drawable);
    }

    public void setImageSource(@Nullable IImageDataSource source, @Nullable Drawable placeholder, @Nullable Drawable errorImage,
                               @Nullable PatientContext patientContext, @Nullable IImageProcessor processor) {
        loadImage(source, placeholder, errorImage, patientContext, processor, false);
    }

    public void loadImage(@Nullable IImageDataSource source, @Nullable Drawable placeholder, @Nullable Drawable errorImage,
                          @Nullable PatientContext patientContext, @Nullable IImageProcessor processor) {
        loadImage(source, placeholder, errorImage, patientContext, processor, false);
    }

    /**
     * @param hideOnFailure When true, the view is hidden (GONE) if the image can't be loaded.
     */
    public void loadImage(@Nullable final IImageDataSource source, @Nullable Drawable placeholder, @Nullable final Drawable errorImage,
                          @Nullable PatientContext patientContext, @Nullable final IImageProcessor processor,
                          final boolean hideOnFailure) {
        currentSource = source;
        if (hiddenOnFailure) {
            hiddenOnFailure = false;
            setVisibility(View.VISIBLE);
        }
        setImageDrawable(placeholder);
        if (source == null) {
            onLoadFailed(errorImage, hideOnFailure);
            return;
        }
        IImageLoaderListener listener = new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource loadedSource) {
                if (currentSource != source) {
                    return;
                }
                setImageDrawable(processor != null ? processor.processImage(image) : image);
                notifyStopLoading();
            }

            @Override
            public void onImageLoadFailed(IImageDataSource failedSource) {
                if (currentSource != source) {
                    return;
                }
                onLoadFailed(errorImage, hideOnFailure);
            }
        };
        if (patientContext != null) {
            ImageLoader.loadImageForPatient(getContext(), source, listener, patientContext);
        } else {
            ImageLoader.loadImage(getContext(), source, listener);
        }
    }

    private void onLoadFailed(@Nullable Drawable errorImage, boolean hideOnFailure) {
        if (errorImage != null) {
            setImageDrawable(errorImage);
        }
        if (hideOnFailure) {
            hiddenOnFailure = true;
            setVisibility(View.GONE);
        }
        notifyStopLoading();
    }

    private void notifyStopLoading() {
        if (loadingListener != null) {
            loadingListener.onStopLoading();
        }
    }
}
