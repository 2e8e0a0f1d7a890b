/*
 * Implements IPETheme from server-supplied branding: colors come from CSS and app resources,
 * images from a BrandingPaths-style assets provider, and card and text styles from values passed
 * in or interface defaults. A color resolves in a fixed chain: an app color resource named by
 * BrandedColorsMap, then the CSS color provider, then (for tint, background and bar tint) colors
 * derived from a seed by applySeedColor, then the map's default, and finally black. Image and URL
 * methods first check isConfigured and return null or fail the listener when it is false. The HUSL
 * helpers derive lighter, darker or dimmer variants by clamping lightness and saturation while
 * keeping the hue.
 */
package epic.mychart.android.library.general.theme;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider;
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle;
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.TextHelper;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * An IPETheme implementation that uses values pulled from the server for our colors, images, and styles.
 */
public class BrandedTheme implements Serializable, IPETheme {

    /**
     * Set only by the CSS constructor; BrandedThemeLoader.getSerializedTheme reads it, and
     * fromSerializedString can rebuild the theme from it.
     */
    public String serializedTheme;
    /**
     * Seed-derived fallbacks; they stay null until applySeedColor runs with a seed other than -1,
     * and resolveBrandedColor reads them only after the resource and CSS lookups fail.
     */
    private Integer tintColor;
    private Integer backgroundColor;
    private Integer barTintColor;
    private Integer secondaryColor;

    /**
     * Null when the CSS was blank or a constructor returned early, in which case
     * lookupBrandedColor skips straight to the fallbacks.
     */
    private IBrandedColorProvider colorProvider;
    private IBrandedAssetsProvider assetsProvider;

    private String themeName;
    private ICardStyle cardStyle;
    private ICardStyle interactiveCardStyle;
    /**
     * Raw list; getTextStyle treats each element as an ITextStyle.
     */
    private List textStyles;

    /**
     * Leaves every field null, so isConfigured is false.
     */
    public BrandedTheme(){}

    public BrandedTheme(String resourceUrl, String resourcePath, BrandingPaths paths, String cssFile) {
        this(resourceUrl, resourcePath, paths, cssFile, null);
    }

    /**
     * A blank cssFile returns before anything is stored, including serializedTheme. Any other
     * exception, including one from a null paths, is printed and swallowed, leaving the theme
     * partly filled and unconfigured.
     */
    public BrandedTheme(String resourceUrl, String resourcePath, BrandingPaths paths, String cssFile, String serializedTheme) {
        if (StringUtils.isBlank(cssFile)) {
            return;
        }
        try {
            themeName = resourcePath;
            paths.setServerUrl(resourceUrl);
            assetsProvider = paths;

            if (!TextHelper.isEmpty(cssFile)) {
                colorProvider = CssBrandingColors.fromCss(cssFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.serializedTheme = serializedTheme;
    }

    /**
     * If the name or either provider is null, every field stays null and the styles fall back to
     * IPETheme defaults.
     */
    public BrandedTheme(String themeName,
                        IBrandedColorProvider colorProvider,
                        IBrandedAssetsProvider assetsProvider,
                        ICardStyle cardStyle,
                        ICardStyle interactiveCardStyle,
                        List textStyles) {
        if (colorProvider == null || assetsProvider == null || themeName == null) {
            return;
        }
        this.colorProvider = colorProvider;
        this.assetsProvider = assetsProvider;
        this.cardStyle = cardStyle;
        this.interactiveCardStyle = interactiveCardStyle;
        this.themeName = themeName;
        this.textStyles = textStyles;
    }

    /**
     * The logo image key is the server URL when the provider is a BrandingPaths, so a theme with
     * no server URL counts as unconfigured.
     */
    public boolean isConfigured() {
        return assetsProvider != null &&
                !StringUtils.isBlank(assetsProvider.getLogoImageKey()) &&
                themeName != null &&
                colorProvider != null &&
                assetsProvider != null;
    }

    /**
     * Indexes 1 to 7 map to array slots 0 to 6; any other index returns 0. Each call resolves all
     * seven colors.
     */
    public int getPersonColor(Context context, int personIndex) {
        if (personIndex >= 1 && personIndex <= 7) {
            return getPersonColors(context)[personIndex - 1];
        }
        return 0;
    }

    /**
     * Example: TINT_COLOR with no app resource and no CSS value uses tintColor if a seed was
     * applied, otherwise the map default, otherwise black.
     */
    public int resolveBrandedColor(Context context, BrandedColor brandedColor) {
        Integer directColor = lookupBrandedColor(context, brandedColor);

        if (directColor == null) {
            switch (brandedColor) {
                case TAB_BAR_SELECTED_ITEM_COLOR:
                case TINT_COLOR:
                    directColor = tintColor;
                    break;
                case BACKGROUND_COLOR:
                    directColor = backgroundColor;
                    break;
                case BAR_TINT_COLOR:
                    directColor = barTintColor;
                    break;
                default:
                    break;
            }
        }

        // With no mapping, the lookup also returned null, so only the seed fields or black can
        // apply.
        BrandedColorsMap map = BrandedColorsMap.getMapping(brandedColor);


        if (directColor == null && map != null) {
            directColor = map.getDefaultColor(context, this);
        }

        return directColor != null
                ? directColor
                : context.getResources().getColor(R.color.wp_Black);
    }

    // Explicitly darkens the resolved branded color.
    public int getDarkBrandedColor(BrandedColor color, Context context) {
        // Lightness is capped at 35, so a color at 50 drops to 35, and one already at 20 is
        // unchanged.
        return BrandedTheme.darkenColor(resolveBrandedColor(context, color));
    }

    public IBrandedAssetsProvider getAssetsProvider() {
        return assetsProvider;
    }

    /**
     * The server URL is joined directly to the relative background path, so a BrandingPaths built
     * for "en-US" yields the server URL followed by "en-US/images/background_mobile.png".
     */
    public String buildBackgroundImageUrl() {
        if (!isConfigured()) {
            return null;
        }

        return assetsProvider.getLogoImageKey() + assetsProvider.getLibraryFileName();
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        return resolveBrandedColor(context, brandedColor);
    }

    @Override
    public String getBackgroundImageUrl() {
        return buildBackgroundImageUrl();
    }

    @Override
    public ICardStyle getCardStyle() {
        return cardStyle != null ? cardStyle : IPETheme.super.getCardStyle();
    }

    @Override
    public void getImageForKey(String key, ImageLoader.ILoadingListener loadingListener) {
        // An unconfigured theme reports failure at once instead of asking the provider.
        if (!isConfigured()) {
            loadingListener.onFailure();
            return;
        }
        assetsProvider.getImageForKey(key, loadingListener);
    }

    @Override
    public Bitmap getImageForKeyFromLocal(String key) {
        if (!isConfigured()) {
            return null;
        }
        return assetsProvider.getImageForKeyFromLocal(key);
    }

    @Override
    public ICardStyle getInteractiveCardStyle() {
        return interactiveCardStyle != null ? interactiveCardStyle : IPETheme.super.getInteractiveCardStyle();
    }

    @Override
    public ITextStyle getTextStyle(FontRamp ramp) {
        // Linear scan where the first style whose ramp matches wins; a null list or no match falls
        // back to the interface default.
        if (textStyles != null) {
            Iterator<ITextStyle> it = textStyles.iterator();
            ITextStyle textStyle = null;
            while (it.hasNext()) {
                ITextStyle style = it.next();
                if (style.getRamp() == ramp) {
                    textStyle = style;
                    break;
                }
            }
            if (textStyle != null) {
                return textStyle;
            }
        }
        return IPETheme.super.getTextStyle(ramp);
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        // Only branded apps consult the flag. The resource is looked up by name at runtime so it
        // can be absent; an id of 0 means it is missing, and the result is false.
        if (!MyChartManager.isBrandedApp()) {
            return false;
        }
        int id = context.getResources().getIdentifier("Branding_Turn_Off_Todo_Theme", "bool", context.getPackageName());
        if (id == 0) {
            return false;
        } else {
            return context.getResources().getBoolean(id);
        }
    }

    // This method is responsible for determining if the Acordex license has been configured
    public boolean hasAcordexLicense() {
        // Unconfigured themes report false; otherwise the provider's flag is used, which for
        // BrandingPaths is the hasAcordexLicense value from the server JSON.
        if (!isConfigured()) {
            return false;
        }
        return assetsProvider.hasBrandedAssets();
    }

    // array of all the person colors
    public int[] getPersonColors(Context context) {
        // Each slot runs the full resolution chain independently, so slot 0 holds PERSON_COLOR_1
        // through slot 6 holding PERSON_COLOR_7.
        int universalPersonColor = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_1);
        int[] arrayOfPersonColors = new int[7];
        arrayOfPersonColors[0] = universalPersonColor;
        arrayOfPersonColors[1] = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_2);
        arrayOfPersonColors[2] = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_3);
        arrayOfPersonColors[3] = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_4);
        arrayOfPersonColors[4] = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_5);
        arrayOfPersonColors[5] = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_6);
        arrayOfPersonColors[6] = resolveBrandedColor(context, BrandedColor.PERSON_COLOR_7);

        return arrayOfPersonColors;
    }

    // array of all the person text colors
    public int[] getPersonTextColors(Context context) {
        // Same layout as getPersonColors, but for the text colors, each resolved separately.
        int universalPersonTextColor = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_1);
        int[] arrayOfPersonColors = new int[7];
        arrayOfPersonColors[0] = universalPersonTextColor;
        arrayOfPersonColors[1] = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_2);
        arrayOfPersonColors[2] = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_3);
        arrayOfPersonColors[3] = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_4);
        arrayOfPersonColors[4] = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_5);
        arrayOfPersonColors[5] = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_6);
        arrayOfPersonColors[6] = resolveBrandedColor(context, BrandedColor.PERSON_TEXT_COLOR_7);

        return arrayOfPersonColors;
    }

    // Given a person color, returns the index of that color, or 0 if it is not a person color
    public int indexOfPersonColor(Context context, int colorInQuestion) {
        // Each pass rebuilds all seven colors, so a miss costs 49 resolutions. The first match
        // wins, so duplicate colors return the lowest index.
        for(int i=1; i<=7; i++) {
            int personColor = getPersonColor(context, i);
            if(personColor == colorInQuestion) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the app resource color if the mapping names one that loads, otherwise the CSS value,
     * which may itself be null. It returns null with no mapping.
     */
    public Integer lookupBrandedColor(Context context, BrandedColor brandedColor) {
        BrandedColorsMap map = BrandedColorsMap.getMapping(brandedColor);
        if (map == null) {
            return null;
        }
        Integer brandedAppColorRes = map.getBrandedAppColorRes();
        if (brandedAppColorRes != null) {
            try {
                // A missing resource throws here, and the catch drops through to the CSS provider.
                return context.getResources().getColor(brandedAppColorRes);
            } catch (Exception e) {
                // fall back to the server provided colors
            }
        }
        if (colorProvider != null) {
            return colorProvider.getColor(brandedColor);
        }
        return null;
    }

    // Given a person color index, returns that person's text color
    public int getPersonTextColor(Context context, int colorIndex) {
        // Same 1 to 7 range rule as getPersonColor, with 0 outside it.
        if(colorIndex >= 1 && colorIndex <= 7) {
            return getPersonTextColors(context)[colorIndex - 1];
        }
        return 0;
    }

    public String getImageBaseUrl() {
        if (!isConfigured()) {
            return null;
        }
        String baseUrl;
        // A non-blank asset base directory wins. Otherwise the theme name is used, so "en-US"
        // gives the server URL followed by "en-US/images/".
        if (!StringUtils.isBlank(assetsProvider.getAssetBaseUrl())) {
            baseUrl = assetsProvider.getLogoImageKey() + assetsProvider.getAssetBaseUrl();
        } else {
            baseUrl = assetsProvider.getLogoImageKey() + themeName + "/images/";
        }
        return baseUrl;
    }

    // Derives the fallback colors from a single seed color; -1 means no seed color.
    public void applySeedColor(int seedColor) {
        // -1 is also opaque white as an ARGB int, so a pure white seed is ignored and leaves the
        // fallbacks unchanged.
        if (seedColor != -1) {
            HuslColor huslColor = ColorConverter.colorToHusl(seedColor);

            // All four fallbacks are overwritten together from the same HUSL value.
            backgroundColor = deriveLightBackground(huslColor);
            barTintColor = deriveBarTint(huslColor);
            secondaryColor = deriveSecondaryColor(huslColor);
            tintColor = deriveDarkTint(huslColor);
        }
    }

    /**
     * Keeps hue and saturation and caps lightness at 76, so 90 becomes 76.
     */
    private static int deriveBarTint(HuslColor primaryHuslColor) {
        double hue = primaryHuslColor.getHue();
        double saturation = primaryHuslColor.getSaturation();
        double lightness = Math.min(primaryHuslColor.getLightness(), 76);
        return ColorConverter.huslToColor(new HuslColor(hue, saturation, lightness));
    }

    /**
     * Saturation is capped at 60, and lightness is the seed minus 10, clamped to 20 to 45. A
     * lightness of 70 gives 45; 25 gives 20.
     */
    private static int deriveSecondaryColor(HuslColor primaryHuslColor) {
        double hue = primaryHuslColor.getHue();
        double saturation      = Math.min(primaryHuslColor.getSaturation(), 60);
        double lightness =  Math.min(Math.max(primaryHuslColor.getLightness() - 10, 20), 45);
        return ColorConverter.huslToColor(new HuslColor(hue, saturation, lightness));
    }

    /**
     * Saturation is raised to at least 75, and lightness is the seed minus 10, clamped to 30 to
     * 60. A lightness of 50 gives 40; 80 gives 60.
     */
    private static int deriveDarkTint(HuslColor primaryHuslColor) {
        double hue = primaryHuslColor.getHue();
        double saturation      = Math.max(primaryHuslColor.getSaturation(), 75);
        double lightness =  Math.min(Math.max(primaryHuslColor.getLightness() - 10, 30), 60);
        return ColorConverter.huslToColor(new HuslColor(hue, saturation, lightness));
    }

    public static int darkenColor(int originalColor) {
        HuslColor huslColor = ColorConverter.colorToHusl(originalColor);
        double hue = huslColor.getHue();
        double saturation      = huslColor.getSaturation();
        double lightness =  Math.min(huslColor.getLightness(), 35);
        return ColorConverter.huslToColor(new HuslColor(hue, saturation, lightness));
    }

    /**
     * Only the hue survives; saturation is at least 75 and lightness is fixed at 96, converted
     * through the light-color variant.
     */
    private static int deriveLightBackground(HuslColor primaryHuslColor) {
        double hue = primaryHuslColor.getHue();
        double saturation      = Math.max(primaryHuslColor.getSaturation(), 75);
        double lightness          = 96;
        return ColorConverter.huslToLightColor(new HuslColor(hue, saturation, lightness));
    }

    /**
     * Lightness is lowered by 15 and capped above at 61 with no lower clamp, so 80 gives 61 and 50
     * gives 35.
     */
    protected static int deriveDimmedColor(HuslColor secondaryHuslColor) {
        double hue           = secondaryHuslColor.getHue();
        double saturation    = secondaryHuslColor.getSaturation();
        double lightnessDiff = 15;
        double lightness     = Math.min(secondaryHuslColor.getLightness() - lightnessDiff, 61);
        return ColorConverter.huslToColor(new HuslColor(hue, saturation, lightness));
    }
}
