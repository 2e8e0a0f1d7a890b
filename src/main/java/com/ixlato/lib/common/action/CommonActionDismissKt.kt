/*
 * Maps every dismiss action to the same shared DismissFlow instance.
 */
package com.ixlato.lib.common.action

import com.ixlato.lib.mvvm.Mvvm

fun CommonActionDismiss.toFlow(): Mvvm.Flow = CommonActionDismiss.DismissFlow
