/*
 * Registers the login view model with Koin as a factory, so each request builds a new instance.
 */
package com.ixlato.lib.myChartNativeLogin

import com.ixlato.lib.myChartNativeLogin.ui.main.MyChartNativeLoginViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val myChartNativeLoginModule: Module = module {
  factory {
    // Each get() resolves one constructor parameter by its type.
    MyChartNativeLoginViewModel(get(), get(), get(), get())
  }
}
