/*
 * Renders themed Compose text from a plain string, a string resource or a list of segments. Every
 * public entry point funnels into one private composable that builds an AnnotatedString and hands
 * it to Material Text. Each MyChartText overload fills exactly one text source and leaves the
 * others null, and the lowercase wrappers forward to those overloads by position. Any color, size
 * or weight not given by the caller comes from the style MyChartTextView resolves for the font
 * ramp.
 */
package com.brivitra.patientengagement.core.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.layoutId
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView

// Text source precedence: plain text, then string resource, then segments.
// Color and font size fall back to the style of the given font ramp.
@Composable
private fun MyChartCoreText(
    modifier: Modifier = Modifier,
    @StringRes annotatedText: Int? = null,
    text: String? = null,
    segments: List<MyChartTextSegment>? = null,
    color: Color? = null,
    fontSize: TextUnit? = null,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    // If all three sources are null, nothing is appended and an empty text renders. With segments,
    // each one appends itself into this same builder, so list order is display order.
    val annotatedString = buildAnnotatedString {
        if (text != null) {
            append(text)
        } else if (annotatedText != null) {
            append(stringResource(annotatedText))
        } else if (segments != null) {
            segments.forEach {
                it.applyTo(this)
            }
        }
    }

    // Weight always comes from the ramp's style, even when the caller overrides color and size.
    // resolveStyle is called up to three times with the same ramp.
    Text(
        modifier = modifier,
        text = annotatedString,
        color = color
            ?: Color(MyChartTextView.resolveStyle(fontRamp).getTextColor(false)),
        fontSize = fontSize
            ?: MyChartTextView.resolveStyle(fontRamp).fontSize.sp,
        fontWeight = MyChartTextView.resolveStyle(fontRamp).fontWeight.toCompose(),
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

/**
 * No color parameter here, so the color always falls back to the ramp's style.
 */
@Composable
fun MyChartText(
    @StringRes annotatedText: Int,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartCoreText(
    modifier = modifier,
    annotatedText = annotatedText,
    fontRamp = fontRamp,
    textAlign = textAlign,
    overflow = overflow,
    maxLines = maxLines
)

@Composable
fun MyChartText(
    text: String,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartCoreText(
    modifier = modifier,
    text = text,
    fontRamp = fontRamp,
    textAlign = textAlign,
    overflow = overflow,
    maxLines = maxLines
)

/**
 * This is the only public overload with an explicit color. Color has no default and sits after
 * modifier, so callers that skip modifier must pass color by name.
 */
@Composable
fun MyChartText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartCoreText(
    modifier = modifier,
    text = text,
    color = color,
    fontRamp = fontRamp,
    textAlign = textAlign,
    overflow = overflow,
    maxLines = maxLines
)

/**
 * No fontRamp is passed, so the Body ramp supplies the fallback color, size and weight for all
 * segments.
 */
@Composable
fun MyChartText(
    segments: List<MyChartTextSegment>,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartCoreText(
    modifier = modifier,
    segments = segments,
    textAlign = textAlign,
    overflow = overflow,
    maxLines = maxLines
)

@Composable
fun MyChartActivityTitleText (text: String, theme: IPETheme) {
    // The dp-to-sp conversion through the current density undoes the user's font scale, so the
    // title keeps a fixed physical size. For example, at density 2 and fontScale 1.5, 18.dp is
    // 36px, toSp gives 12sp, and 12sp renders back at 36px. The layoutId lets a ConstraintLayout
    // parent place the title by that id.
    MyChartCoreText(
        modifier = Modifier
            .padding(start = 8.dp)
            .layoutId("MyChartActivityTitleText"),
        text = text,
        color = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TEXT_COLOR),
        fontSize = with(LocalDensity.current) { 18.dp.toSp() },
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

// The names the newer callers use for the MyChartText overloads.

@Composable
fun stringText(
    text: String,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartText(text, modifier, fontRamp, textAlign, overflow, maxLines)

/**
 * Forwards by position; the Int first argument selects the string-resource overload.
 */
@Composable
fun resourceText(
    @StringRes resId: Int,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartText(resId, modifier, fontRamp, textAlign, overflow, maxLines)

/**
 * The Color third argument makes this positional call resolve to the explicit-color overload
 * rather than the ramp-only one.
 */
@Composable
fun colorText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartText(text, modifier, color, fontRamp, textAlign, overflow, maxLines)

/**
 * There is no fontRamp here either, so styling falls back to Body, as in the segment overload it
 * forwards to.
 */
@Composable
fun segmentedText(
    segments: List<MyChartTextSegment>,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) = MyChartText(segments, modifier, textAlign, overflow, maxLines)
