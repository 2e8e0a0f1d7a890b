/*
 * Pairs an optional background and text color for the web client's top bar.
 */
package com.ixlato.lib.webclient.data

import com.ixlato.lib.milton.common.theme.CommonColor

data class WebClientTopBarStyle(
  val backgroundColor: CommonColor?,
  val textColor: CommonColor?,
)
