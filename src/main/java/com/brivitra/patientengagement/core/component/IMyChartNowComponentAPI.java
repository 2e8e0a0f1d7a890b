/*
 * MyChartNow contract offering an enable flag, an access check and fragments for home, the
 * activity list and a single activity. It builds deep-link intents and URLs from a map of value id
 * parts. Activities load either through a web service listener or through a callback with separate
 * loaded and error methods. Encounter activities can be listed and opened, and an encounter gets a
 * context switcher that reports whether it shows the patient or encounter view. Nested interfaces
 * cover auto refresh registration, context switch events and per-organization item feed theming.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IMyChartNowComponentAPI extends IComponentAPI {
    boolean isMyChartNowEnabled();

    ComponentAccessResult getMyChartNowAccess(PatientContext context);

    Fragment createMyChartNowFragment(PatientContext context);

    Fragment createHomeFragment(PatientContext context);

    Fragment createActivitiesFragment(PatientContext context);

    Fragment createActivityFragment(PatientContext context, String title, boolean isEncounter);

    /**
     * The Map is raw, so keys and values are untyped and caller and implementer must agree on
     * their types.
     */
    Intent createDeepLinkIntent(Context context, Map valueIdParts);

    String getDeepLinkUrl(Map valueIdParts);

    String getTitle();

    /**
     * Raw List, like the ArrayList from getEncounterActivities, so elements need a cast where they
     * are used.
     */
    List getActivities();

    int getIconResId(String iconId);

    void loadActivities(Context componentContext, PatientContext patientContext, String providerId, OnWebServiceCompleteListener callback);

    void requestActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded onMyChartNowActivitiesLoaded);

    ArrayList getEncounterActivities(IPEEncounter encounter);

    void openEncounterActivity(Context context, EncounterContext encounterContext, String valueContext);

    IMyChartNowSwitcher createContextSwitcher(EncounterContext encounterContext, String valueSource);

    void refreshMyChartNow();

    CharSequence getDisplayText(Context context, @Nullable String textSource);

    IMyChartNowItemFeedTheme getItemFeedTheme(String orgId);

    void setAutoRefreshEnabled(boolean enabled);

    public interface AutoRefreshOwner {
        void registerAutoRefreshWidget(AutoRefreshWidgette widget);
    }

    public interface AutoRefreshWidgette {
        void onAutoRefresh();
    }

    public interface OnMyChartNowContextSwitchListener {
        void onContextSwitched(MyChartNowSwitcherContext switcherContext);
    }

    public interface OnMyChartNowActivitiesLoaded {
        void myChartNowActivitiesLoaded(List activities);

        /**
         * Failure path, carrying an int error code instead of a list.
         */
        void myChartNowActivitiesError(int errorCode);
    }

    public static enum MyChartNowSwitcherContext {
        Patient,
        Encounter;

        /**
         * Empty private constructor; enum constructors are private in any case.
         */
        private MyChartNowSwitcherContext() {
        }
    }

    public interface IMyChartNowSwitcher {
        MyChartNowSwitcherContext getSwitcherContext();

        Fragment getFragment();
    }

    public interface IMyChartNowItemFeedTheme {
        @ColorInt
        int getAccentColor();

        @ColorInt
        int getIconColor(Context context);

        Drawable getIconDrawable(Context context);

        @ColorInt
        int getTextColor();

        @ColorInt
        int getBackgroundColor();

        @ColorInt
        int getStrokeColor(Context context);

        int getCornerRadius();

        int getPadding();
    }
}
