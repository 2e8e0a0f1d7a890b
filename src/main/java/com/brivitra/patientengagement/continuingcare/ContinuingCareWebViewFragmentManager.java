/*
 * Runs the continuing-care web fragment's lifecycle around one encounter context, which is kept in
 * the manager's arguments bundle. newInstance stores the context. On create it is read back and
 * the tutorial is loaded, on resume the tutorial is shown, and on pause it is dismissed. Each
 * start signs out of MyChartRef when that component is available and, when an encounter context is
 * stored, opens the encounter activity through MyChartNow. tutorialModel is set only in
 * onFragmentCreated and is read on resume and pause.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

public class ContinuingCareWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * The key carries the class name as a prefix so it does not collide with other entries in the
     * same arguments bundle.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "ContinuingCareWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    /**
     * Stays null when onFragmentCreated finds no stored encounter context.
     */
    private PETutorialUIModel tutorialModel;
    /**
     * Cached copy of the stored context. onFragmentResumed refills it from the arguments only
     * while it is still null.
     */
    private EncounterContext encounterContext;

    /**
     * Stores the context right after construction, so it lives in the arguments bundle and not
     * only in a field.
     */
    public static ContinuingCareWebViewFragmentManager newInstance(EncounterContext encounterContext) {
        ContinuingCareWebViewFragmentManager result = new ContinuingCareWebViewFragmentManager();
        result.saveEncounterContext(encounterContext);
        return result;
    }

    @Override
    public boolean isTutorialSuppressed() {
        // Never suppresses the tutorial for this feature.
        return false;
    }

    @Override
    public void onFragmentCreated(MyChartWebViewFragment fragment) {
        super.onFragmentCreated(fragment);
        // The key must be present and its value non-null; otherwise both encounterContext and
        // tutorialModel stay unset.
        if (getArguments().containsKey(
                KEY_ENCOUNTER_CONTEXT) && getArguments().getParcelable(
                KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getArguments().getParcelable(
                    KEY_ENCOUNTER_CONTEXT);

            // The tutorial content comes from the continuingcare_tutorial raw resource, loaded
            // with the fragment's context and the encounter.
            tutorialModel = PETutorialController.loadTutorial(
                    fragment.getContext(), R.raw.continuingcare_tutorial, encounterContext);
        }
    }

    @Override
    public void onFragmentResumed(MyChartWebViewFragment fragment) {
        super.onFragmentResumed(fragment);
        Context context = fragment.getContext();
        // The field is refilled before the context check, so it is set even when the fragment has
        // no context.
        if (encounterContext == null) {
            encounterContext = getArguments().getParcelable(
                    KEY_ENCOUNTER_CONTEXT);
        }
        if (context == null) {
            return;
        }
        // Shows the tutorial that was loaded at creation, and only when an encounter context is
        // known.
        if (encounterContext != null) {
            PETutorialController.showTutorial(tutorialModel, fragment);
        }
    }

    @Override
    public void onFragmentStarted(MyChartWebViewFragment fragment) {
        super.onFragmentStarted(fragment);
        Context context = fragment.getContext();
        // Reads the context fresh into a local that shadows the field, so this method does not
        // depend on create or resume having run first.
        EncounterContext encounterContext =
                getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);

        // Without a context, neither the sign-out nor the encounter activity is started.
        if (context == null) {
            return;
        }

        // The null check that follows covers a provider that has no MyChartRef component.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (myChartRefComponentAPI != null) {
            // The MyChartRef session is signed out on every start whenever the MyChartRef component
            // is available, even when there is no encounter context.
            myChartRefComponentAPI.signOut(context);
        }

        if (encounterContext != null) {
            // The encounter activity is opened with the "WB_CONTINUINGCARE" identifier only when a
            // MyChartNow component is found.
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                myChartNowComponentAPI.openEncounterActivity(context, encounterContext, "WB_CONTINUINGCARE");
            }
        }
    }

    @Override
    public void onFragmentPaused(MyChartWebViewFragment fragment) {
        super.onFragmentPaused(fragment);
        // Dismisses whatever tutorial was loaded, so it does not stay over the fragment while it
        // is paused.
        PETutorialController.dismissTutorial(tutorialModel);
    }

    /**
     * Calling this again replaces the stored context, but the cached field keeps its old value
     * unless it is null.
     */
    public void saveEncounterContext(EncounterContext encounterContext) {
        getArguments().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }
}
