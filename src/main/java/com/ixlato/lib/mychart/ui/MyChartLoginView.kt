/*
 * Renders whichever login style the view model's state stream currently carries, and recomposes on
 * each new emission.
 */
package com.ixlato.lib.mychart.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog

@Composable
fun MyChartLoginView(
  loginViewModel: MyChartLoginViewModel,
  epicLoginViewModel: EpicLoginViewModel,
  passcodeDialogListener: LoginPasscodeDialog.Listener,
) {
  // Nothing is drawn until the first state arrives, because of the null initial value, and nothing
  // is drawn while the state's style is null.
  loginViewModel.stateObservable.subscribeAsState(initial = null).value?.let { state ->
    state.style?.toCompose(
      loginViewModel = loginViewModel,
      epicLoginViewModel = epicLoginViewModel,
      passcodeDialogListener = passcodeDialogListener,
      state = state
    )
  }
}
