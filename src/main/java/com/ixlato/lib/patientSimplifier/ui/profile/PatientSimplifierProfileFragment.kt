/*
 * Shows the profile screen as Compose content inside a plain fragment view, with the root
 * composable wrapped in the shared theme. A Flow wrapper lets navigation build a fresh instance.
 */
package com.ixlato.lib.patientSimplifier.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.patientSimplifier.ui.profile.compose.ProfileScreenRoot

class PatientSimplifierProfileFragment : DhBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()

        // The view is built in code with no layout file. ComposeView composes the content only
        // once it is attached to a window.
        return ComposeView(context).apply {
            setContent {
                CommonMdcTheme {
                    ProfileScreenRoot()
                }
            }
        } 
    }

    companion object {
        fun newInstance() = PatientSimplifierProfileFragment()
    }

    data class Flow(
        private val name: String?
    ) : FlowFragment() {
        /**
         * Each call returns a new fragment with no arguments.
         */
        override fun getFragment(): Fragment =
            PatientSimplifierProfileFragment.newInstance()
    }
}
