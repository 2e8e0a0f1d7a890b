/*
 * An abstract base for MyChart login screens that wires an EpicLoginViewModel into the fragment
 * and reacts to its login states. In onStart, the view model's loading, state and base-action
 * streams are bound to this fragment. States then reach handleEpicState. A successful login marks
 * the user as authenticated, then runs the subclass's post-login action. The fragment closes
 * itself last. Invalid credentials and too many attempts are handed back to the view model to show
 * dialogs.
 */
package com.ixlato.lib.login.ui

import androidx.lifecycle.lifecycleScope
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.component.utils.DhUtils
import com.ixlato.lib.loading.delegate.LoadingManagerDelegate
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.login.R
import com.ixlato.lib.milton.handleMvvmFlow
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.OnLoginListenerStub
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.bindViewModel
import com.ixlato.lib.mvvm.mvvmDefaultLoading
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

abstract class MyChartLoginBaseFragment : DhBaseFragment(), RemoveFragmentPostMyChartLogin {

    private val epicLoginSuccessHandler: EpicLoginSuccessHandler by getKoin().inject()
    val myChartAuthStatusProvider: MyChartAuthStatusProvider by getKoin().inject()

    /**
     * Each subclass supplies the action that handleDeepLink runs after login, which decides where
     * the user lands.
     */
    abstract val myChartPostLoginAction: MyChartPostLoginAction

    /**
     * The listener stub is resolved from Koin with the host activity as its parameter, so the
     * first access needs an attached activity.
     */
    val epicLoginViewModel: EpicLoginViewModel by viewModel(parameters = {
        parametersOf(
            get<OnLoginListenerStub> {
                parametersOf(requireActivity())
            }
        )
    })

    override fun onStart() {
        super.onStart()
        // The binding happens on every onStart, and its subscriptions are tied to
        // rxLifecycleAutoDispose for disposal.
        bindViewModel(
            alertDelegate = alertDelegate,
            loadingManager = loadingManager,
            scheduler = scheduler,
            rxLifecycleAutoDispose = rxLifecycleAutoDispose,
            viewModel = epicLoginViewModel,
            onLoading = this::onEpicLoginViewModelLoading,
            onState = this::handleEpicState,
            onFlow = { flow -> handleMvvmFlow(baseActionListener = baseActionListener, flow) },
        )
    }

    /**
     * Subclasses can override this to change the loading UI; by default it uses the standard Mvvm
     * loading handling.
     */
    protected open fun onEpicLoginViewModelLoading(
        loadingManager: LoadingManagerDelegate,
        loading: Mvvm.Loading,
    ) {
        mvvmDefaultLoading(loadingManager, loading)
    }

    /**
     * Deep-link handling runs first, then the keyboard is closed and the screen is popped. If the
     * context is gone, the start-activity callback does nothing.
     */
    protected fun handleEpicDeeplinkOrLaunchMyChartHomeScreen() {
        epicLoginSuccessHandler.handleDeepLink(
            postLoginAction = myChartPostLoginAction,
            flowHandler = { flow ->
                handleMvvmFlow(
                    baseActionListener = baseActionListener,
                    flow = flow,
                )
            },
            intentHandler = {
                context?.startActivity(it)
            })
        DhUtils.closeKeyboard(requireActivity())
        // Pressing back on the host activity removes this login fragment once post-login
        // navigation has been started.
        requireActivity().onBackPressed()
    }

    protected open fun handleEpicState(epicState: EpicLoginViewModel.State) {
        when (epicState) {
            is EpicLoginViewModel.State.LoginSuccess -> {
                // Work runs in the view lifecycle scope, so it is cancelled if the view is
                // destroyed. The auth status is set before navigation so the next screen already
                // sees the user as logged in.
                viewLifecycleOwner.lifecycleScope.launch {
                    myChartAuthStatusProvider.setAuthStatus(true)
                    handleEpicDeeplinkOrLaunchMyChartHomeScreen()
                }
            }
            is EpicLoginViewModel.State.LoginError -> {
            }
            is EpicLoginViewModel.State.DisplayPasswordNotValidError -> {
                epicLoginViewModel.invalidUsernamePasswordDialog(getString(R.string.login_invalid_password))
            }
            is EpicLoginViewModel.State.DisplayUsernameNotValidError -> {
                epicLoginViewModel.invalidUsernamePasswordDialog(getString(R.string.login_invalid_username))
            }
            is EpicLoginViewModel.State.DisplayPasscodeNotValidError -> {
            }
            is EpicLoginViewModel.State.MaxAttemptsPasswordReset -> {
                epicLoginViewModel.maximumLoginAttemptDialog(epicState.message)
            }
            // States with empty branches need no UI reaction here, but subclasses may override to
            // handle them.
            EpicLoginViewModel.State.Uninitialized -> {
            }
        }
    }
}
