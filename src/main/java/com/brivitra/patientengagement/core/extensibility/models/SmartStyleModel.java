// The organization's branding colours sent with an extensible link request, so the linked page can match the app.
package com.brivitra.patientengagement.core.extensibility.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

/**
 * Gson writes the five fields under the shown names; only fromTheme sets them, and a model made
 * with the default constructor leaves them null.
 */
public class SmartStyleModel {

    @SerializedName("BackgroundColor")
    private String backgroundColor;

    @SerializedName("HeaderBackgroundColor")
    private String headerBackgroundColor;

    @SerializedName("HeaderTextColor")
    private String headerTextColor;

    @SerializedName("LinkColor")
    private String linkColor;

    @SerializedName("TintColor")
    private String tintColor;

    /**
     * Reads each of the five branded colours from the theme and turns it into text, so every field
     * comes out as a "#RRGGBB" string.
     */
    @NonNull
    public static SmartStyleModel fromTheme(@NonNull Context context, @NonNull IPETheme theme) {
        SmartStyleModel model = new SmartStyleModel();
        model.backgroundColor = hex(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        model.headerBackgroundColor = hex(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        model.headerTextColor = hex(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        model.linkColor = hex(theme.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR));
        model.tintColor = hex(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        return model;
    }

    /** "#RRGGBB" of a colour. */
    private static String hex(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case digits, so
        // 0xFFFF0000 becomes "#FF0000" and 0x000000FF becomes "#0000FF".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
