/*
 * Derives the login screen's bar tint, status bar and background colors from a WebServer's login
 * background color. When the server gives -1, the colors come from branding resources, with
 * default resources as fallback. Otherwise the server color is converted to HUSL and its lightness
 * capped to make darker bar colors. The theme is always LIGHT.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The colors and style used by the server.
 */
public class ServerColors {

    /**
     * Each constant supplies its own style resource through the abstract method; LIGHT is the only
     * constant.
     */
    public enum Theme {
        LIGHT {
            @Override
            public int getThemeResource() {
                return R.style.MyChartTheme_Light;
            }
        };

        public abstract int getThemeResource();
    }

    private final Theme theme = Theme.LIGHT;
    private int barTintColor;
    private int statusBarColor;
    private int loginBackgroundColor;

    public ServerColors(Context context, WebServer webServer) {
        int serverBackgroundColor = webServer.getLoginBgColor();
        // -1 means the server defines no login background color
        if (serverBackgroundColor == -1) {
            // Each color tries its branding resource first; both bar colors share the same
            // default, and the background defaults to white.
            setBarTintColor(resolveColor(context, R.color.Branding_BarTintColor, R.color.wp_DefaultLoginBarTint));
            setStatusBarColor(resolveColor(context, R.color.Branding_StatusBarTintColor, R.color.wp_DefaultLoginBarTint));
            setLoginBackgroundColor(resolveColor(context, R.color.Branding_LoginBackground, R.color.wp_White));
        } else {
            // Both bar colors are derived from the server color, and the background uses that
            // color unchanged.
            HuslColor huslColor = ColorConverter.toHuslColor(serverBackgroundColor);
            setBarTintFromHusl(huslColor);
            setStatusBarFromHusl(huslColor);
            setLoginBackgroundColor(serverBackgroundColor);
        }
    }

    /**
     * A missing id falls back to defaultId; if defaultId is missing too, the NotFoundException
     * propagates to the caller.
     */
    private static int resolveColor(Context context, int id, int defaultId) {
        try {
            return ColorUtil.getContextColor(context, id);
        } catch (Resources.NotFoundException re) {
            return ColorUtil.getContextColor(context, defaultId);
        }
    }

    public int getBarTintColor() {
        return this.barTintColor;
    }

    private void setBarTintColor(int color) {
        this.barTintColor = color;
    }

    private void setBarTintFromHusl(HuslColor color) {
        double hue = color.getHue();
        double saturation = color.getSaturation();
        // Only lightness is capped, keeping hue and saturation. Example: lightness 90 becomes 76,
        // while 50 stays 50.
        double lightness = Math.min(color.getLightness(), 76);
        setBarTintColor(ColorConverter.toColor(new HuslColor(hue, saturation, lightness)));
    }

    public int getLoginBackgroundColor() {
        return loginBackgroundColor;
    }

    private void setLoginBackgroundColor(int color) {
        loginBackgroundColor = color;
    }

    public int getStatusBarColor() {
        return this.statusBarColor;
    }

    private void setStatusBarColor(int color) {
        this.statusBarColor = color;
    }

    private void setStatusBarFromHusl(HuslColor color) {
        double hue = color.getHue();
        double saturation = color.getSaturation();
        // The status bar is 15 lighter-units darker than the source, capped at 61. Example: 90
        // gives 75, then 61; 50 gives 35. A lightness under 15 yields a negative value, which is
        // passed to the converter unchanged.
        double lightness = Math.min(color.getLightness() - 15, 61);
        setStatusBarColor(ColorConverter.toColor(new HuslColor(hue, saturation, lightness)));
    }

    public Theme getTheme() {
        return theme;
    }

}
