/*
 * Shows a debug screen built with Compose inside a fragment: a ComposeView draws ExternalDebugView
 * in the common theme, inside a padded, full-width lazy column. Version info and the stored push
 * registration token are read from the context when the content is composed, and the Chucker
 * provider comes from Koin. Flows sent by the screen come back through handleFlow, which passes
 * them to handleMvvmFlow and logs an error when that call reports the flow as unhandled.
 */
package com.ixlato.app.enterprise.debug.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.ixlato.app.enterprise.debug.ChuckerProvider
import com.ixlato.app.enterprise.debug.ExternalDebugView
import com.ixlato.app.enterprise.debug.VersionInfo
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.push.fcm.DhFcmPrefs
import timber.log.Timber

class ExternalDebugFragment : DhBaseFragment() {

    // Resolved lazily from the root scope of the app-wide Koin instance
    private val chuckerProvider: ChuckerProvider by getKoin().inject<ChuckerProvider>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CommonMdcTheme {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
                    ) {
                        // ExternalDebugView is called inside the LazyColumn content block, so it
                        // adds its own items to the list.
                        ExternalDebugView(
                            info = VersionInfo.create(context),
                            fcmToken = DhFcmPrefs.getRegistrationTokenFromPrefs(context),
                            chuckerProvider = chuckerProvider,
                            onClickFlow = ::handleFlow,
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The title is set each time the fragment starts, and the safe call
        // skips it when there is no action listener.
        baseActionListener?.setTitle("External Debug Menu")
    }

    private fun handleFlow(flow: Mvvm.Flow) {
        if (!handleMvvmFlow(baseActionListener, flow)) {
            Timber.e("Error handling the Mvvm.Flow: $flow")
        }
    }

    companion object {
        fun newInstance(): ExternalDebugFragment = ExternalDebugFragment()
    }
}
