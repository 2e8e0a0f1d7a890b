/*
 * Gives the login screen version strings read from the login provider, and defines the parcelable
 * state type the base view model is parameterised with.
 */
package com.ixlato.lib.myChartNativeLogin.ui.main

import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.login.LoginProvider
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import kotlinx.parcelize.Parcelize

class MyChartNativeLoginViewModel(
  private val actionHandler: CommonActionHandler,
  private val schedulerRx2: IObservableSchedulerRx2,
  private val errorHandler: Mvvm.ErrorHandler,
  private val loginProvider: LoginProvider
) :
  DhBaseViewModel<MyChartNativeLoginViewModel.State>() {

  /**
   * Delegates to the provider on every access, so nothing is cached here.
   */
  val appVersion: String
    get() = loginProvider.appVersion

  val libraryVersion: String
    get() = loginProvider.myChartLibraryVersion


  @Parcelize
  data class State(
    val appVersion: String,
    val libraryVersion: String
  ) : Mvvm.State
}
