/*
 * Hosts the nutrition simplifier's two-screen Compose navigation graph, as the document simplifier
 * fragment does: a home screen that starts scans of food or nutrition labels, and a details screen
 * that shows the returned Summary. The summary travels to the details route as URL-encoded JSON.
 * The scanner is set up with the hosting activity on every start, so the host must be a
 * NutritionSimplifierActivity.
 */
package com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier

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
import com.ixlato.lib.patientSimplifier.ui.nutritionSimplifier.compose.NutritionSimplifierScreenRoot
import com.ixlato.lib.patientSimplifier.ui.summary.compose.SummaryScreenRoot
import com.google.gson.GsonBuilder
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A fragment whose whole view is Compose; one view model instance, resolved through Koin, serves
 * both navigation routes and the onStart scanner setup, so the scan started on home and the
 * scanner set up in onStart act on the same object.
 */
internal class NutritionSimplifierFragment : DhBaseFragment() {

    private val viewModel: NutritionSimplifierViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext throws if the fragment is not attached; the ComposeView returned here
        // becomes the fragment's root view, with no XML layout.
        return ComposeView(requireContext()).apply {
            setContent {
                // The theme wraps the whole NavHost, so the home and details routes both render
                // inside CommonMdcTheme.
                CommonMdcTheme { NavHost() }
            }
        }
    }

    /**
     * A member named like the library's NavHost; the call inside passes navController and
     * startDestination, which this zero-argument member cannot take, so that call resolves to the
     * imported navigation-compose NavHost.
     */
    @Composable
    fun NavHost() {
        // Remembered, so recomposition keeps the same back stack instead of resetting to home.
        val navController = rememberNavController()

        NavHost(
            navController = navController,
            startDestination = "home"
        ) {
            // Going to details hides the host toolbar and the details goBack shows it again; both
            // halves must stay paired or the toolbar stays hidden after returning.
            composable("home") {
                // The Summary is serialized with Gson and escaped with Uri.encode so JSON
                // characters such as quotes, braces and slashes stay inside the single {summary}
                // path segment instead of breaking the route.
                NutritionSimplifierScreenRoot(
                    navigateToDetail = {
                        baseActionListener?.showToolbar(false)
                        navController.navigate(
                            "details/{summary}".replace(
                                "{summary}",
                                Uri.encode(GsonBuilder().create().toJson(it))
                            )
                        )
                    },
                    startScan = { viewModel.startScan(activity as NutritionSimplifierActivity) },
                    nutritionSimplifierViewModel = viewModel
                )
            }
            // The argument is read back as a string and parsed with a fresh Gson into Summary, the
            // reverse of the encoding in the home route; goBack pops to home after restoring the
            // toolbar.
            composable(
                route = "details/{summary}",
            ) { navStackEntry ->
                SummaryScreenRoot(
                    summary = GsonBuilder().create().fromJson(
                        navStackEntry.arguments?.getString("summary"),
                        Summary::class.java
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
        viewModel.initializeScanner((activity as NutritionSimplifierActivity))
    }

    companion object {
        /**
         * Takes no arguments, so every fragment starts the same and all data comes from the view
         * model.
         */
        fun newInstance(): NutritionSimplifierFragment {
            return NutritionSimplifierFragment()
        }
    }

    /**
     * Each getFragment call returns a new fragment rather than reusing one.
     */
    data class Flow(private val name: String?) : FlowFragment() {
        override fun getFragment(): Fragment {
            return newInstance()
        }
    }
}
