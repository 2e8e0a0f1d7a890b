/*
 * Ties a checklist tutorial to the lifecycle of a MyChartWebViewFragment. newInstance stores the
 * EncounterContext in the argument bundle under KEY_ENCOUNTER_CONTEXT. onFragmentCreated reads it
 * back and builds the tutorial model from the checklist tutorial resource. On each resume that
 * model is shown, and on each stop it is dismissed, so the model built at creation is the one used
 * for the fragment's whole life.
 */
package com.brivitra.patientengagement.checklist

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

class ChecklistFragmentManager : MyChartWebViewFragmentManager() {
    private var tutorialModel: PETutorialUIModel? = null
    private var encounterContext: EncounterContext? = null

    override fun onFragmentStopped(fragment: MyChartWebViewFragment) {
        super.onFragmentStopped(fragment)
        PETutorialController.dismissTutorial(tutorialModel)
    }

    override fun onFragmentResumed(fragment: MyChartWebViewFragment) {
        super.onFragmentResumed(fragment)

        //bail out if this fragment is not attached to an Activity
        if (fragment.getContext() == null) {
            return
        }

        //get the encounter context from the fragment arguments if we don't have it yet
        if (encounterContext == null) {
            // Only the context is reloaded here. If it was absent at creation, tutorialModel stays
            // null and is still passed to showTutorial below.
            val args = args
            encounterContext = args.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
        }

        PETutorialController.showTutorial(tutorialModel, fragment)
    }

    override fun onFragmentCreated(fragment: MyChartWebViewFragment) {
        super.onFragmentCreated(fragment)

        val args = args
        val encounterContext = args.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
        this.encounterContext = encounterContext
        // With no EncounterContext in the arguments, tutorialModel keeps its previous value, which
        // is null on a fresh manager.
        if (encounterContext != null) {
            tutorialModel = PETutorialController.createTutorialModel(fragment.getContext(), R.raw.checklist_tutorial, encounterContext)
        }
    }

    companion object {
        private const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        fun newInstance(encounterContext: EncounterContext): ChecklistFragmentManager {
            val bundle = Bundle()
            // The bundle travels with the manager through setArgs, and both onFragmentCreated and
            // onFragmentResumed read it back under this key.
            bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext)

            val fragment = ChecklistFragmentManager()
            fragment.setArgs(bundle)
            return fragment
        }
    }
}
