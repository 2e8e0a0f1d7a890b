/*
 * Holds the theme last handed to applyTheme in one static field and turns the branded colour keys
 * of an IPETheme into colour ints for the To Do screens. Every themed colour getter goes through
 * color(), which asks the theme only when both a theme and a context are given and otherwise
 * returns a fixed fallback. resolveColor reads the stored theme, while the other getters use the
 * theme passed to them, so the two can give different results.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Colours and art of the To Do screens, taken from the organization theme that the To Do component
 * applied last (plain colours while no theme is applied, or where no context is given).
 */
public final class ThemeUtil {

    private static final int FALLBACK_PRIMARY_COLOR = Color.rgb(0x1A, 0x5D, 0x9E);
    private static final int FALLBACK_SECONDARY_COLOR = Color.rgb(0xD6, 0xE4, 0xF2);
    private static final int FALLBACK_BACKGROUND_COLOR = Color.WHITE;
    private static final int FALLBACK_TEXT_COLOR = Color.rgb(0x21, 0x21, 0x21);

    /**
     * Shared by every caller in the process; null until applyTheme stores a theme, and set back to
     * null by applyTheme with a null theme.
     */
    @Nullable
    private static IPETheme currentTheme;

    private ThemeUtil() {
    }

    /**
     * Replaces the stored theme outright, so the latest call wins for resolveColor and
     * getCurrentTheme.
     */
    public static void applyTheme(@Nullable Context context, @Nullable IPETheme theme) {
        currentTheme = theme;
    }

    @Nullable
    public static IPETheme getCurrentTheme() {
        return currentTheme;
    }

    private static int color(@Nullable Context context, @Nullable IPETheme theme, IPETheme.BrandedColor key, int fallback) {
        // Both arguments must be non-null before the theme is asked; for example, a theme with a
        // null context still yields the fallback.
        return theme != null && context != null ? theme.getBrandedColor(context, key) : fallback;
    }

    public static int getPrimaryColor(@Nullable Context context, @Nullable IPETheme theme) {
        return color(context, theme, IPETheme.BrandedColor.TINT_COLOR, FALLBACK_PRIMARY_COLOR);
    }

    public static int getSecondaryColor(@Nullable Context context, @Nullable IPETheme theme) {
        return color(context, theme, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR, FALLBACK_SECONDARY_COLOR);
    }

    /**
     * Track and secondary colours share one key, so any change to getSecondaryColor also changes
     * the track colour.
     */
    public static int getTrackColor(@Nullable Context context, @Nullable IPETheme theme) {
        return getSecondaryColor(context, theme);
    }

    /**
     * Content colour is the primary colour, with the same key and fallback.
     */
    public static int getContentColor(@Nullable Context context, @Nullable IPETheme theme) {
        return getPrimaryColor(context, theme);
    }

    public static int getBackgroundColor(@Nullable Context context, @Nullable IPETheme theme) {
        return color(context, theme, IPETheme.BrandedColor.BACKGROUND_COLOR, FALLBACK_BACKGROUND_COLOR);
    }

    public static int getTextColor(@Nullable Context context, @Nullable IPETheme theme) {
        return FALLBACK_TEXT_COLOR;
    }

    public static int getHeaderBaseColor(@Nullable IPETheme theme) {
        return color(null, theme, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR, FALLBACK_PRIMARY_COLOR);
    }

    public static int getHeaderFeatureColor(@Nullable IPETheme theme) {
        return color(null, theme, IPETheme.BrandedColor.TINT_COLOR, FALLBACK_PRIMARY_COLOR);
    }

    public static int getFooterFeatureColor(@Nullable IPETheme theme) {
        // Footer and header feature colours stay the same because one delegates to the other.
        return getHeaderFeatureColor(theme);
    }

    /**
     * @return the raw animation of the To Do header; 0 while no themed art is bundled.
     */
    public static int getHeaderAnimationResource(@Nullable IPETheme theme) {
        return 0;
    }

    /**
     * @return the drawable under the To Do lists; 0 (no image) while no themed art is bundled.
     */
    public static int getFooterImageResource(@Nullable IPETheme theme) {
        return 0;
    }

    /**
     * Returns the same value as getFooterImageResource for the same theme.
     */
    public static int getFooterImageRes(@Nullable IPETheme theme) {
        return getFooterImageResource(theme);
    }

    public static IPETheme.BrandedColor getLinkColorKey() {
        return IPETheme.BrandedColor.LINK_COLOR;
    }

    public static int resolveColor(@Nullable Context context, IPETheme.BrandedColor key) {
        // Reads the stored theme rather than one passed in, so it returns the fallback primary
        // colour until applyTheme has stored a non-null theme, and also whenever context is null.
        return color(context, currentTheme, key, FALLBACK_PRIMARY_COLOR);
    }
}
