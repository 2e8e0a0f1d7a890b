/*
 * Home page component contract covering access checks, fragment factories and view setup. The
 * access checks cover the home page, home and onboarding. Fragments are made for proxy, overlay
 * and web view screens. A view can be created under a fragment or inflated for an activity, and is
 * bound separately to a user context and an optional person perspective. Hooks prepare, show and
 * refresh the home page. The nested overlay enum maps integer ids to overlay kinds, so a kind can
 * be passed as an int and recovered with fromId.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IHomePageComponentAPI extends IComponentAPI {

    ComponentAccessResult getHomePageAccess(UserContext context);

    Fragment createProxyFragment(UserContext context, IPEPerson perspective);

    Fragment createOverlayFragment(UserContext context, HomepageOverlayType overlayType, IPEPerson perspective);

    View createHomePageView(Context context, Fragment fragment, UserContext userContext);

    View inflateHomePageView(Context context, FragmentActivity activity, UserContext userContext);

    void bindHomePageView(View view, UserContext userContext, @Nullable IPEPerson perspective);

    boolean shouldShowOverlay(Context context, UserContext userContext);

    void showHomePage(Context context);

    void prepareHomePage(Context context);

    String getHomePageTitle(PatientContext patientContext, Context context);

    void refreshHomePage(Context context);

    ComponentAccessResult getHomeAccess(UserContext context);

    ComponentAccessResult getOnboardingAccess(UserContext context);

    MyChartWebViewFragment createWebViewFragment(UserContext context, PatientContext patientContext, Context componentContext);

    enum HomepageOverlayType {
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        /**
         * Set only by the constructor; each constant's id equals its declaration position, from 0
         * to 3.
         */
        private int _id;

        private HomepageOverlayType(int id) {
            _id = id;
        }

        /**
         * Scans every constant in declaration order and returns the first whose id matches:
         * fromId(2) gives PROXY_SPLASH_SCREEN. An unknown id such as 9 falls back to NONE, so an
         * unmatched id reads the same as 0.
         */
        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType type : HomepageOverlayType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }

            return NONE;
        }

        public int getId() {
            return _id;
        }
    }
}
