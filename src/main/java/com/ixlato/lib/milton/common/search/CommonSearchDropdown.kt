/*
 * Draws the closed state of a search dropdown: a rounded, bordered box that shows the current
 * value or a placeholder, with a down-arrow icon at the end. Tapping the box only sets the shared
 * expanded flag to true, so whatever reads that state must show the menu and later reset the flag.
 * Height, border width and roundness come from the shared search-field constants, and the default
 * colors come from MaterialTheme.
 *
 * Renders a search field as a Compose dropdown for picking one string filter value, and moves that
 * field across Android parcels. The fields are read from JSON by their Moshi names.
 * createComposable looks up the current value for its param key in the incoming param set and
 * shows the display text of the matching entry. When an item is picked, it reports a one-element
 * set through onUpdated. The parcel constructor and writeToParcel must keep the same field order,
 * with an int flag before each nullable object and a size after the list flag.
 */
package com.ixlato.lib.milton.common.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonTypography
import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.ImeAction
import com.ixlato.lib.milton.common.filter.CommonFilterValue
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.findStringParamWithKey
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey
import com.squareup.moshi.Json

/**
 * Sets the inset of the row inside the box, and is reused as the gap between the text and the
 * arrow icon.
 */
private val DropdownPaddingHorizontal = 16.dp
private val DropdownPaddingVertical = 4.dp

@Composable
private fun DropdownMenuButton(
  modifier: Modifier,
  contentColor: Color,
  accentColor: Color,
  expanded: MutableState<Boolean>,
  display: String?,
  placeholder: String?,
  hintColor: Color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
  textColor: Color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.high),
  showPlaceholder: Boolean = display.isNullOrEmpty(),
  shape: Shape = RoundedCornerShape(commonSearchFieldBorderRoundness)
) {
  // Draws an unbounded ripple tinted with accentColor. The remembered interaction source keeps
  // press state across recompositions.
  val rippleIndication: Indication = ripple(bounded = false, color = accentColor)
  val interactionSource = remember { MutableInteractionSource() }
  Box(
    modifier = modifier.height(commonSearchFieldMinHeight)
      .border(
        border = BorderStroke(commonSearchBorderWidth, contentColor),
        shape = shape
      )
      .background(color = MaterialTheme.colors.surface, shape = shape)
      .clickable(indication = rippleIndication, interactionSource = interactionSource) {
        // The click only ever opens the menu, and nothing in this function sets the flag back to
        // false.
        expanded.value = true
      },
    contentAlignment = Alignment.Center
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = DropdownPaddingHorizontal, vertical = DropdownPaddingVertical),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // Weight 1f gives the text all the width left over after the icon, which keeps the arrow
      // pinned at the end of the row.
      Box(
        modifier = Modifier.weight(1f, fill = true),
        contentAlignment = Alignment.TopStart,
      ) {
        Text(
          modifier = Modifier
            .padding(end = DropdownPaddingHorizontal)
            .addSemanticsTestTag(placeholder),
          text = if (display.isNullOrEmpty()) (placeholder ?: "") else display,
          color = if (showPlaceholder) hintColor else textColor,
          style = CommonTypography.default.normal
        )
      }
      Icon(
        imageVector = Icons.Default.KeyboardArrowDown,
        contentDescription = null,
        tint = Color.Gray
      )
    }
  }
}

/**
 * Common search filter dropdown
 */
data class CommonSearchDropdown(
    @Json(name = "type") private val type: String? = null,
    @Json(name = "param") override val param: String? = null,
    @Json(name = "accent_color") val accentColor: CommonColor? = null,
    @Json(name = "placeholder") val placeholder: String? = null,
    @Json(name = "default") val default: String? = null,
    @Json(name = "values") val values: List<CommonFilterValue>? = null
) : CommonSearchField, Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them. A 0 flag yields null for the
     * accent color or the values list, and no object bytes are read for it.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }
            ?.let { parcelableCreator<CommonColor>().createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The list is rebuilt by reading the size first and then exactly that many values, so
            // a mismatch with the writer would shift every later read.
            val tempValues = mutableListOf<CommonFilterValue>()
            val size = parcel.readInt()
            repeat(size) {
                tempValues.add(CommonFilterValue.CREATOR.createFromParcel(parcel))
            }
            tempValues
        } else {
            null
        },
    )

    @Composable
    override fun createComposable(
        modifier: Modifier,
        backgroundColor: Color,
        params: Set<FilterParamValue>,
        onUpdated: (newParams: Set<FilterParamValue>) -> Unit,
        onActionClicked: (CommonSearchField.Action) -> Unit,
        imeAction: ImeAction?
    ) {
        // A null param becomes the empty key, so both the lookup and the params emitted below use
        // "" as the key.
        val p = param ?: ""
        val paramValue = params.findStringParamWithKey(p) ?: ""
        // With no stored param, paramValue is "", so displayValue stays null unless an entry's
        // value equals the stored string.
        val selectedValue = values?.find { it.value == paramValue }
        val displayValue = selectedValue?.display
        // One remembered state is shared by the button and the menu, so it survives recomposition.
        // Dismissal and every item click set it back to false.
        val expanded = remember { mutableStateOf(false) }
        val accent = accentColor?.getColorCompose()
        val primary = accent ?: MaterialTheme.colors.primary
        // The outer color takes the accent or theme primary only while the menu is open, and the
        // inactive color otherwise.
        val innerColor = if (expanded.value) {
            primary
        } else getInactiveColor()

        Box {
            DropdownMenuButton(
                modifier = modifier,
                contentColor = innerColor,
                accentColor = primary,
                expanded = expanded,
                display = displayValue,
                placeholder = placeholder
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = {
                    expanded.value = false
                }
            ) {
                // The placeholder item clears the filter by emitting the key with a null value.
                DropdownMenuItem(
                    onClick = {
                        onUpdated(setOf(FilterParamString(p, null)))
                        expanded.value = false
                    }
                ) {
                    Text(
                        modifier = Modifier.addSemanticsTestTag(placeholder),
                        text = placeholder ?: "",
                        style = LocalTextStyle.current.copy(color = getInactiveColor())
                    )
                }

                // Each item emits a set holding only its own param. The incoming params are not
                // merged in, so the caller decides how to combine them.
                values?.forEach { value ->
                    DropdownMenuItem(
                        onClick = {
                            onUpdated(setOf(value.value.toParamWithKey(p)))
                            expanded.value = false
                        }
                    ) {
                        Text(
                            modifier = Modifier.addSemanticsTestTag(value.display),
                            text = value.display ?: ""
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns 0 because no special contents such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(param)
        // Writes flag 1 and then the color's own bytes, or only flag 0 when the color is null.
        accentColor?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(placeholder)
        parcel.writeString(default)
        // The layout is flag, size, then each value. For example, two values give 1, 2, value0,
        // value1.
        values?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { value ->
                value.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    companion object {
        const val TYPE = "dropdown"

        @JvmField
        val CREATOR: Parcelable.Creator<CommonSearchDropdown> = object : Parcelable.Creator<CommonSearchDropdown> {
            override fun createFromParcel(parcel: Parcel): CommonSearchDropdown {
                return CommonSearchDropdown(parcel)
            }

            override fun newArray(size: Int): Array<CommonSearchDropdown?> {
                return arrayOfNulls(size)
            }
        }
    }
}
