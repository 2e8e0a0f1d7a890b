/*
 * Hosts the MyChart native login screen as Compose content inside a fragment built on the shared
 * MyChart login base. The Compose view gets the inherited Epic login view model, a native login
 * view model and this fragment as its passcode listener. Passcodes entered there go to the Epic
 * view model for authentication. On each start, loading events from the native view model are
 * turned into navigation flows. Epic login errors show a centered toast before the base class
 * handles the state.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.app.enterprise.R
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.login.ui.MyChartLoginBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.myChartNativeLogin.ui.main.MyChartNativeLoginView
import com.ixlato.lib.myChartNativeLogin.ui.main.MyChartNativeLoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyChartNativeLoginFragment : MyChartLoginBaseFragment(), LoginPasscodeDialog.Listener {

    companion object {
        /**
         * Stores the possibly null name under EXTRA_NAME, and Flow creates the fragment through
         * this factory.
         */
        fun newInstance(name: String?): MyChartNativeLoginFragment = MyChartNativeLoginFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_NAME, name)
            }
        }
        private const val MYCHART_PARAMS =
            "mychart_params"
        private const val EXTRA_NAME = "extra_name"
    }

    /**
     * Overrides the base class's post-login action with EpicSpringboard.
     */
    override val myChartPostLoginAction: MyChartPostLoginAction = MyChartPostLoginAction.EpicSpringboard
    /**
     * Koin creates this view model with saved-state support, scoped to this fragment.
     */
    private val nativeLoginViewModel: MyChartNativeLoginViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(
        requireContext()
    ).apply {

        setContent {
            CommonMdcTheme {
                MyChartNativeLoginView(
                    epicLoginViewModel = epicLoginViewModel,
                    nativeLoginViewModel = nativeLoginViewModel,
                    appLogoRes = R.mipmap.logo_splash,
                    this@MyChartNativeLoginFragment
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Binding happens in onStart, so it runs again on every start. No view state is bound, and
        // each flow goes to handleMvvmFlow with the base action listener.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = nativeLoginViewModel,
            onState = { },
            onFlow = {
                handleMvvmFlow(baseActionListener, it)
            }
        )

        epicLoginViewModel.getScreenState()
    }

    /**
     * Only LoginError adds extra behavior here, and every state, errors included, still reaches
     * the base handler afterwards.
     */
    override fun handleEpicState(epicState: EpicLoginViewModel.State) {
        // Show the login error message, or the fallback message, in a centered toast
        if (epicState is EpicLoginViewModel.State.LoginError) {
            (epicState.message?.takeIf(String::isNotBlank) ?: getString(EpicLoginViewModel.State.LoginError.FALLBACK_ERROR_MESSAGE))
                ?.also {
                    Toast.makeText(context, it, Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
                }
        }
        super.handleEpicState(epicState)
    }

    /**
     * The passcode dialog calls this through the listener given to the Compose view, and the
     * passcode goes straight to the Epic view model.
     */
    override fun onPasscodeEntered(passcode: String) {
        epicLoginViewModel.onPasscodeAuth(passcode)
    }

    /**
     * This is the flow used for pushed links, and as a data class its equality depends only on the
     * name.
     */
    data class Flow(private val name: String?) : FlowFragment() {
        override fun getFragment(): Fragment = newInstance(name)
    }
}
