/*
 * Renders a date filter field that reads its current value from a set of filter params and writes
 * changes back through a callback. The class is built from JSON fields; at compose time it looks
 * up its own param by key and keeps a remembered LocalDate in step with it. It also tracks whether
 * the picker dialog is open. Tapping the field opens a date picker, and confirming sends the
 * formatted date under the same key. The clear icon sends that key with a null value.
 *
 * Formats and parses the search fields' dates as two-digit-year "MM/dd/yy" text. Parsing returns
 * null instead of throwing, and the file also holds the dropdown padding sizes.
 */
package com.ixlato.lib.milton.common.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.DatePickerDialog
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.findStringParamWithKey
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * Moshi fills these fields from JSON, and Parcelize lets the field travel in a Bundle; type and
 * icon are private, so only the composable below reads icon and nothing here reads type.
 */
@Parcelize
class CommonSearchDate(

    @Json(name = "type")
    private val type: String? = null,

    @Json(name = "param")
    override val param: String? = null,

    @Json(name = "accent_color")
    val accentColor: CommonColor? = null,

    @Json(name = "placeholder")
    val placeholder: String? = null,

    @Json(name = "icon")
    private val icon: CommonImage? = null,

    ) : CommonSearchField {

    /**
     * The caller owns the params: this composable never edits the set it receives and only reports
     * one-element sets through onUpdated, so the parent must merge them and recompose for the
     * field to reflect a clear.
     */
    @Composable
    override fun createComposable(
        modifier: Modifier,
        backgroundColor: Color,
        params: Set<FilterParamValue>,
        onUpdated: (Set<FilterParamValue>) -> Unit,
        onActionClicked: (CommonSearchField.Action) -> Unit,
        imeAction: ImeAction?
    ) {
        // A null param becomes an empty key, and that same key is used both for the lookup and for
        // every value emitted below.
        val paramValue = param.orEmpty()
        val foundParam = params.findStringParamWithKey(key = paramValue)

        // The remembered initial value is only computed on first composition; later changes to
        // foundParam reach dateValue through the effect below.
        var dateValue by remember { mutableStateOf(foundParam.parseToLocalDate()) }

        // Medium alpha is used for the placeholder and high alpha for a chosen date, both derived
        // from the theme's onSurface color.
        var textColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium)
        var textColorActive = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.high)

        // Keep the shown date in sync with the externally provided param value
        DisposableEffect(foundParam) {
            dateValue = foundParam.parseToLocalDate()

            // Nothing needs releasing; the effect exists only so the assignment re-runs whenever
            // the foundParam key changes.
            onDispose {

            }
        }

        // Opened by tapping the field, closed by both dismiss and confirm of the dialog.
        var showCalendar by remember { mutableStateOf(false) }
        // Without an accent color from JSON, the theme primary is used for the active border and
        // the ripple.
        val calendarAccentColor = accentColor?.getColorCompose() ?: MaterialTheme.colors.primary

        // The border takes the accent color only while the dialog is open, otherwise the inactive
        // color.
        Box(
            modifier = modifier
                .height(commonSearchFieldMinHeight)
                .border(
                    BorderStroke(
                        width = commonSearchBorderWidth,
                        color = if (showCalendar)
                            calendarAccentColor
                        else
                            getInactiveColor(),
                    ),
                    shape = RoundedCornerShape(commonSearchFieldBorderRoundness),
                )
                .background(
                    color = MaterialTheme.colors.surface,
                    shape = RoundedCornerShape(commonSearchFieldBorderRoundness)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(color = calendarAccentColor),
                    onClick = {

                        showCalendar = true
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = MatchDropdownPaddingHorizontal,
                        vertical = MatchDropdownPaddingVertical,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // With no icon configured nothing is drawn, and the text starts right at the row
                // padding.
                icon?.toCompose(
                    modifier = Modifier
                        .padding(
                            top = CommonSize.large,
                            bottom = CommonSize.large,
                            end = 12.dp,
                        )
                        .size(
                            size = CommonSize.icon,
                        )
                )
                // The weight makes the text box take all remaining width, pushing the clear icon
                // to the row's end.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Shows the formatted date when one is set, else the placeholder, else an
                    // empty string; the placeholder doubles as the test tag.
                    Text(
                        modifier = Modifier
                            .padding(
                                end = MatchDropdownPaddingHorizontal,
                            )
                            .addSemanticsTestTag(id = placeholder),
                        text = dateValue?.let { format(it) } ?: (placeholder ?: ""),
                        color = if (dateValue != null) textColorActive else textColor,
                        style = CommonTypography.default.normal
                    )
                }

                // Null when there is no param value at all, which hides the clear icon
                val clearIsEnabled: Boolean? = foundParam?.isNotEmpty()
                // Three cases follow: a null foundParam gives no modifier and no icon, an empty
                // string gives a visible but disabled icon, and a non-empty string gives a
                // clickable one.
                val clearButtonModifier = clearIsEnabled?.let { enabled ->
                    Modifier.circleRippleClickable(
                        iconState = enabled,
                        onClick = {
                            if (enabled) {
                                // The local dateValue is not reset here; it changes only after the
                                // parent applies the null value and foundParam changes.
                                onUpdated(
                                    setOf(
                                        FilterParamString(
                                            paramValue,
                                            null
                                        )
                                    )
                                )
                            }
                        },
                    )
                }
                // This lambda parameter shadows the function's modifier argument, so the icon gets
                // only the click modifier.
                clearButtonModifier?.let { modifier ->
                    Box(
                        modifier = Modifier
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A null content description means screen readers get no label for this
                        // icon.
                        Icon(
                            imageVector = Icons.Filled.Clear,
                            contentDescription = null,
                            modifier = modifier,
                            tint = Color.Gray,
                        )
                    }
                }
            }
        }

        // The dialog is composed outside the Box, so it is not clipped or padded by the field's
        // layout.
        if (showCalendar) {
            // With no date set, the picker opens on today; for example an unset field opened shows
            // the current date preselected.
            val date = dateValue ?: LocalDate.now()
            // Confirm updates dateValue at once for immediate display, then emits the formatted
            // date under paramValue via toParamWithKey.
            DatePickerDialog(date,
                onCancel = { showCalendar = false },
                onDateSelected = { selectedDate ->
                    showCalendar = false
                    dateValue = selectedDate
                    onUpdated(setOf(format(selectedDate).toParamWithKey(paramValue)))
                })
        }
    }

    companion object {
        /**
         * A compile-time constant usable in when branches; nothing in this class compares the type
         * field against it.
         */
        const val TYPE = "date"
    }
}

/**
 * With the reduced "yy" year, parsing reads two digits into 2000–2099, so "03/15/24" becomes
 * 2024-03-15.
 */
private val commonSearchDateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yy")
internal val MatchDropdownPaddingHorizontal = 16.dp
internal val MatchDropdownPaddingVertical = 4.dp

/**
 * @return [date] as a String with the format defined in [commonSearchDateTimeFormatter]
 */
internal fun format(date: LocalDate): String {
  return date.format(commonSearchDateTimeFormatter)
}

/**
 * It will try to parse the string into a [LocalDate].
 * If it succeeded, return the LocalDate instance, else returns null.
 */
internal fun String?.parseToLocalDate(): LocalDate? {
  return try {
    this?.let { LocalDate.parse(it, commonSearchDateTimeFormatter) }
  } catch (e: DateTimeParseException) {
    // Only DateTimeParseException is turned into null here, and a null receiver also gives null
    // through the safe call.
    null
  }
}
