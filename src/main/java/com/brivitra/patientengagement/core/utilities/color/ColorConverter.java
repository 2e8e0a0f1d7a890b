// Converts colour ints to and from HUSL (HSLuv; the pastel HPLuv form for light colours), via CIE XYZ, Luv and LCh.
package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

public final class ColorConverter {

    /**
     * Matrix that turns CIE XYZ into linear sRGB, one row per red, green and blue channel;
     * lchToColor applies it row by row, and getBounds reads its rows to build the gamut lines.
     */
    private static final double[][] M = {
            {3.240969941904521, -1.537383177570093, -0.498610760293},
            {-0.96924363628087, 1.87596750150772, 0.041555057407175},
            {0.055630079696993, -0.20397695888897, 1.056971514242878},
    };
    /**
     * Inverse of M; rgbToXyz uses it to turn linear sRGB into XYZ.
     */
    private static final double[][] M_INV = {
            {0.41239079926595, 0.35758433938387, 0.18048078840183},
            {0.21263900587151, 0.71516867876775, 0.072192315360733},
            {0.019330818715591, 0.11919477979462, 0.95053215224966},
    };
    /**
     * REF_U and REF_V are the reference u and v that xyzToLuv subtracts and luvToXyz adds back.
     */
    private static final double REF_U = 0.19783000664283;
    private static final double REF_V = 0.46831999493879;
    /**
     * KAPPA and EPSILON select and scale the linear branch of the lightness curve near black, in
     * xyzToLuv, luvToXyz and getBounds.
     */
    private static final double KAPPA = 903.2962962;
    private static final double EPSILON = 0.0088564516;

    private ColorConverter() {
    }

    public static HuslColor toHuslColor(int color) {
        return colorToHusl(color);
    }

    public static HuslColor convertColor(int color) {
        return colorToHusl(color);
    }

    public static HuslColor colorToHusl(int color) {
        // Alpha is dropped: only the red, green and blue bytes are read, each scaled into 0 to 1.
        double[] rgb = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        double[] lch = luvToLch(xyzToLuv(rgbToXyz(rgb)));
        double l = lch[0];
        double c = lch[1];
        double h = lch[2];
        // At these two extremes saturation is pinned to 0 rather than taken as a share of the
        // chroma limit. Pure black, for example, yields Luv zeros, so hue 0, saturation 0 and
        // lightness 0.
        if (l > 99.9999999) {
            return new HuslColor(h, 0, 100);
        }
        if (l < 0.00000001) {
            return new HuslColor(h, 0, 0);
        }
        // Saturation is chroma as a percentage of the largest in-gamut chroma for this lightness
        // and hue, so a colour on the gamut edge gives about 100.
        return new HuslColor(h, c / maxChromaForLH(l, h) * 100, l);
    }

    public static int toColor(HuslColor husl) {
        return huslToColor(husl);
    }

    public static int huslToColor(HuslColor husl) {
        double l = husl.getLightness();
        // Inverse of colorToHusl: saturation 100 means the gamut edge at this hue. Lightness is
        // clamped to 0..100 only after the chroma is found.
        double c = l > 99.9999999 || l < 0.00000001 ? 0 : maxChromaForLH(l, husl.getHue()) / 100 * husl.getSaturation();
        return lchToColor(Math.max(0, Math.min(100, l)), c, husl.getHue());
    }

    /** The pastel form (HPLuv): the saturation is a share of the chroma safe for every hue at that lightness. */
    public static int huslToLightColor(HuslColor husl) {
        double l = husl.getLightness();
        // Same as huslToColor but scales maxSafeChromaForL, so a given saturation gives the same
        // chroma at every hue.
        double c = l > 99.9999999 || l < 0.00000001 ? 0 : maxSafeChromaForL(l) / 100 * husl.getSaturation();
        return lchToColor(Math.max(0, Math.min(100, l)), c, husl.getHue());
    }

    private static int lchToColor(double l, double c, double h) {
        double hrad = Math.toRadians(h);
        double[] xyz = luvToXyz(new double[]{l, Math.cos(hrad) * c, Math.sin(hrad) * c});
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            double value = fromLinear(M[i][0] * xyz[0] + M[i][1] * xyz[1] + M[i][2] * xyz[2]);
            // Out-of-gamut channels are clamped to 0..1 before scaling; for example 0.5 gives
            // round(127.5) = 128.
            rgb[i] = (int) Math.round(Math.max(0, Math.min(1, value)) * 255);
        }
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    // Each of the six lines bounds the sRGB gamut in the chroma plane at lightness l: {slope, intercept}.
    private static double[][] getBounds(double l) {
        // sub2 is the lightness term of Y, taking the linear branch when its cube form is at most
        // EPSILON. Each of M's three rows gives two lines, for t = 0 and t = 1, stored at index c
        // * 2 + t.
        double[][] result = new double[6][];
        double sub1 = Math.pow(l + 16, 3) / 1560896;
        double sub2 = sub1 > EPSILON ? sub1 : l / KAPPA;
        for (int c = 0; c < 3; c++) {
            double m1 = M[c][0];
            double m2 = M[c][1];
            double m3 = M[c][2];
            for (int t = 0; t < 2; t++) {
                double top1 = (284517 * m1 - 94839 * m3) * sub2;
                double top2 = (838422 * m3 + 769860 * m2 + 731718 * m1) * l * sub2 - 769860 * t * l;
                double bottom = (632260 * m3 - 126452 * m2) * sub2 + 126452 * t;
                result[c * 2 + t] = new double[]{top1 / bottom, top2 / bottom};
            }
        }
        return result;
    }

    private static double maxChromaForLH(double l, double h) {
        double hrad = Math.toRadians(h);
        double min = Double.MAX_VALUE;
        for (double[] line : getBounds(l)) {
            // Distance along the hue ray from the origin to this line. A negative value means the
            // ray points away from the line and is skipped; the nearest hit is the chroma limit.
            double length = line[1] / (Math.sin(hrad) - line[0] * Math.cos(hrad));
            if (length >= 0) {
                min = Math.min(min, length);
            }
        }
        return min;
    }

    private static double maxSafeChromaForL(double l) {
        double min = Double.MAX_VALUE;
        for (double[] line : getBounds(l)) {
            // Perpendicular distance |b| / sqrt(m² + 1) from the origin to the line y = m·x + b;
            // the smallest one bounds a circle that fits every hue at this lightness.
            min = Math.min(min, Math.abs(line[1]) / Math.sqrt(line[0] * line[0] + 1));
        }
        return min;
    }

    private static double fromLinear(double c) {
        // sRGB transfer function: linear below the 0.0031308 knee, else the 1/2.4 power curve.
        return c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }

    private static double toLinear(double c) {
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }

    private static double[] rgbToXyz(double[] rgb) {
        double r = toLinear(rgb[0]);
        double g = toLinear(rgb[1]);
        double b = toLinear(rgb[2]);
        double[] xyz = new double[3];
        for (int i = 0; i < 3; i++) {
            xyz[i] = M_INV[i][0] * r + M_INV[i][1] * g + M_INV[i][2] * b;
        }
        return xyz;
    }

    private static double[] xyzToLuv(double[] xyz) {
        double divider = xyz[0] + 15 * xyz[1] + 3 * xyz[2];
        // Lightness from Y: linear near black (Y ≤ EPSILON), cube root above it.
        double l = xyz[1] <= EPSILON ? xyz[1] * KAPPA : 116 * Math.cbrt(xyz[1]) - 16;
        // Returning zeros avoids dividing by a zero divider and gives chroma 0, so luvToLch then
        // sets hue 0.
        if (l == 0 || divider == 0) {
            return new double[]{0, 0, 0};
        }
        double varU = 4 * xyz[0] / divider;
        double varV = 9 * xyz[1] / divider;
        return new double[]{l, 13 * l * (varU - REF_U), 13 * l * (varV - REF_V)};
    }

    private static double[] luvToXyz(double[] luv) {
        double l = luv[0];
        // L = 0 would divide by 13·l below, so black maps straight to XYZ zero.
        if (l == 0) {
            return new double[]{0, 0, 0};
        }
        double varU = luv[1] / (13 * l) + REF_U;
        double varV = luv[2] / (13 * l) + REF_V;
        // Inverse of the lightness curve; KAPPA × EPSILON ≈ 8, so the branches meet at L = 8.
        double y = l <= 8 ? l / KAPPA : Math.pow((l + 16) / 116, 3);
        double x = -(9 * y * varU) / ((varU - 4) * varV - varU * varV);
        double z = (9 * y - 15 * varV * y - varV * x) / (3 * varV);
        return new double[]{x, y, z};
    }

    private static double[] luvToLch(double[] luv) {
        double c = Math.sqrt(luv[1] * luv[1] + luv[2] * luv[2]);
        double h = 0;
        if (c >= 0.00000001) {
            h = Math.toDegrees(Math.atan2(luv[2], luv[1]));
            // atan2 gives −180..180, and negatives shift by 360, so −90 becomes 270. Below chroma
            // 1e-8 the hue stays 0.
            if (h < 0) {
                h += 360;
            }
        }
        return new double[]{luv[0], c, h};
    }
}
