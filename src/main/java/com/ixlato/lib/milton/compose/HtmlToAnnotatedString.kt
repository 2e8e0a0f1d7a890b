/*
 * Turns a piece of server HTML (b, i, u, s, font colour and a href) into a Compose AnnotatedString
 * and draws it. The Theme gives the base text style and the look of links; screens get it from
 * LocalHtmlToAnnotatedStringTheme, which CommonMdcTheme fills with defaultHtmlToAnnotatedStringTheme.
 * Tapped links go to onLinkClicked with their URL. With autoSize the text shrinks step by step
 * until it fits its lines, unless autoSizeIsMinimum says the style size is the smallest allowed.
 */
package com.ixlato.lib.milton.compose

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.text.HtmlCompat

/**
 * Parses its one HTML string at most once. toAnnotatedString can then build styled text for any
 * theme from it, and Draw composes that text.
 */
class HtmlToAnnotatedString(val html: String) {

    /** Base style of the text and the style added to links. */
    data class Theme(
        val style: TextStyle = TextStyle.Default,
        val linkStyle: SpanStyle = SpanStyle(textDecoration = TextDecoration.Underline),
    )

    /**
     * Parsed on first use, without locking (LazyThreadSafetyMode.NONE). Compact mode joins block
     * elements with a single newline.
     */
    private val spanned: Spanned by lazy(LazyThreadSafetyMode.NONE) {
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Copies the plain text and maps each span kind it knows onto a Compose style; any other span
     * kind is dropped.
     */
    fun toAnnotatedString(theme: Theme): AnnotatedString = buildAnnotatedString {
        // trimEnd drops trailing whitespace, such as the newline a closing block tag can leave, so
        // the text does not end in an empty line.
        val text = spanned.toString().trimEnd()
        append(text)
        spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
            val start = spanned.getSpanStart(span).coerceAtMost(text.length)
            val end = spanned.getSpanEnd(span).coerceAtMost(text.length)
            // A span that is empty, or that lay entirely in the cut tail, is skipped.
            if (start >= end) return@forEach
            // A StyleSpan with any other style, such as NORMAL, adds nothing.
            when (span) {
                is StyleSpan -> when (span.style) {
                    Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                    Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                    Typeface.BOLD_ITALIC -> addStyle(
                        SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end
                    )
                }
                is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                is StrikethroughSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
                is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
                is URLSpan -> {
                    // Links get the theme's link style, plus an annotation holding the URL that
                    // Draw looks up by character offset on a tap.
                    addStyle(theme.linkStyle, start, end)
                    addStringAnnotation(URL_TAG, span.url, start, end)
                }
            }
        }
    }

    companion object {
        /**
         * Public so callers that use toAnnotatedString directly can read the link annotations.
         */
        const val URL_TAG = "URL"
        /**
         * Each overflowing layout multiplies the scale by 0.9, and shrinking stops once the scale
         * is no longer above 0.5. The steps go 1, 0.9, 0.81, and so on down to 0.531 and then
         * 0.478, so a 16 sp text ends at about 7.65 sp at the smallest.
         */
        private const val AUTO_SIZE_STEP = 0.9f
        private const val AUTO_SIZE_SMALLEST = 0.5f
    }

    @Composable
    internal fun Draw(
        modifier: Modifier,
        textStyle: TextStyle,
        maxLines: Int,
        overflow: TextOverflow,
        onLinkClicked: ((String) -> Unit)?,
        textAlign: TextAlign?,
        autoSize: Boolean,
        autoSizeIsMinimum: Boolean,
        theme: Theme,
    ) {
        val annotated = remember(html, theme) { toAnnotatedString(theme) }
        // Keyed on html only: a new string starts again at full size, but changes to the style or
        // maxLines keep any shrink already applied.
        var scale by remember(html) { mutableStateOf(1f) }
        // The caller's textStyle is merged over the theme style, so its values win; a non-null
        // textAlign then overrides both.
        val baseStyle = theme.style.merge(textStyle).let { style ->
            if (textAlign != null) style.copy(textAlign = textAlign) else style
        }
        // Only sp sizes are scaled; em or unspecified sizes stay as they are, so auto size has no
        // effect on them.
        val style = if (scale < 1f && baseStyle.fontSize.isSp) {
            baseStyle.copy(fontSize = baseStyle.fontSize * scale)
        } else {
            baseStyle
        }
        val shrink = autoSize && !autoSizeIsMinimum
        // Setting scale during layout triggers a recomposition with the smaller font, which lays
        // the text out again. This repeats until the text fits or the floor is reached.
        val onLayout: (androidx.compose.ui.text.TextLayoutResult) -> Unit = { result ->
            if (shrink && result.hasVisualOverflow && scale > AUTO_SIZE_SMALLEST) {
                scale *= AUTO_SIZE_STEP
            }
        }
        // Without a handler the text is drawn with Text: links still look like links but do
        // nothing when tapped.
        if (onLinkClicked == null) {
            Text(
                text = annotated,
                modifier = modifier,
                style = style,
                maxLines = maxLines,
                overflow = overflow,
                onTextLayout = onLayout,
            )
        } else {
            // ClickableText reports the tapped character offset; a tap outside every URL
            // annotation does nothing.
            ClickableText(
                text = annotated,
                modifier = modifier,
                style = style,
                maxLines = maxLines,
                overflow = overflow,
                onTextLayout = onLayout,
            ) { offset ->
                annotated.getStringAnnotations(URL_TAG, offset, offset).firstOrNull()?.let {
                    onLinkClicked(it.item)
                }
            }
        }
    }
}

/**
 * Public entry point. By default the text has no line limit, is clipped, and takes its text style
 * and theme from the composition locals at the call site.
 */
@Composable
fun HtmlToAnnotatedString.toCompose(
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    onLinkClicked: ((String) -> Unit)? = null,
    textAlign: TextAlign? = null,
    autoSize: Boolean = false,
    autoSizeIsMinimum: Boolean = false,
    theme: HtmlToAnnotatedString.Theme = LocalHtmlToAnnotatedStringTheme.current,
) = Draw(modifier, textStyle, maxLines, overflow, onLinkClicked, textAlign, autoSize, autoSizeIsMinimum, theme)

/**
 * The default theme has the plain default text style and underline-only links. Being static,
 * replacing the provided value recomposes everything beneath it.
 */
val LocalHtmlToAnnotatedStringTheme = staticCompositionLocalOf { HtmlToAnnotatedString.Theme() }

/** Links take the theme's primary colour and an underline. */
val defaultHtmlToAnnotatedStringTheme: HtmlToAnnotatedString.Theme
    /**
     * A composable getter, so it reads the text style and the primary colour current where it is
     * called.
     */
    @Composable get() = HtmlToAnnotatedString.Theme(
        style = LocalTextStyle.current,
        linkStyle = SpanStyle(color = MaterialTheme.colors.primary, textDecoration = TextDecoration.Underline),
    )
