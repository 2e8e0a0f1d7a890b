/*
 * Hosts a two-screen Compose navigation graph inside a fragment: a home screen that starts
 * document scans and a details screen that shows one Summary. Choosing a summary turns it into
 * JSON, URL-encodes it into the details route, and the details destination decodes and parses it
 * back. The toolbar is hidden on the way to details and shown again on going back. The scanner is
 * set up with the hosting activity on every start, so the host must be a
 * DocumentSimplifierActivity.
 */
package com.ixlato.lib.patientSimplifier.ui.documentSimplifier

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.patientSimplifier.domain.model.Summary
import com.ixlato.lib.patientSimplifier.ui.documentSimplifier.compose.DocumentSimplifierScreenRoot
import com.ixlato.lib.patientSimplifier.ui.summary.compose.SummaryScreenRoot
import com.google.gson.GsonBuilder
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class DocumentSimplifierFragment : DhBaseFragment() {
    /**
     * Resolved through Koin and shared by the home screen and the scan callbacks.
     */
    private val viewModel: DocumentSimplifierViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme { NavHost() }
            }
        }
    }

    @Composable
    fun NavHost() {
        // Remembered so the back stack survives recomposition.
        val navController = rememberNavController()

        NavHost(
            navController = navController,
            startDestination = "home"
        ) {
            // Start destination, so back from details returns here.
            composable("home") {
                DocumentSimplifierScreenRoot(
                    navigateToDetail = {
                        baseActionListener?.showToolbar(false)
                        // The summary travels to the details route as URL-encoded JSON
                        navController.navigate(
                            "details/{summary}".replace(
                                "{summary}",
                                Uri.encode(GsonBuilder().create().toJson(it))
                            )
                        )
                    },
                    startScan = { viewModel.startScan(activity as DocumentSimplifierActivity) },
                    documentSimplifierViewModel = viewModel
                )
            }
            // The JSON string is read back under the same "summary" key used in the route pattern;
            // navigation has already decoded it.
            composable(
                route = "details/{summary}",
            ) { navStackEntry ->
                SummaryScreenRoot(
                    summary = GsonBuilder().create().fromJson(
                        navStackEntry.arguments?.getString(
                            "summary"
                        ), Summary::class.java
                    ),
                    goBack = {
                        baseActionListener?.showToolbar(true)
                        navController.popBackStack()
                    },
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on each return to the started state, so initializeScanner can be called many times;
        // the cast throws if the host is any other activity.
        viewModel.initializeScanner((activity as DocumentSimplifierActivity))
    }

    companion object {
        fun newInstance(): DocumentSimplifierFragment {
            return DocumentSimplifierFragment()
        }
    }

    data class Flow(private val name: String?) : FlowFragment() {
        /**
         * Every call builds a new fragment; the name is not passed on.
         */
        override fun getFragment(): Fragment {
            return newInstance()
        }
    }
}
