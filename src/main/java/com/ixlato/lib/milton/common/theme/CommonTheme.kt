/*
 * Provides a `CommonTheme` to compositions; when none is provided, the one in Koin's root scope is
 * used.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.runtime.staticCompositionLocalOf
import org.koin.java.KoinJavaComponent

val LocalCommonTheme = staticCompositionLocalOf<CommonTheme> {
    KoinJavaComponent.getKoin().scopeRegistry.rootScope.get()
}
