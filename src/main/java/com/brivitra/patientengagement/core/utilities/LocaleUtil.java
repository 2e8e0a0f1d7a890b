/*
 * Answers locale questions, mostly by asking the application component from the default
 * ComponentAPIProvider, and uses PELocale.getDefault() when no component is registered. Each
 * getter reads a different component method: getCurrentLocale reads getDisplayLocale,
 * getFallbackLocale reads getSystemLocale, getContentLocale reads getSupportedLocale, and
 * getPreferredLocale reads getDefaultLocale. getCurrentJavaLocale converts the component's
 * getPreferredLocale. Resources for a chosen locale come from a derived configuration context, and
 * the right-to-left flag comes from a boolean resource.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.Locale;

public class LocaleUtil {
    public static PELocale getCurrentLocale() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // A registered component's value is returned as it is, even when that value is null.
        if (iApplicationComponentAPI != null) {
            return iApplicationComponentAPI.getDisplayLocale();
        }
        return PELocale.getDefault();
    }

    /**
     * The language the app is running in, as the application component reports it.
     */
    public static PELocale getAppLocale() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Unlike the other getters, this one also falls back to the default when getCurrentLocale
        // returns null; it calls that method twice.
        if (iApplicationComponentAPI != null && iApplicationComponentAPI.getCurrentLocale() != null) {
            return iApplicationComponentAPI.getCurrentLocale();
        }
        return PELocale.getDefault();
    }

    public static PELocale getFallbackLocale() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (iApplicationComponentAPI != null) {
            return iApplicationComponentAPI.getSystemLocale();
        }
        return PELocale.getDefault();
    }

    public static PELocale getContentLocale() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (iApplicationComponentAPI != null) {
            return iApplicationComponentAPI.getSupportedLocale();
        }
        return PELocale.getDefault();
    }

    public static PELocale getPreferredLocale() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (iApplicationComponentAPI != null) {
            return iApplicationComponentAPI.getDefaultLocale();
        }
        return PELocale.getDefault();
    }

    public static Resources getLocalizedResources(Context context) {
        // Uses PELocale.getDefault() directly, not any locale from the component.
        return getResourcesForLocale(context, PELocale.getDefault());
    }

    public static Locale getCurrentJavaLocale() {
        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (iApplicationComponentAPI != null) {
            // getPreferredLocale must return non-null here, because toLocale is called on the
            // result at once.
            return iApplicationComponentAPI.getPreferredLocale().toLocale();
        }
        return PELocale.getDefault().toLocale();
    }

    public static Resources getResourcesForLocale(Context context, PELocale pELocale) {
        // Copying the configuration leaves the context's own configuration unchanged, so the new
        // locale exists only in the derived context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The locale is rebuilt from the tag, so the tag has to be a well-formed language tag for
        // Locale.forLanguageTag to keep it intact.
        configuration.setLocale(Locale.forLanguageTag(pELocale.getTag()));
        // A new configuration context is created on every call, and its Resources are not cached
        // here.
        return context.createConfigurationContext(configuration).getResources();
    }

    public static boolean isMyChartRefAvailable() {
        // Only whether a component is present matters; the component itself is not used.
        IMyChartRefComponentAPI iMyChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (iMyChartRefComponentAPI != null) {
            return true;
        }
        // Reports false when no MyChartRef component is registered.
        return false;
    }

    public static boolean isRightToLeft(Context context) {
        // A null context, or one with no Resources, counts as left-to-right.
        if (context == null || context.getResources() == null) {
            return false;
        }
        // The value follows the resource qualifiers of the context's configuration, not any locale
        // check made here.
        return context.getResources().getBoolean(R.bool.wp_is_right_to_left);
    }
}
