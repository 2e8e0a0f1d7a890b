/*
 * Holds editable login credentials and reports whether both fields are filled.
 */
package com.ixlato.lib.myChartNativeLogin.ui.main

data class MyChartLogin(
  var username: String = "",
  var password: String = ""
){
  fun isNotEmpty(): Boolean {
    return username.isNotEmpty() && password.isNotEmpty()
  }
}
