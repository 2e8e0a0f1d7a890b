/*
 * Supplies IPETheme with fixed defaults: the to-do theme is never turned off, there is no
 * background image URL, and branded colors are delegated to a BrandedTheme held by each instance.
 * getInstance returns one eagerly created shared instance, though the public constructor allows
 * others.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.general.theme.BrandedTheme;

public class DefaultTheme implements IPETheme {

    private static DefaultTheme instance = new DefaultTheme();
    private BrandedTheme brandedColors;

    public DefaultTheme() {
        this.brandedColors = new BrandedTheme();
    }

    public static DefaultTheme getInstance() {
        return instance;
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return false;
    }

    @Override
    public String getBackgroundImageUrl() {
        return null;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor colorType) {
        return brandedColors.resolveBrandedColor(context, colorType);
    }
}
