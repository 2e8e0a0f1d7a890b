/*
 * Wraps Compose content in a Material theme built from the Android context's MDC theme, with a
 * CommonTheme obtained through Koin deciding how it is built. When that theme equals a default
 * CommonTheme(), the MDC adapter applies everything. Otherwise, MDC colors are passed through the
 * CommonTheme, and its shapes replace the MDC ones. Both paths expose the same composition locals,
 * so content reads the HTML theme and LocalCommonTheme the same way.
 */
package com.ixlato.lib.milton.common.theme.mdc

import android.content.Context
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.LayoutDirection
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.milton.common.theme.CommonTheme
import com.ixlato.lib.milton.common.theme.LocalCommonTheme
import com.ixlato.lib.milton.compose.LocalHtmlToAnnotatedStringTheme
import com.ixlato.lib.milton.compose.defaultHtmlToAnnotatedStringTheme
import com.google.android.material.composethemeadapter.MdcTheme
import com.google.android.material.composethemeadapter.createMdcTheme
import com.ixlato.lib.milton.common.theme.CommonThemeProvider

/**
 * Variant of the [MdcTheme] function with support for [CommonTheme] definitions.
 *
 * If the provided [CommonTheme] differs from the default one, its colors and shapes are
 * applied on top of the values read from the MDC theme.
 */
@Composable
fun CommonMdcTheme(
    context: Context = LocalContext.current,
    readColors: Boolean = true,
    readTypography: Boolean = true,
    readShapes: Boolean = true,
    setTextColors: Boolean = false,
    content: @Composable () -> Unit
) {
    // The provider is injected lazily by delegation, so Koin resolves it only when theme is first
    // read on the next line.
    val commonTheme by koin.inject<CommonThemeProvider>()
    val theme = commonTheme.theme

    // Compared by equals against a freshly constructed default, so only a theme that differs in
    // some property takes the custom path.
    if (theme == CommonTheme()) {
        MdcTheme(
            context = context,
            readColors = readColors,
            readTypography = readTypography,
            readShapes = readShapes,
            setTextColors = setTextColors,
        ) {
            CompositionLocalProvider(
                LocalHtmlToAnnotatedStringTheme provides defaultHtmlToAnnotatedStringTheme,
                LocalCommonTheme provides theme,
            ) {
                content()
            }
        }
    } else {
        // Only colors and typography are destructured; the MDC shapes are not used here because
        // the CommonTheme supplies its own.
        val (colors, typography) = createMdcTheme(
            context = context,
            readColors = readColors,
            readTypography = readTypography,
            readShapes = readShapes,
            setTextColors = setTextColors,
            layoutDirection = LayoutDirection.Ltr,
        )

        val composeColors = theme.toComposeColors(colors)
        val composeShapes = theme.toComposeShapes()

        // typography is null when readTypography is false, so the enclosing MaterialTheme's
        // typography is used instead.
        MaterialTheme(
            colors = composeColors,
            typography = typography ?: MaterialTheme.typography,
            shapes = composeShapes,
        ) {
            CompositionLocalProvider(
                LocalHtmlToAnnotatedStringTheme provides defaultHtmlToAnnotatedStringTheme,
                LocalCommonTheme provides theme,
            ) {
                content()
            }
        }
    }
}
