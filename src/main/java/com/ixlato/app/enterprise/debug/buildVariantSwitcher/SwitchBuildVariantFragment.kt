/*
 * Hosts the build variant switcher screen as a Compose view inside a fragment. onCreateView builds
 * content in the common MDC theme. That content gets an ApiProvider from Koin, parses and
 * deduplicates an environment list with apiEnvJsonAdapter, and hands these with the context to
 * SwitchBuildVariantMainView. onStart then sets the screen title.
 */
package com.ixlato.app.enterprise.debug.buildVariantSwitcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.Fragment
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.debug.apiEnvJsonAdapter
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment

class SwitchBuildVariantFragment : DhBaseFragment() {
    companion object {
        fun newInstance() = SwitchBuildVariantFragment()
    }

    /**
     * Each getFragment call returns a new fragment from newInstance.
     */
    object Flow : FlowFragment() {
        override fun getFragment(): Fragment = newInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView is the fragment's whole root view.
        return ComposeView(inflater.context).apply {
            setContent {
                CommonMdcTheme {
                    val context = LocalContext.current
                    // Delegated property; the provider comes from the Koin container.
                    val apiProvider: ApiProvider by koin.inject()
                    // Strips escaped backslashes before parsing the environment list
                    val variants = apiEnvJsonAdapter.fromJson("[]".replace("\\\\", ""))
                        ?.toSet()?.toList().orEmpty()
                    SwitchBuildVariantMainView(apiProvider, context, variants)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The safe call skips setting the title when no listener is attached.
        baseActionListener?.setTitle("Switch Build Variant")
    }
}
