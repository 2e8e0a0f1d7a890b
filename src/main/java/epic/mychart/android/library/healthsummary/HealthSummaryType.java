/*
 * Defines the three health summary sections and gives each one its query-parameter key, tab label,
 * icon, page fragment and a check for whether the current person may see it. isEnabled tests the
 * person's security point, and the activity uses it to skip tabs and to choose the opening page.
 * getFromQueryParameter maps a deep-link value back to a section, and getOrderedValues returns
 * declaration order or its mirror for right-to-left layouts.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;

public enum HealthSummaryType {
    Allergies {
        @Override
        public String getURLQueryParameter() { return "allergies"; }

        @Override
        HealthSummaryFragment makeFragment(Context context) {
            return new AllergiesFragment();
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_allergiestitle);
        }

        @Override
        int getIcon() {
            return R.drawable.wp_allergies_icon;
        }

        @Override
        boolean isEnabled() {
            return MyChartPerson.hasSecurityPoint("ALLERGIES", WPUser.getCurrentPerson());
        }
    },

    Immunizations {
        @Override
        Fragment makeFragment(Context context) {
            // The web page is used only when the server supports the immunizations feature and
            // both the user and patient contexts resolve for the active patient; otherwise the
            // native ImmunizationsFragment is returned.
            if (WebServer.instance.isFeatureAvailable(SupportedFeature.MO_IMMUNIZATIONS)) {
                UserContext userContext = ContextProvider.getInstance().getUserContext(WebServer.instance, WPUser.getCurrentUser());

                PatientContext patientContext = ContextProvider.getInstance().getPatientContext(
                        WebServer.instance,
                        WPUser.getCurrentUser(),
                        WPUser.getCurrentUserOrNew().getPatientAt(WPUser.getActiveIndex()));

                if (patientContext != null && userContext != null) {
                    MyChartWebArgs myChartWebArgs = new MyChartWebArgs(
                            userContext,
                            patientContext,
                            IMMUNIZATIONS_MO_MODE, null);

                    // Titled with the same text as the tab.
                    myChartWebArgs.setTitle(getText(context));
                    return MyChartWebViewFragment.newInstance(myChartWebArgs, new HealthSummaryWebViewFragmentManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
                }
            }

            return new ImmunizationsFragment();
        }

        @Override
        public String getURLQueryParameter() { return "immunizations"; }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_immunizationstitle);
        }

        @Override
        int getIcon() {
            return R.drawable.wp_immunizations_icon;
        }

        @Override
        boolean isEnabled() {
            return MyChartPerson.hasSecurityPoint("IMMUNIZATIONS", WPUser.getCurrentPerson());
        }

        // Mode string passed to the web view args to select the immunizations page.
        private static final String IMMUNIZATIONS_MO_MODE = "immunizations";
    },

    HealthIssues {
        @Override
        public String getURLQueryParameter() {
            return "healthissues";
        }

        @Override
        HealthSummaryFragment makeFragment(Context context) { return new HealthIssuesFragment(); }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_healthissuestitle);
        }

        @Override
        int getIcon() {
            return R.drawable.wp_health_issues_icon;
        }

        @Override
        boolean isEnabled() {
            return MyChartPerson.hasSecurityPoint("HEALTHISSUES", WPUser.getCurrentPerson());
        }
    };

    /**
     * Uses an exact, case-sensitive match against each type's key; anything else, null included,
     * returns null. For example, "Allergies" gives null, while "allergies" gives Allergies.
     */
    public static HealthSummaryType getFromQueryParameter(String query) {
        if (HealthSummaryType.Allergies.getURLQueryParameter().equals(query)) {
            return HealthSummaryType.Allergies;
        } else if (HealthSummaryType.Immunizations.getURLQueryParameter().equals(query)) {
            return HealthSummaryType.Immunizations;
        } else if (HealthSummaryType.HealthIssues.getURLQueryParameter().equals(query)) {
            return HealthSummaryType.HealthIssues;
        }
        return null;
    }

    public static HealthSummaryType[] getOrderedValues(boolean rightToLeft) {
        // values() returns a new array on each call, so reversing it in place leaves the enum's
        // own order untouched. With three types the loop runs once (3 / 2 = 1), swapping indexes 0
        // and 2 to give HealthIssues, Immunizations, Allergies.
        HealthSummaryType[] values = HealthSummaryType.values();
        if (rightToLeft) {
            for (int i = 0; i < values.length / 2; i++) {
                HealthSummaryType checkIn = values[i];
                values[i] = (values[values.length - i - 1]);
                values[(values.length - i - 1)] = checkIn;
            }
        }
        return values;
    }
    public abstract String getURLQueryParameter();

    abstract Fragment makeFragment(Context context);

    abstract String getText(Context context);

    abstract int getIcon();

    /**
     * Visibility rule for the current person; the activity gives no tab to a type where this is
     * false.
     */
    abstract boolean isEnabled();
}
