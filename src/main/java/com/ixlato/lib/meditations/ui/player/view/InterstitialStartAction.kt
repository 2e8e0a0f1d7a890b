/*
 * Adapts a plain start callback to the button-click function type, ignoring both the button and
 * its action.
 */
package com.ixlato.lib.meditations.ui.player.view

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonButton

internal class InterstitialStartAction(
  private val onStartClick: () -> Unit
) : (CommonButton, CommonAction?) -> Unit {
  override fun invoke(button: CommonButton, action: CommonAction?) = onStartClick()
}
