/*
 * Supplies the domain and password, and derives the API base URL from the domain.
 */
package com.ixlato.lib.library.coffey

interface HealthLibraryCoffeyProvider {

  val baseDomain: String
  val apiPassword: String
  val baseUrl: String
    get() = "https://api.netreturns.biz/v1/HealthLibrary/$baseDomain/"
}
