/*
 * Shows a Compose screen for app configuration flags, backed by a view model and a Koin-provided
 * dependency. Each time the fragment starts, it sets the screen title through the base action
 * listener when one is attached, then asks the view model to load the flags. The nested Flow
 * object hands navigation a fragment built through newInstance.
 */
package com.ixlato.app.enterprise.debug.flags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.app.enterprise.debug.DraftStateProvider
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeatureFlagsFragment : DhBaseFragment() {
    private val viewModel: FeatureFlagsViewModel by viewModel()
    private val draftStateProvider: DraftStateProvider by getKoin().inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(inflater.context).apply {
            setContent {
                CommonMdcTheme {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        baseActionListener?.setTitle("App Configuration Options")
        // This runs on every start, so coming back to the screen starts another collection of the
        // repository flow.
        viewModel.getFeatureFlags()
    }

    /**
     * The fragment getter returns a new instance on each access rather than caching one.
     */
    object Flow : FlowFragment() {
        override val fragment: Fragment
            get() = newInstance()
    }

    companion object {
        fun newInstance() = FeatureFlagsFragment()
    }
}
