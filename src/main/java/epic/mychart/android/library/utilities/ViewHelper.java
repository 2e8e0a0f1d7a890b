package epic.mychart.android.library.utilities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;

/**
 * Helper class for assisting in View operations (e.g. Drawable management, View management)
 */
public final class ViewHelper {

    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private ViewHelper() {}


    /**
     * Create a {@link TextPaint} object from the style resource.
     *
     * @param context  Context in which to load the text style.
     * @param textStyle  The text style resource to use.
     *
     * @return A {@link TextPaint} object based on the text style.
     */
    public static TextPaint createTextPaint(Context context, int textStyle) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        // Parse the style resource.
        TypedArray textSpec = context.obtainStyledAttributes(textStyle, new int[]{
                android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor});
        // Both indices default to 0, so a style missing textSize yields a zero-size paint and a
        // missing textStyle yields the plain typeface.
        textPaint.setTextSize(textSpec.getDimensionPixelSize(0, 0));

        Typeface typeface = Typeface.create(Typeface.DEFAULT, textSpec.getInt(1, 0));
        textPaint.setTypeface(typeface);

        // Opaque black is used when the style has no textColor.
        int fontColor = textSpec.getColor(2, 0xff000000);
        textSpec.recycle();
        textPaint.setColor(fontColor);

        return textPaint;
    }

    /**
     * Create an anti-aliased {@link Paint} using the given color resource.
     *
     * @param context  Context in which to load the color.
     * @param colorRes  The color resource to use.
     *
     * @return A {@link Paint} object with the color applied.
     */
    public static Paint createPaint(Context context, int colorRes) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, colorRes));
        return paint;
    }

    /**
     * Returns a drawable with a tinted layer, according to the provided color and layer ID.
     * If the drawable has no layer with the ID, the entire drawable will be tinted instead.
     *
     * @param drawable the resource to tint.
     * @param color the tint color to apply.
     * @return a new drawable containing the needed modifications.
     */
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        LayerDrawable originalLayers = null;
        // Only a layer list with more than one layer is searched for the tinted layer; a
        // single-layer list is tinted as a whole.
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 1) {
            Drawable tintedLayer = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
            if (tintedLayer != null) {
                originalLayers = (LayerDrawable) drawable;
                drawable = tintedLayer;
            }
        }
        Drawable result = DrawableCompat.wrap(drawable);
        // Mutating the wrapped drawable keeps the tint from spreading to other users of the same
        // drawable resource state.
        result.mutate();
        DrawableCompat.setTint(result, color);

        //Replace the layer if we have to.
        if (originalLayers != null) {
            // The caller's layer list itself is changed and returned, so the tint holds wherever
            // that instance is shown.
            originalLayers.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, result);
            result = originalLayers;
        }
        return result;
    }

    /**
     * Method to create avatar
     * @param bitmap Bitmap representing avatar
     * @param color int representing color of avatar
     * @return AvatarDrawable
     */
    public static AvatarDrawable createAvatar(Context context, Bitmap bitmap, @ColorInt int color, CharSequence name) {
        // The same color is passed for both color arguments.
        AvatarDrawable result = new AvatarDrawable(context, color, color);

        // Bitmap provided, add to drawable
        if (bitmap != null) {
            result.setImage(bitmap);
        }

        // Add first letter of proxy name
        else {
            // With no bitmap, name must be non-null and non-empty, or charAt(0) throws.
            result.setLetter(name.charAt(0));
        }

        return result;
    }

    /**
     * AvatarCallback is used to set avatars when they were queued for loading instead of being already loaded.
     */
    public interface AvatarCallback {
        /**
         * onAvatarReady is implemented by classes that are expecting to receive an avatar after its loading.
         *
         * @param avatar - The Avatar object that was loaded and created.
         */
        void onAvatarReady(AvatarDrawable avatar);
    }

    /**
     * Returns the avatar for this person, loading the photo if needed.
     *
     * @param context  the context to use for loading IP data.
     * @param person - IPEPerson pointing to the given avatar to be validated.
     * @param avatarCallback - The listener that will handle the loading.
     * @return an AvatarDrawable with the needed Avatar or a loading one.
     */
    public static AvatarDrawable loadAvatar(final Context context, final IPEPerson person, @Nullable final AvatarCallback avatarCallback) {
        // The returned bitmap may be null while loading; the placeholder built below then shows
        // the initial until the listener supplies the photo.
        Bitmap bitmap = person.getPhoto(context, true, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource dataSource) {
                // With no callback, a photo that arrives later is dropped and the caller keeps the
                // placeholder.
                if (avatarCallback != null) {
                    int color = person.getColor(context);
                    avatarCallback.onAvatarReady(createAvatar(context, bitmapDrawable.getBitmap(), color, person.getNickname()));
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                //Doesn't have to be handled, the placeholder avatar stays if no picture loads.
            }
        }
        );

        // Query the default color of this person if needed
        return createAvatar(context, bitmap,
                person.getColor(context),
                person.getNickname());
    }

    /**
     * Returns the drawable for this avatar.
     *
     * @param context  the context to use for loading IP data.
     * @param patient - IWPPatient pointing to the given avatar to be validated.
     * @param avatarCallback - The listener that will handle the loading.
     * @return an AvatarDrawable with the needed Avatar or a loading one.
     */
    public static AvatarDrawable getPatientAvatar(Context context, IWPPatient patient, @Nullable AvatarCallback avatarCallback) {
        // With no current person, the photo is never requested and the avatar uses only the
        // patient's color and initial.
        if (WPUser.getCurrentPerson() == null) {
            return ViewHelper.createAvatar(context, null, patient.getColor(context), patient.getNickname());
        }
        return loadAvatar(context, (IPEPerson) patient, avatarCallback);
    }

    /**
     * Helper method to hide keyboard on touch outside an EditText.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Nothing happens unless some view in the activity holds focus, since its window token
            // is needed.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Sets Drawable top of TextView.
     */
    public static void setDrawableTextView(Context context, TextView textView, int image, int sizeDp, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, image);
        // sizeDp is used directly as pixel bounds, so callers must pass a pixel size despite the
        // name.
        drawable.setBounds(0, 0, sizeDp, sizeDp);
        UiUtil.applyTint(drawable, color);
        textView.setTextColor(color);
        textView.setCompoundDrawablesRelative(null, drawable, null, null);
    }

    /**
     * Shows a generic error in a snackbar
     *
     * @param view the view being used
     */
    public static void showSnackbarError(View view) {
        Snackbar.make(view, R.string.wp_generic_servererror, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows a generic error in a toast
     *
     * @param context the context being used
     */
    public static void showToastError(Context context) {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a drawable with the branded bar tint color, or null if there is no theme.
     *
     * @param context  the context used to resolve the color
     */
    public static Drawable getBarTintDrawable(Context context) {
        Drawable barTDrawable = null;

        // With no current theme, this returns null and callers must allow for that.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int top = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
            barTDrawable = new ColorDrawable(top);
        }

        return barTDrawable;
    }

    public static Drawable getBackgroundDrawable(Context context) {
        Drawable bkgDrawable = null;

        // Returns null when no theme is set, just like getBarTintDrawable.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int background = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
            bkgDrawable = new ColorDrawable(background);
        }

        return bkgDrawable;
    }

    /**
     * Applies the Branded style to textView
     * @param textView - TextView to style
     */
    public static void applyBrandedStyle(TextView textView) {
        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no theme, the text view keeps its existing colors.
        if (theme != null) {
            textView.setBackgroundColor(theme.getBrandedColor(textView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            textView.setTextColor(theme.getBrandedColor(textView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Makes the textbox accept numeric input only.
     */
    public static void setNumericInput(TextView inputText) {
        // Convert generic number keyboard to locale specific one
        inputText.setKeyListener(DigitsKeyListener.getInstance(LocaleUtil.getAndroidFormatterLocale(),true, true));
        //Do not wrap
        inputText.setSingleLine();
    }

    /**
     * Stores an int value associated with a key and applies alpha.
     *
     * @param color - int value to store
     * @param key      - String key associated with int
     * @return - True if key stored successfully
     */
    public static boolean storeColor(@ColorInt int color, String key) {
        // An empty key stores nothing and reports false.
        if (TextHelper.isEmpty(key)) {
            return false;
        }

        //Store the value with an opaque alpha
        String newKey = ActivityUtils.getColorIndexKey(key);
        // Forcing the alpha byte to FF marks the stored int as a literal color rather than an
        // index; resolveColor uses that mark to tell them apart.
        SystemPreferences.putInt(newKey, color | 0xFF000000);
        return true;
    }

    /**
     * Stores a String value associated with a key.
     *
     * @param value - String value to store
     * @param key      - String key to associate with value
     * @return - True if key stored successfully
     */
    public static boolean storeKeyValue(String value, String key) {
        if (TextHelper.isEmpty(key)) {
            return false;
        }

        String newKey = ActivityUtils.getStoredValueKey(key);
        SystemPreferences.putString(newKey, value);
        return true;
    }

    /**
     * Get account color in base 16 FFffFFff
     */
    public static @ColorInt int getAccountColor(Context context) {
        return ViewHelper.resolveColor(context, WPUser.getCurrentPatient().accountId);
    }

    @ColorInt
    public static int getProxyColorForId(Context context, int proxyId) {
        return ViewHelper.resolveColor(context, WPUser.getCurrentUser().getPatientAt(proxyId).accountId);
    }

    ///////////////////////////////////////////
    // Helpers for getting color from string //
    ///////////////////////////////////////////

    /**
     * Applies a transparency to the color in base 16 format 0x AA RR GG BB.
     */
    public static @ColorInt int applyAlpha(int transparency, @ColorInt int color) {
        // Only the low 8 bits of transparency survive; for example 0x1FF becomes alpha 0xFF.
        int alpha = transparency << 24 & 0xFF000000;
        int rgb = color & 0x00FFFFFF;
        return alpha | rgb;
    }

    /**
     * index must be non-negative; a negative value stays negative after %, which is not a valid
     * array index.
     */
    public static @ColorInt int getProxyColorByIndex(Context context, int index) {
        // Get the proxy colors
        TypedArray proxyColors = getProxyColors(context);
        // Wrap index around if needed
        index = index % proxyColors.length();

        // The TypedArray is recycled once the color is read.
        int color = proxyColors.getColor(index, 0);
        proxyColors.recycle();
        return color;
    }

    /**
     * Returns 0 both for the first palette entry and for a color not in the palette, so callers
     * can't tell those apart.
     */
    public static int findProxyColorIndex(Context context, @ColorInt int color) {
        //Go through the base colors.
        TypedArray proxyColors = getProxyColors(context);
        for (int i = 0; i < proxyColors.length(); i++) {
            //Get the color, forced with alpha since resources color don't have one.
            //(XXYYZZ -> FF XXYYZZ)
            int proxyColor = proxyColors.getColor(i,0) | 0xFF000000;

            //If found, return the index
            if (proxyColor == color) {
                proxyColors.recycle();
                return i;
            }
        }
        proxyColors.recycle();

        //Not found, default to 0
        return 0;
    }

    private static int lookupProxyColorIndex(Context context, String accountId) {
        String accColourIndexKey = ActivityUtils.getColorIndexKey(accountId);
        int colorIndex = SystemPreferences.getInt(accColourIndexKey, -1);
        // -1 means no entry is stored yet: indexes are then assigned to every patient and read
        // back, with 0 as the default if this account is still missing.
        if (colorIndex == -1) {
            // Set proxy color indexes now
            TypedArray proxyColors = getProxyColors(context);
            int colorCount = proxyColors.length();
            proxyColors.recycle();
            ActivityUtils.assignProxyColorIndexes(WPPatient.getPatients(), colorCount);
            colorIndex = SystemPreferences.getInt(accColourIndexKey, 0);
        }
        return colorIndex;
    }

    public static @ColorInt int resolveColor(Context context, String accountId) {
        int colorIndex = lookupProxyColorIndex(context, accountId);

        // If no transparency, convert to color
        if ((colorIndex & 0xFF000000) != 0xFF000000) {
            colorIndex = getProxyColorByIndex(context, colorIndex);
        }

        // Apply opaque alpha
        return applyAlpha(0xFF, colorIndex);
    }

    public static TypedArray getProxyColors(Context context) {
        return context.getResources().obtainTypedArray(R.array.wp_proxy_colors);
    }

    /**
     * Parse a color from a given string
     *
     * @param stringColor  String color to parse.
     * @return The parsed color, or -1 if string is invalid.
     */
    public static @ColorInt int parseColor(String stringColor) {
        //If the string is empty, it's white.
        if (TextHelper.isEmpty(stringColor)) {
            // -1 equals 0xFFFFFFFF, which is opaque white.
            return -1;
        }
        String trimmed = stringColor.trim();
        String parsed = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
        int hex = -1;
        try {
            // Eight hex digits are read as ARGB; values wider than 32 bits fall back to white too.
            long value = Long.parseLong(parsed, 16);
            if (value > 0xFFFFFFFFL || value < Integer.MIN_VALUE) {
                throw new NumberFormatException(parsed);
            }
            hex = (int) value;
            //If the alpha isn't set, make it 0xFF
            if ((hex & 0xFF000000) == 0) {
                hex |= 0xFF000000;
            }
        } catch (NumberFormatException ex) {
            //"Unparseable" means the color is just white.
            //Eat the exception, it's handled right there
        }
        //Don't allow hex code of 000000
        if (hex == 0xFF000000) {
            hex = -1;
        }
        return hex;
    }

    ////////////////////////////
    // Animation manipulation //
    ////////////////////////////

    /**
     * Plays a basic scale up animation, except that it comes back instead of staying big.
     */
    public static void animateScaleUp(View view) {
        animatePulse(view, 1.1F, 0.2F);
    }

    /**
     * Plays an animation that scales and drops opacity, then returns to the start point.
     *
     * @param toScale how much to scale up/down by.
     * @param endOpacity the opacity reached midway before returning to full opacity.
     */
    private static void animatePulse(View view, float toScale, float endOpacity) {
        // Each property goes out and then back to 1.0, so the view ends at its original scale and
        // opacity.
        ObjectAnimator.ofPropertyValuesHolder(
                view,
                // Stretch
                PropertyValuesHolder.ofFloat("scaleX", 1.0F, toScale, 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 1.0F, toScale, 1.0F),
                // Fade out
                PropertyValuesHolder.ofFloat("alpha", 1.0F, endOpacity, 1.0F)
        ).start();
    }

    public static int getBottomButtonHeight(Context context){
        float buttonHeightMin = context.getResources().getDimension(R.dimen.wp_general_bottom_button_height);
        float buttonPadding = context.getResources().getDimension(R.dimen.wp_general_margin);
        // Margin is added on both sides; for example 48 plus 2 times 16 gives 80 pixels.
        return Math.round(buttonHeightMin + buttonPadding * 2);
    }

    /**
     * Helper for obtaining typed values
     */
    public static float resolveDimension(Context context, int resId)
    {
        TypedValue outValue = UiUtil.resolveAttribute(context, resId);
        float resValue = 0;
        // An attribute that points to another attribute is followed recursively; any other value
        // type gives 0.
        switch(outValue.type)
        {
            case TypedValue.TYPE_ATTRIBUTE:
                resValue = resolveDimension(context, outValue.resourceId);
                break;
            case TypedValue.TYPE_DIMENSION:
                resValue = context.getResources().getDimension(outValue.resourceId);
                break;
        }

        return resValue;

    }

    /**
     * computeStepSize Returns a value for the step size which guarantees that there is no overlap when drawing text labels
     * @param height  height of a column in pixels
     * @param textHeight  height of the text
     * @param seriesCount  number of series in the chart
     * @param isSquishedAxis flag for if this is a squished axis
     */
    public static float computeStepSize(float height, float textHeight, int seriesCount, boolean isSquishedAxis) {
        // Compute number of labels to get minimum textHeight
        float expectedN = (height / seriesCount) - 0.5f;
        if (expectedN > textHeight) {
            // We have extra space, can keep with normal step size
            return isSquishedAxis ? expectedN : textHeight;
        } else {
            // We have a column which is smaller than the text height,
            //   we need to limit the number of labels in that series to the absolute
            //   minimum so that there is no overlap
            float acutalN = ((int) (Math.floor((height / textHeight) - 0.5F) + 0.5)) + 0.5f;
            return height / acutalN;
        }
    }

    /**
     * The width of each of tabCount tabs: fitted to the available width, the equal share of it
     * capped at maxTabWidth; not fitted, maxTabWidth.
     */
    public static float calculateTabWidth(int availableWidth, float maxTabWidth, int tabCount, boolean fitToWidth) {
        if (!fitToWidth || tabCount <= 0) {
            return maxTabWidth;
        }
        return Math.min((float) availableWidth / tabCount, maxTabWidth);
    }
}
