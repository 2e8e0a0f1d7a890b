/*
 * Shows a Compose MyChart login screen inside a fragment, configured by optional debug style data
 * and login parameters read from its argument bundle. newInstance, or Flow through it, writes both
 * parcelables into the arguments, and lazy properties read them back on first use. onStart binds
 * the login view model to the base fragment's helpers, starts screen tracking and hides the
 * toolbar. It then asks for the style and the Epic screen state. onStop ends tracking and restores
 * the toolbar. Passcode entries and Epic login errors are passed back to the Epic view model, and
 * errors are also shown as a centered toast.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.login.ui.MyChartLoginBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.mychart.ui.MyChartLoginView
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import kotlinx.parcelize.Parcelize
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyChartLoginFragment :
  MyChartLoginBaseFragment(),
  LoginPasscodeDialog.Listener {

  /**
   * Resolved once, on first access. It is null when there are no arguments or the key holds no
   * DebugMyChartStyleData. API 33 and later use the typed getParcelable; older versions use the
   * deprecated call with a safe cast.
   */
  private val debugMyChartStyleData by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.let { bundle ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        bundle.getParcelable(EXTRA_DEBUG_MY_CHART_STYLE_DATA, DebugMyChartStyleData::class.java)
      } else {
        @Suppress("DEPRECATION")
        bundle.getParcelable(EXTRA_DEBUG_MY_CHART_STYLE_DATA) as? DebugMyChartStyleData
      }
    }
  }

  val loginViewModel: MyChartLoginViewModel by viewModel()

  /**
   * Falls back to MyChartParams.DEFAULT both when arguments are missing and when the stored entry
   * is null or of another type, so this value is never null.
   */
  private val myChartParams by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.let { bundle ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        bundle.getParcelable(MYCHART_PARAMS, MyChartParams::class.java)
      } else {
        @Suppress("DEPRECATION")
        bundle.getParcelable(MYCHART_PARAMS) as? MyChartParams
      }
    } ?: MyChartParams.DEFAULT
  }

  /**
   * Overrides the base fragment's property with whatever action newInstance stored in the params.
   */
  override val myChartPostLoginAction: MyChartPostLoginAction by lazy(LazyThreadSafetyMode.NONE) {
    myChartParams.myChartPostLoginAction
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // Passing this fragment as listener is what routes passcode dialog input to onPasscodeEntered.
    return ComposeView(requireContext()).apply {
      setContent {
        CommonMdcTheme {
          MyChartLoginView(
            loginViewModel = loginViewModel,
            epicLoginViewModel = epicLoginViewModel,
            passcodeDialogListener = this@MyChartLoginFragment,
          )
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()
    DhTrackerSingleton.startTrackingScreen(requireActivity(), MyChartLoginViewAnalytic)

    // Binding happens in onStart, so it is repeated on every start. State updates are ignored, and
    // MVVM flow events go to handleMvvmFlow with the current baseActionListener.
    bindViewModel(
      alertDelegate,
      loadingManager,
      scheduler,
      rxLifecycleAutoDispose,
      loginViewModel,
      onState = { },
    ) {
      handleMvvmFlow(baseActionListener, it)
    }

    baseActionListener?.showToolbar(false)

    // If no debug style was supplied, the style argument is null, and only the post-login action
    // and username shape the request.
    loginViewModel.getStyle(
      debugStyle = debugMyChartStyleData?.myChartLoginStyle,
      myChartPostLoginAction = myChartPostLoginAction,
      username = myChartParams.username,
    )

    epicLoginViewModel.getScreenState()
  }

  override fun onStop() {
    super.onStop()
    DhTrackerSingleton.stopTrackingScreen()
    baseActionListener?.showToolbar(true)
  }

  companion object {
    private const val EXTRA_DEBUG_MY_CHART_STYLE_DATA = "extra_debug_my_chart_style_data"
    private const val MYCHART_PARAMS = "mychart_params"
    fun newInstance(
      debugData: DebugMyChartStyleData? = null,
      myChartParams: MyChartParams = MyChartParams.DEFAULT,
    ) = MyChartLoginFragment().apply {
      arguments = Bundle().apply {
        // A null debugData is stored as null, which the lazy reader then returns unchanged.
        putParcelable(EXTRA_DEBUG_MY_CHART_STYLE_DATA, debugData)
        putParcelable(MYCHART_PARAMS, myChartParams)
      }
    }
  }

  override fun onPasscodeEntered(passcode: String) {
    epicLoginViewModel.onPasscodeAuth(passcode)
  }

  override fun handleEpicState(epicState: EpicLoginViewModel.State) {
    // Only LoginError shows a toast. A null or blank message is replaced by the fallback string
    // resource. Every state, errors included, still goes to the base handler afterwards.
    if (epicState is EpicLoginViewModel.State.LoginError) {
      (
        epicState.message?.takeIf { it.isNotBlank() }
          ?: getString(EpicLoginViewModel.State.LoginError.FALLBACK_ERROR_MESSAGE)
        )?.let { errorMessage ->
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).apply {
          setGravity(Gravity.CENTER, 0, 0)
        }.show()
      }
    }
    super.handleEpicState(epicState)
  }

  class Flow(
    private val debugData: DebugMyChartStyleData? = null,
    private val myChartParams: MyChartParams = MyChartParams.DEFAULT,
  ) : com.ixlato.lib.mvvm.FlowFragment() {
    /**
     * The fragment is built only when getFragment is called, using the same arguments as
     * newInstance.
     */
    override fun getFragment(): Fragment = newInstance(debugData = debugData, myChartParams = myChartParams)
  }

  @Parcelize
  data class MyChartParams(
    val myChartPostLoginAction: MyChartPostLoginAction,
    val username: String = DEFAULT_USERNAME,
  ) : Parcelable {
    companion object {
      const val DEFAULT_USERNAME = ""
      const val DEFAULT_INITIAL_SCREEN = false
      val DEFAULT = MyChartParams(
        myChartPostLoginAction = MyChartPostLoginAction.DEFAULT,
        username = DEFAULT_USERNAME,
      )
    }
  }
}
