@file:JvmName("LoginUtilsKt")

package com.ixlato.lib.login

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * All of the various MyChart "Authenticate Patient" (ie. login) buttons should be the same dimensions.
 */
val myChartButtonHeight: Dp = 60.dp
