/*
 * Renders the main simplifier screen as Compose content inside a fragment and turns each action
 * the screen reports into launching a separate activity. The screen only emits
 * PatientSimplifierAction values; this fragment owns all navigation and picks the destination
 * activity from the action. Flow lets a navigation flow obtain the fragment, and it ends up
 * calling the same newInstance as the hosting activity.
 */
package com.ixlato.lib.patientSimplifier.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.DocumentSimplifierActivity
import com.ixlato.lib.patientSimplifier.ui.main.compose.PatientSimplifierScreenRoot
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.NutritionSimplifierActivity
import com.ixlato.lib.patientSimplifier.ui.pastsummary.PatientSimplifierSummariesActivity
import com.ixlato.lib.patientSimplifier.ui.profile.PatientSimplifierProfileActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class PatientSimplifierFragment : DhBaseFragment() {
    data class Flow(private val name: String?) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance()
    }

    /**
     * Resolved lazily through Koin the first time it is accessed, scoped to this fragment.
     */
    private val viewModel by viewModel<PatientSimplifierViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The view is built in code rather than inflated, and requireContext is valid here because
        // onCreateView runs while the fragment is attached.
        return ComposeView(requireContext()).apply {
            setContent {
                // The theme wraps the whole screen, so every composable inside picks up the shared
                // Material styling.
                CommonMdcTheme {


                    // Each branch compares against a data object, and equality holds because each
                    // object is a singleton, so an action outside these four launches nothing.
                    PatientSimplifierScreenRoot { action ->
                        if (action == PatientSimplifierAction.DocumentSimplifier) {
                            // activity is null once the fragment is detached, and the let then
                            // skips the launch instead of throwing.
                            activity?.let {
                                // Every destination receives an empty string as the second launch
                                // argument.
                                it.startActivity(
                                    DocumentSimplifierActivity.getLaunchIntent(
                                        it, ""
                                    )
                                )
                            }
                        } else if (action == PatientSimplifierAction.NutritionSimplifier) {
                            activity?.let {
                                it.startActivity(
                                    NutritionSimplifierActivity.getLaunchIntent(
                                        it, ""
                                    )
                                )
                            }
                        } else if (action == PatientSimplifierAction.PastSummaries) {
                            // Past summaries follow the same pattern, opening a separate activity
                            // instead of replacing this fragment.
                            activity?.let {
                                it.startActivity(
                                    PatientSimplifierSummariesActivity.getLaunchIntent(
                                        it, ""
                                    )
                                )
                            }
                        } else if (action == PatientSimplifierAction.Profile) {
                            activity?.let {
                                it.startActivity(
                                    PatientSimplifierProfileActivity.getLaunchIntent(
                                        it, ""
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing runs here beyond the superclass's own start handling.
     */
    override fun onStart() {
        super.onStart()

    }


    companion object {
        /**
         * Takes no arguments, so the fragment is created with no arguments bundle.
         */
        fun newInstance(): PatientSimplifierFragment {
            return PatientSimplifierFragment()
        }
    }
}
