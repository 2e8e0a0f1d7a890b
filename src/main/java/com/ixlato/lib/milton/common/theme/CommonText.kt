/*
 * Describes a piece of styled, possibly actionable text parsed from JSON, with a lazily built
 * HTML-to-AnnotatedString converter for its value. Parcelling writes value, then an optional style
 * behind a presence flag, then the action as a nested Parcelable, then debug, and the creator
 * reads them back in exactly that order.
 *
 * Renders a CommonText either as a Compose text element or as an Android TextView. All three
 * composables pass the text's annotatedStringConverter to one shared toCompose call, filling
 * style, line limit and auto-size flags from the optional style. Without a style they fall back to
 * the ambient text style and unlimited lines. They differ only in how clicks reach the caller. By
 * default, the theme merges the style into the ambient HTML theme through applyCommonTextStyle.
 */
package com.ixlato.lib.milton.common.theme

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.HtmlToAnnotatedString
import com.squareup.moshi.Json
import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.ixlato.lib.common.action.toCommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.compose.LocalHtmlToAnnotatedStringTheme
import com.ixlato.lib.milton.compose.toCompose

data class CommonText(
    @Json(name = "value") val value: String? = null,
    @Json(name = "style") val style: CommonTextStyle? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Transient val debug: Boolean = false
) : Parcelable {

    /**
     * Built once on first access and null when value is null; NONE skips locking, so it assumes
     * single-thread access.
     */
    val annotatedStringConverter by lazy(LazyThreadSafetyMode.NONE) {
        value?.run {
            HtmlToAnnotatedString(this)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        style?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        // The action must be Parcelable or null, otherwise this cast throws.
        parcel.writeParcelable(action as Parcelable?, flags)
        parcel.writeInt(if (debug) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonText> {
            override fun createFromParcel(parcel: Parcel) = CommonText(
                parcel.readString(),
                parcel.readInt().let {
                    if (it == 0) null else parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
                },
                parcel.readParcelable<Parcelable>(CommonText::class.java.classLoader) as CommonAction?,
                parcel.readInt() != 0
            )
            override fun newArray(size: Int): Array<CommonText?> = arrayOfNulls(size)
        }
    }
}

@Composable
fun CommonText.toCompose(
    modifier: Modifier = Modifier,
    align: TextAlign? = null,
    theme: HtmlToAnnotatedString.Theme =
        LocalHtmlToAnnotatedStringTheme.current.applyCommonTextStyle(style)
) {
    // A null converter emits nothing. The text's value doubles as the semantics test tag, and
    // overflow falls back to CommonTextOverflow.DEFAULT when the style gives none.
    annotatedStringConverter?.let {
        it.toCompose(
            modifier = modifier.addSemanticsTestTag(value),
            textStyle = style?.toStyle() ?: LocalTextStyle.current,
            maxLines = style?.lines ?: Int.MAX_VALUE,
            overflow = style?.commonTextOverflow?.textOverflow ?: CommonTextOverflow.DEFAULT.textOverflow,
            onLinkClicked = null,
            textAlign = align,
            autoSize = style?.autoResize ?: false,
            autoSizeIsMinimum = style?.fixedSize ?: false,
            theme = theme
        )
    }
}

/** Draws [data] in [styleData] (the text's own style when null), capped at [maxLines] lines. */
@Composable
fun CommonText(data: CommonText, styleData: CommonTextStyle?, modifier: Modifier, maxLines: Int) {
    val style = styleData ?: data.style
    data.annotatedStringConverter?.toCompose(
        modifier = modifier.addSemanticsTestTag(data.value),
        textStyle = style?.toStyle() ?: LocalTextStyle.current,
        maxLines = maxLines,
        overflow = style?.commonTextOverflow?.textOverflow ?: CommonTextOverflow.DEFAULT.textOverflow,
        onLinkClicked = null,
        textAlign = null,
        autoSize = style?.autoResize ?: false,
        autoSizeIsMinimum = style?.fixedSize ?: false,
        theme = LocalHtmlToAnnotatedStringTheme.current.applyCommonTextStyle(style)
    )
}

@Composable
fun CommonText.toComposeWithAction(
    modifier: Modifier = Modifier,
    textOverflow: TextOverflow = TextOverflow.Clip,
    onClick: (CommonAction) -> Unit,
    theme: HtmlToAnnotatedString.Theme =
        LocalHtmlToAnnotatedStringTheme.current.applyCommonTextStyle(style)
) {
    // The whole element fires the text's action through onClick, while links inside the HTML are
    // ignored. Overflow comes from the parameter, not from the style.
    annotatedStringConverter?.let {
        it.toCompose(
            modifier = modifier.clickableAction(action, onClick = onClick).addSemanticsTestTag(value),
            textStyle = style?.toStyle() ?: LocalTextStyle.current,
            maxLines = style?.lines ?: Int.MAX_VALUE,
            overflow = textOverflow,
            onLinkClicked = null,
            autoSize = style?.autoResize ?: false,
            autoSizeIsMinimum = style?.fixedSize ?: false,
            theme = theme
        )
    }
}

@Composable
fun CommonText.toComposeWithClickableHtml(
    modifier: Modifier = Modifier,
    onClick: (CommonAction) -> Unit,
    theme: HtmlToAnnotatedString.Theme =
        LocalHtmlToAnnotatedStringTheme.current.applyCommonTextStyle(style)
) {
    // Each link tapped inside the HTML becomes a CommonAction passed to onClick. No overflow or
    // alignment is passed, so toCompose's own defaults apply.
    annotatedStringConverter?.let {
        it.toCompose(
            modifier = modifier.addSemanticsTestTag(value),
            textStyle = style?.toStyle() ?: LocalTextStyle.current,
            maxLines = style?.lines ?: Int.MAX_VALUE,
            onLinkClicked = { link ->
                onClick(link.toCommonAction())
            },
            autoSize = style?.autoResize ?: false,
            autoSizeIsMinimum = style?.fixedSize ?: false,
            theme = theme
        )
    }
}


@Composable
fun HtmlToAnnotatedString.Theme.applyCommonTextStyle(
    style: CommonTextStyle?
): HtmlToAnnotatedString.Theme = applyTextStyle(style?.toStyle())


@Composable
fun HtmlToAnnotatedString.Theme.applyTextStyle(
    style: TextStyle?
): HtmlToAnnotatedString.Theme = if (style == null) {
    this
} else {
    copy(style = style)
}

/**
 * Builds a new AppCompatTextView on every call.
 */
fun CommonText.toTextView(context: Context): TextView = AppCompatTextView(context).also { it.setCommonText(this) }

fun TextView.setCommonText(commonText: CommonText) {
    // The value is set as the view's text directly, and the style is applied only when present, so
    // an unstyled text keeps the view's current look.
    text = commonText.value
    commonText.style?.let { style ->
        setCommonStyle(style)
    }
}
