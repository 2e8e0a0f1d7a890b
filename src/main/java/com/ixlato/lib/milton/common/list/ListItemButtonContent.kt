/*
 * A list item built from JSON via Moshi field names that shows an icon, title, content text and a
 * button over an optional background color, and that can cross an Android Parcel. Missing padding
 * falls back to a fixed default, and the visibility mode string is parsed once when an instance is
 * built. writeToParcel and Creator.createFromParcel share one layout: two strings, six
 * presence-flagged parcelables, then the visibility string. Both sides must keep that layout in
 * the same order.
 *
 * Renders a list item with an optional icon on the left and a column of optional title, content
 * and button on the right. The single composable reads every part from a ListItemButtonContent and
 * turns each non-null part into UI with toCompose. Button presses reach the caller only as the
 * CommonAction passed to onClick.
 */
package com.ixlato.lib.milton.common.list

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.ui.Alignment
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose

data class ListItemButtonContent(
    @Json(name = "type")
    override val type: String? = null,
    @Json(name = "divider")
    private val _divider: String? = null,
    @Json(name = "icon")
    val icon: CommonImage? = null,
    @Json(name = "title")
    val title: CommonText? = null,
    @Json(name = "content")
    val content: CommonText? = null,
    @Json(name = "button")
    val button: CommonButton? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "padding")
    private val _padding: CommonPadding? = null,
    @Json(name = "visibility_mode")
    private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : CommonListItem, Parcelable {
    /**
     * Fixed at null for this item type; neither is a constructor parameter, so neither is written
     * to or read from a parcel.
     */
    override val id: String? = null
    override val commonAction: CommonAction? = null

    override val divider: String?
        get() = _divider

    /**
     * Uses the stored padding when present, otherwise DEFAULT_PADDING, which is CommonPadding(16,
     * 8).
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    /**
     * Parsed from the raw string at construction; when no value is given, the default argument is
     * the DEFAULT mode's apiValue.
     */
    override val visibilityMode: PageVisibilityMode =
        PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * This item is the only page property whose state feeds into visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Hands both this item and the click callback to the view, which does all the drawing.
        ListItemButtonContentView(modifier, this, onClick)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      // The write order here must match the argument order in Creator.createFromParcel exactly, or
      // every later read lands on the wrong bytes.
      parcel.writeString(type)
      parcel.writeString(_divider)
      // A null is written as a lone 0; a present value is written as 1 followed by the object's
      // own parcel data.
      icon.let {
          if (it == null) {
              parcel.writeInt(0)
          } else {
              parcel.writeInt(1)
              it.writeToParcel(parcel, flags)
          }
      }
      title.let {
          if (it == null) {
              parcel.writeInt(0)
          } else {
              parcel.writeInt(1)
              it.writeToParcel(parcel, flags)
          }
      }
      content.let {
          if (it == null) {
              parcel.writeInt(0)
          } else {
              parcel.writeInt(1)
              it.writeToParcel(parcel, flags)
          }
      }
      button.let {
          if (it == null) {
              parcel.writeInt(0)
          } else {
              parcel.writeInt(1)
              it.writeToParcel(parcel, flags)
          }
      }
      backgroundColor.let {
          if (it == null) {
              parcel.writeInt(0)
          } else {
              parcel.writeInt(1)
              it.writeToParcel(parcel, flags)
          }
      }
      // The raw _padding is written rather than padding, so a missing value stays null after a
      // round trip and the default is applied again on read.
      _padding.let {
          if (it == null) {
              parcel.writeInt(0)
          } else {
              parcel.writeInt(1)
              it.writeToParcel(parcel, flags)
          }
      }
      // Written raw so that the rebuilt instance parses visibilityMode again through its
      // constructor.
      parcel.writeString(_visibilityMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ListItemButtonContent> {
        override fun createFromParcel(parcel: Parcel): ListItemButtonContent {
            // Each nullable parcelable field is preceded by a presence flag (0 = null)
            return ListItemButtonContent(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let {
                    // The nested object is read only when the flag is nonzero, which keeps the
                    // read position in step with what writeToParcel wrote.
                    if (it == 0) null else parcelableCreator<CommonImage>().createFromParcel(parcel)
                },
                parcel.readInt().let {
                    if (it == 0) null else CommonText.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt().let {
                   // Uses the same CommonText creator as title; only its position in the parcel
                   // makes this the content field.
                   if (it == 0) null else CommonText.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt().let {
                   if (it == 0) null else parcelableCreator<CommonButton>().createFromParcel(parcel)
                },
                parcel.readInt().let {
                   if (it == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel)
                },
                parcel.readInt().let {
                   if (it == 0) null else parcelableCreator<CommonPadding>().createFromParcel(parcel)
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ListItemButtonContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val TYPE = "button_content"
        val DEFAULT_PADDING = CommonPadding(16, 8)

        @JvmField
        val CREATOR: Parcelable.Creator<ListItemButtonContent> = Creator()
    }
}

@Composable
fun ListItemButtonContentView(
    modifier: Modifier,
    item: ListItemButtonContent,
    onClick: (CommonAction) -> Unit,
) {
    // The caller's modifier is extended here, so any sizing it sets applies to the whole item,
    // including the item's padding and background.
    Box(
        modifier = modifier
            .commonPadding(item.padding)
            .fillMaxWidth()
            .backgroundFromCommonColor(item.backgroundColor),
        contentAlignment = Alignment.TopStart)
    {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // With no icon the column is skipped entirely, so the text starts at the row's left
            // edge rather than after an empty gap.
            item.icon?.let {
                Column(
                    modifier = Modifier.padding(
                        start = CommonSize.zero,
                        end = CommonSize.default,
                        top = CommonSize.default,
                        bottom = CommonSize.default
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    it.toCompose(Modifier
                        .size(CommonSize.icon)
                        .wrapContentHeight())
                }
            }
            // Inside the Row, fillMaxWidth lets this column take only the width left after the
            // icon column.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                item.title?.toCompose(modifier = Modifier.fillMaxWidth())
                item.content?.toCompose(modifier = Modifier.fillMaxWidth())
                // The gap above the button is there only when text sits above it: with a title or
                // content the top padding is CommonSize.large, and a lone button gets
                // CommonSize.zero.
                item.button?.toCompose(modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (item.title != null || item.content != null) {
                            CommonSize.large
                        } else {
                            CommonSize.zero
                        }
                    ),
                onClick = { _: CommonButton, action: CommonAction -> onClick(action) })
            }
        }
    }
}
