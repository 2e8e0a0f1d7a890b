package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageKeyDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * View helpers shared by the SDK: dp conversion, drawable and menu tinting, theme attributes and
 * person placeholder images.
 */
public final class UiUtil {

    private UiUtil() {}

    // region dp conversion

    /**
     * @return the number of pixels that the given number of dp takes on this device
     */
    public static float dpToPx(@Nullable Context context, float dp) {
        if (context == null) {
            return dp;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPixels(@Nullable Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float convertDpToPixel(@Nullable Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float convertDpToPixels(@Nullable Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float convertDpToPx(@Nullable Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getPixelsFromDp(@Nullable Context context, float dp) {
        return dpToPx(context, dp);
    }

    // endregion

    // region drawables

    /**
     * Tints the drawable (in place, after making it mutable) with the color.
     *
     * @return the tinted drawable, or null for a null drawable
     */
    @Nullable
    public static Drawable tintDrawable(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void applyTint(@Nullable Drawable drawable, @ColorInt int color) {
        tintDrawable(drawable, color);
    }

    /**
     * Sets the fill color of a shape drawable; any other drawable is tinted.
     */
    public static void setDrawableColor(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        } else if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable.mutate()).getPaint().setColor(color);
        } else if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * @return the drawable resource turned by the given degrees, or null when it can't be loaded
     */
    @Nullable
    public static Drawable getRotatedDrawable(@NonNull Context context, @DrawableRes int resId, int degrees) {
        Bitmap bitmap = drawableToBitmap(ContextCompat.getDrawable(context, resId));
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), rotated);
    }

    /**
     * The image an image URL names, when it names a drawable of the app (an image key), tinted with
     * the tint colour when one is given; else the default drawable when one is given; else null.
     * Images are only resolved locally here, so the base URL of remote images is not used.
     */
    @Nullable
    public static IImageDataSource getImageDataSource(@Nullable Context context, @Nullable String imageUrl, @Nullable String baseUrl,
                                                      @Nullable Integer tint, @DrawableRes int defaultResId) {
        if (context == null) {
            return null;
        }
        if (!StringUtils.isBlank(imageUrl)) {
            BitmapDrawable drawable = new ImageKeyDataSource(context, imageUrl, null, tint).getDrawable();
            if (drawable != null) {
                return new LocalImageDataSource(drawable);
            }
        }
        return defaultResId == 0 ? null : new LocalImageDataSource(context, defaultResId);
    }

    @Nullable
    public static BitmapDrawable getBitmapDrawable(@NonNull Context context, @DrawableRes int resId) {
        Bitmap bitmap = drawableToBitmap(ContextCompat.getDrawable(context, resId));
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    @Nullable
    private static Bitmap drawableToBitmap(@Nullable Drawable drawable) {
        return BitmapUtil.toBitmap(drawable);
    }

    /**
     * @return a grayscale copy of the bitmap, or null for a null bitmap
     */
    @Nullable
    public static Bitmap toGrayscale(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    /**
     * @return the bitmap as a drawable with the tint color laid over it, or null without a bitmap
     */
    @Nullable
    public static Drawable getBackgroundDrawable(@Nullable Context context, @Nullable Bitmap bitmap, @ColorInt int tintColor) {
        if (context == null || bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    // endregion

    // region theme

    public static void setButtonTint(@Nullable CompoundButton button, @ColorInt int color) {
        if (button != null) {
            button.setButtonTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Tints the icons of every item of the menu with the theme's bar button color.
     */
    public static void applyThemeToMenu(@Nullable Context context, @Nullable Menu menu, @Nullable IPETheme theme) {
        if (menu == null || theme == null) {
            return;
        }
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.setIcon(tintDrawable(item.getIcon(), color));
            }
        }
    }

    public static void applyMenuTheme(@Nullable Context context, @Nullable Menu menu, @Nullable IPETheme theme) {
        applyThemeToMenu(context, menu, theme);
    }

    public static void tintMenu(@Nullable Context context, @Nullable Menu menu, @Nullable IPETheme theme) {
        applyThemeToMenu(context, menu, theme);
    }

    public static void tintMenuItems(@Nullable Context context, @Nullable Menu menu, @Nullable IPETheme theme) {
        applyThemeToMenu(context, menu, theme);
    }

    /**
     * Tints the drawable with the theme's tint color.
     */
    public static void applyIconColor(@Nullable Context context, @Nullable Drawable drawable) {
        IPETheme theme = com.brivitra.patientengagement.core.session.ContextProvider.getCurrentTheme();
        if (theme != null) {
            tintDrawable(drawable, theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    public static void tintDrawable(@Nullable Context context, @Nullable Drawable drawable) {
        applyIconColor(context, drawable);
    }

    @NonNull
    public static TypedValue resolveAttribute(@NonNull Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    /**
     * @return the color the theme attribute names (directly or through a color resource)
     */
    @ColorInt
    public static int getColorFromAttribute(@NonNull Context context, int attr) {
        TypedValue value = resolveAttribute(context, attr);
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    @ColorInt
    public static int getColorFromAttr(@NonNull Context context, int attr) {
        return getColorFromAttribute(context, attr);
    }

    // endregion

    // region person images

    /**
     * @return the photo when there is one, else a circle of the person's color with their
     * initials, of the given size in pixels
     */
    @NonNull
    public static Bitmap createPersonIcon(@Nullable Context context, @Nullable Bitmap photo, @ColorInt int color,
                                          @Nullable String nickname, int size) {
        if (photo != null) {
            return photo;
        }
        return createInitialsBitmap(context, null, color, initialsOf(nickname), size);
    }

    @NonNull
    public static Bitmap getPhotoOrPlaceholder(@Nullable Context context, @Nullable Bitmap photo, @ColorInt int color,
                                               @Nullable String nickname, int size) {
        return createPersonIcon(context, photo, color, nickname, size);
    }

    /**
     * Draws the letters in white on a circle of the color (or on the given bitmap when there is
     * one).
     */
    @NonNull
    public static Bitmap createInitialsBitmap(@Nullable Context context, @Nullable Bitmap background, @ColorInt int color,
                                             @Nullable String letters, int size) {
        int side = Math.max(1, size);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (background != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(background, side, side, true), 0, 0, paint);
        } else {
            paint.setColor(color);
            canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        }
        if (letters != null && !letters.isEmpty()) {
            paint.setColor(android.graphics.Color.WHITE);
            paint.setTextSize(side * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(letters, 0, letters.length(), bounds);
            canvas.drawText(letters, side / 2f, side / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }

    @NonNull
    private static String initialsOf(@Nullable String name) {
        if (name == null) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String part : name.trim().split("\\s+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.appendCodePoint(Character.toUpperCase(part.codePointAt(0)));
            }
        }
        return initials.toString();
    }

    // endregion

    /**
     * Fills the string resource's %1$s, %2$s, ... with the values and gives each value's text the
     * styles of its row (a null row: plain).
     */
    public static CharSequence formatStyledString(Context context, String[] values, @StringRes int formatResId, CharacterStyle[][] styles) {
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(formatResId));
        for (int i = 0; i < values.length; i++) {
            String placeholder = "%" + (i + 1) + "$s";
            int start = builder.toString().indexOf(placeholder);
            if (start < 0) {
                continue;
            }
            String value = values[i] != null ? values[i] : "";
            builder.replace(start, start + placeholder.length(), value);
            if (styles != null && i < styles.length && styles[i] != null) {
                for (CharacterStyle style : styles[i]) {
                    builder.setSpan(CharacterStyle.wrap(style), start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }
}
