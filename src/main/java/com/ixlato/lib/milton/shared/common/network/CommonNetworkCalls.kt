/*
 * Row holder for one cached network call: its key, payloads, timestamp and auth flag.
 */
package com.ixlato.lib.milton.shared.common.network

data class CommonNetworkCalls(
  val api_call: String,
  val raw_json: String?,
  val value_binary: ByteArray?,
  val time_stamp: String,
  val mychart_auth: Boolean?
)
