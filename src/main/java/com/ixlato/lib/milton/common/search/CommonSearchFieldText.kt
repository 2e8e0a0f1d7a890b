/*
 * Describes a text search field that is read from JSON or a Parcel and drawn with Compose. The
 * field is bound to one string filter parameter, keyed by param. createComposable reads the
 * current query from the params set it is given and builds a CommonTextField from type,
 * placeholder, accentColor and the raw input type. The field reports each edit that fits the
 * length limit through onUpdated. Pressing search hides the keyboard and sends the query as a
 * PerformImeAction. The trailing icon clears the query when there is one.
 */
package com.ixlato.lib.milton.common.search

import android.os.Parcelable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.textfield.CommonTextField
import com.ixlato.lib.milton.common.textfield.CommonTextFieldInputType
import com.ixlato.lib.milton.common.textfield.toCompose
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.findStringParamWithKey
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class CommonSearchFieldText(
  @Json(name = "type")
  private val type: String? = null,
  @Json(name = "param")
  override val param: String? = null,
  @Json(name = "accent_color")
  val accentColor: CommonColor? = null,
  @Json(name = "placeholder")
  val placeholder: String? = null,
  @Json(name = "input_type")
  private val _inputType: String? = null,
  @Json(name = "limit")
  val _limit: Int? = null
) : CommonSearchField, Parcelable {

  // A negative limit means the query length is unlimited.
  @IgnoredOnParcel
  val limit = when {
    // A null limit stays null, and the length check in createComposable then treats it as
    // Integer.MAX_VALUE.
    _limit == null ->
      null
    _limit < 0 ->
      Integer.MAX_VALUE
    else ->
      _limit
  }

  /**
   * Because it is ignored on parcel, this is recomputed from _inputType when the object is
   * rebuilt.
   */
  @IgnoredOnParcel
  val inputType = CommonTextFieldInputType.getType(_inputType)

  @Composable
  override fun createComposable(
    modifier: Modifier,
    backgroundColor: Color,
    params: Set<FilterParamValue>,
    onUpdated: (Set<FilterParamValue>) -> Unit,
    onActionClicked: (CommonSearchField.Action) -> Unit,
    imeAction: ImeAction?
  ) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val paramKey = param ?: ""
    // The shown text always comes from the params passed in, so the field changes only after the
    // caller feeds back the set it got from onUpdated.
    val query = params.findStringParamWithKey(paramKey) ?: ""
    val textField = CommonTextField(type, placeholder, accentColor, _inputType)
    textField.toCompose(
      modifier = modifier,
      onFieldChange = {
        if (it.length <= (limit ?: Integer.MAX_VALUE)) {
          // Edits over the limit are dropped, not cut short: with limit 5, typing a sixth
          // character never reaches onUpdated, so the text stays at five characters.
          onUpdated(setOf(it.toParamWithKey(paramKey)))
        }
      },
      isErrorValue = false,
      imeAction = imeAction,
      keyboardActions = KeyboardActions(onSearch = {
        keyboardController?.hide()
        onActionClicked(
          CommonSearchField.Action.PerformImeAction(query.toParamWithKey(paramKey))
        )
      }),
      trailingIcon = {
        val hasQuery = query.isNotEmpty()
        val clearAction = {
          if (hasQuery) {
            // Clearing writes an empty string under the key instead of removing the parameter from
            // the set.
            onUpdated(setOf(FilterParamString(paramKey, "")))
          }
        }
        Icon(
          imageVector = if (hasQuery) {
            // hasQuery is also passed to circleRippleClickable, and clearAction does nothing when
            // the query is empty.
            Icons.Filled.Clear
          } else {
            Icons.Filled.Search
          },
          contentDescription = null,
          modifier = Modifier.circleRippleClickable(
            hasQuery,
            clearAction
          ),
          tint = Color.Gray
        )
      },
      fieldValue = query
    )
  }

  companion object {
    const val TYPE = "text_search"
  }
}
