// A colour in the HUSL (HSLuv) space: hue 0-360, saturation and lightness 0-100.
package com.brivitra.patientengagement.core.utilities.color;

/**
 * Immutable holder that checks no ranges; huslToColor clamps only the lightness, so hue and
 * saturation are used as given.
 */
public class HuslColor {
    private final double hue;
    private final double saturation;
    private final double lightness;

    public HuslColor(double hue, double saturation, double lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }

    public double getHue() {
        return hue;
    }

    public double getSaturation() {
        return saturation;
    }

    public double getLightness() {
        return lightness;
    }
}
