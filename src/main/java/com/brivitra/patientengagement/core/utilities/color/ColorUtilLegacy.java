/*
 * Legacy color helpers that work on packed ARGB ints. They parse "rgba(r,g,b,a)" text, choose
 * black or white text over a background by WCAG contrast, and tint, saturate, lighten or flatten a
 * color. The methods are independent static functions. parseRGBAString builds its result through
 * argb, and getContrastingTextColor leaves its decision to isContrastingTextColorDark; both read
 * the wp_White resource from the given Context.
 */
package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * ColorUtil is a collection of utility methods for custom color processing.
 * <p>
 * Do not add any new members to this class!
 */
@Deprecated
public class ColorUtilLegacy {
    /**
     * Minimum WCAG contrast ratio for text over a background color
     */
    private static final double WCAG_CONTRAST_RATIO = 4.5;

    /**
     * Parse a color from a RGBA string.
     *
     * @param rgba The string to parse
     * @return The color created by the RGBA string, or null if the string could not be parsed
     */
    @Deprecated
    public static Integer parseRGBAString(String rgba) {
        // Any parse failure, such as a part that is not a number, is caught here and returns null,
        // just like the explicit rejections.
        try {
            if (StringUtils.isNullOrWhiteSpace(rgba)) {
                return null;
            }

            if (!rgba.startsWith("rgba(")) {
                return null;
            }

            int closeParen = rgba.indexOf(')');
            if (closeParen == -1) {
                return null;
            }

            // Index 5 skips "rgba(", and anything after the first ')' is ignored.
            String[] colorParts = rgba.substring(5, closeParen).split(",");

            if (colorParts.length != 4) {
                return null;
            }

            int[] colors = new int[4];
            for (int i = 0; i < 4; i++) {
                // Float.parseFloat trims surrounding whitespace, so "rgba(10, 20, 30, 0.5)" is
                // accepted.
                float newColor = Float.parseFloat(colorParts[i]);
                // Alpha arrives as 0–1 and is scaled to 0–255, while the RGB parts are used as
                // given. The cast truncates, so 0.5 becomes 127 rather than 128.
                if (i == 3) {
                    newColor *= 255.0f;
                }
                colors[i] = (int) newColor;
                // The range check keeps each part within a byte, so argb's shifts cannot spill
                // into a neighbouring channel; "rgba(255,0,0,0.5)" yields argb(127,255,0,0).
                if (colors[i] < 0 || colors[i] > 255) {
                    return null;
                }
            }

            return ColorUtilLegacy.argb(colors[3], colors[0], colors[1], colors[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculates whether to use a dark or light text color over a given background color.
     *
     * @param backgroundColor The main background color.
     * @return A contrasting color based on the main background color.
     */
    @Deprecated
    public static int getContrastingTextColor(Context context, int backgroundColor) {
        int contrastingColor;

        int white = context.getResources().getColor(R.color.wp_White, null);
        int black = context.getResources().getColor(R.color.wp_Black, null);

        if (isContrastingTextColorDark(context, backgroundColor)) {
            contrastingColor = black;
        } else {
            contrastingColor = white;
        }

        return contrastingColor;
    }

    /**
     * Check if the contrasting color over a given color should be white or black.
     *
     * @param backgroundColor The background color.
     * @return If the contrasting color should be black in order to meet the
     * accessibility requirements.  If false, the contrasting color should be white.
     */
    @Deprecated
    public static boolean isContrastingTextColorDark(Context context, int backgroundColor) {
        int white = context.getResources().getColor(R.color.wp_White, null);

        // Alpha is forced to 255 because ColorUtils.calculateContrast rejects a translucent
        // background. For example, a pure white background gives a ratio of 1.0, which is below
        // 4.5, so dark text is chosen.
        double contrastRatio = ColorUtils.calculateContrast(white, ColorUtils.setAlphaComponent(backgroundColor, 255));
        return contrastRatio < WCAG_CONTRAST_RATIO;
    }

    /**
     * Return a color modified by the given parameters
     *
     * @param color A color
     * @param s     The saturation to set on the color
     * @param v     The value (brightness) to set on the color
     */
    @Deprecated
    public static int getTintedColor(int color, float s, float v) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // check if black/white
        if (hsv[0] == 0 && hsv[1] == 0) {
            // change brightness only
            hsv[2] = v;
        } else {
            // Colored inputs get both s and v replaced outright. Greys take the other branch
            // because hue 0 with a new saturation would turn them red.
            hsv[1] = s;
            hsv[2] = v;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Apply an amount of saturation to an ARGB color int.
     *
     * @param baseColor  The base color
     * @param saturation The amount of saturation (0.0 - 1.0) to apply to the base color
     * @return The saturated ARGB color int
     */
    @Deprecated
    public static int saturate(int baseColor, float saturation) {
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // Scales the existing saturation rather than setting it, so 0 gives grey and 1 leaves the
        // color unchanged.
        hsv[1] *= saturation;
        return Color.HSVToColor(hsv);
    }

    /**
     * Apply an amount of lightness to an ARGB color int.
     *
     * @param baseColor  The base color
     * @param lightness  The amount of lightness (0.0 - 1.0) to apply to the base color by linearly interpolating the
     *                   ARGB values of the base color to white
     * @return The color with lightness applied
     */
    @Deprecated
    public static int lighten(int baseColor, float lightness) {
        // blendARGB mixes every channel, alpha included, toward opaque white: 0 returns the base,
        // 1 returns white and 0.5 lands halfway.
        return ColorUtils.blendARGB(baseColor, Color.WHITE, lightness);
    }

    /**
     * Apply a percentage of transparency to a color over a solid backgroundColor
     *
     * @param color      The color to receive the transparency
     * @param alpha      The percentage of opacity of the color (0.0 - 1.0)
     * @param backgroundColor The solid background color of the color to receive the transparency
     * @return The color with transparency applied over the background
     */
    @Deprecated
    public static int applyTransparency(int color, int backgroundColor, float alpha) {
        // The alpha parameter weights the foreground color, so a red of 200 over 0 at 0.25 gives
        // round(50) = 50. Color.rgb always makes the result opaque, and the inputs' own alpha is
        // ignored.
        int red = calculateChannel(Color.red(color), Color.red(backgroundColor), alpha);
        int gre = calculateChannel(Color.green(color), Color.green(backgroundColor), alpha);
        int blu = calculateChannel(Color.blue(color), Color.blue(backgroundColor), alpha);

        return Color.rgb(red, gre, blu);
    }

    private static int calculateChannel(int base, int overlay, float alpha) {
        // A linear mix per channel, rounded to the nearest integer; it stays within 0–255 while
        // alpha is within 0–1.
        return Math.round(alpha * base + (1.0f - alpha) * overlay);
    }

    /**
     * Create a 32-bit color by composing ARGB color bytes.
     *
     * @param a Byte value for alpha channel
     * @param r Byte value for red channel
     * @param g Byte value for green channel
     * @param b Byte value for blue channel
     * @return The resulting 32-bit color value
     */
    @Deprecated
    public static int argb(int a, int r, int g, int b) {
        // No masking is done, so each argument must already be in 0–255. An alpha above 127 makes
        // the int negative, which is the normal form of such colors.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Blends the overlay color onto the background color; ratio 0 gives the background, 1 the
     * overlay.
     */
    public static int blend(int overlayColor, int backgroundColor, float ratio) {
        return ColorUtils.blendARGB(backgroundColor, overlayColor, ratio);
    }

    /**
     * A color resource id is looked up in the context's resources; any other value is already a
     * color and is returned as it is.
     */
    public static int resolveColor(Context context, int colorToResolve) {
        if ((colorToResolve >>> 24) == 0x7f || (colorToResolve >>> 24) == 0x01) {
            try {
                return context.getResources().getColor(colorToResolve, context.getTheme());
            } catch (android.content.res.Resources.NotFoundException e) {
                return colorToResolve;
            }
        }
        return colorToResolve;
    }

    /**
     * Whether text (and icons) over the color should be dark, i.e. the color itself is light
     * enough that white fails the contrast requirement.
     */
    public static boolean isDark(Context context, int color) {
        return isContrastingTextColorDark(context, color);
    }

    /**
     * Multiplies each of the red, green and blue channels by the multiplier (clamped to 0–255);
     * alpha is kept.
     */
    public static int scaleColor(int color, float multiplier) {
        return argb(Color.alpha(color),
                Math.min(255, Math.max(0, Math.round(Color.red(color) * multiplier))),
                Math.min(255, Math.max(0, Math.round(Color.green(color) * multiplier))),
                Math.min(255, Math.max(0, Math.round(Color.blue(color) * multiplier))));
    }

    /**
     * Darkens the color toward black by the shade factor (0 keeps it, 1 gives black).
     */
    public static int shadeColor(int color, float shadeFactor) {
        return scaleColor(color, 1f - shadeFactor);
    }

    /**
     * Parses an "rgba(r, g, b, a)" string; null when it can't be read.
     */
    public static Integer parseColorString(String rgbaString) {
        return parseRGBAString(rgbaString);
    }
}
