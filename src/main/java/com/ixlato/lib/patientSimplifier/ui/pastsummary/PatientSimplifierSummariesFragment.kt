/*
 * Renders the past-summaries screen as a Compose hierarchy inside a fragment, wrapped in the
 * common MDC theme.
 */
package com.ixlato.lib.patientSimplifier.ui.pastsummary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.patientSimplifier.ui.pastsummary.compose.PastSummariesRoot

internal class PatientSimplifierSummariesFragment : DhBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is built in code with no layout inflation, and the container and saved state
        // are not used.
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    PastSummariesRoot()
                }
            }
        }
        return composeView
    }

    /**
     * The name is held here, but getFragment always returns a fresh instance without it.
     */
    internal data class Flow(private val name: String?) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance()
    }

    companion object {
        /**
         * Creates the fragment without an arguments bundle.
         */
        fun newInstance(): PatientSimplifierSummariesFragment =
            PatientSimplifierSummariesFragment()
    }
}
