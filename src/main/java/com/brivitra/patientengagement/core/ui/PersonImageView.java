package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A person's (user's or patient's) photo in a circle of the person's color; a person without a
 * photo shows the placeholder the person supplies.
 */
public class PersonImageView extends AppCompatImageView {

    @Nullable
    private IPEPerson person;

    public PersonImageView(Context context) {
        super(context);
    }

    public PersonImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPerson(@Nullable IPEPerson person) {
        showPerson(person, person != null ? person.getColor(getContext()) : 0);
    }

    /**
     * @param sizePx The width and height of the view, in pixels.
     */
    public void setPerson(@Nullable IPEPerson person, int sizePx) {
        setSize(sizePx);
        setPerson(person);
    }

    /**
     * @param borderColor The colour of the circle around the photo.
     */
    public void setPerson(@Nullable IPEPerson person, int sizePx, int borderColor) {
        setSize(sizePx);
        showPerson(person, borderColor);
    }

    /**
     * Shows the person at the given size without going through setPerson, which subclasses may
     * override.
     */
    public void displayPerson(@Nullable IPEPerson person, int sizePx) {
        setSize(sizePx);
        showPerson(person, person != null ? person.getColor(getContext()) : 0);
    }

    private void setSize(int sizePx) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && sizePx > 0) {
            params.width = sizePx;
            params.height = sizePx;
            setLayoutParams(params);
        }
    }

    private void showPerson(@Nullable final IPEPerson person, final int borderColor) {
        this.person = person;
        if (person == null) {
            setImageDrawable(null);
            return;
        }
        setContentDescription(person.getNickname());
        final int fillColor = person.getColor(getContext());
        Bitmap photo = person.getPhoto(getContext(), true, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                if (PersonImageView.this.person == person && image != null) {
                    showPhoto(image.getBitmap(), fillColor, borderColor);
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
                // The placeholder returned at first stays.
            }
        });
        showPhoto(photo, fillColor, borderColor);
    }

    private void showPhoto(@Nullable Bitmap photo, int fillColor, int borderColor) {
        setImageDrawable(new CircularBitmapDrawable(getContext(), photo, ' ', fillColor, borderColor, 1.0f));
    }
}
