/*
 * Holds popup styling (title, title style, close image, header colors and padding, content
 * background and shape) that Moshi reads from JSON by the given field names and that Android
 * passes between components as a Parcelable. writeToParcel writes the fields in constructor order,
 * and CREATOR reads them back in that same order, so the two must always change together. Each
 * nullable nested object is preceded by an int flag. The two derived properties are computed at
 * construction and never parceled, so they are rebuilt from the restored fields.
 */
package com.ixlato.lib.milton.common.popup

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.graphics.Shape
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonShape
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toRoundedCornerShape
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel

public data class CommonPopupStyle(
  @Json(name = "title") public val title: String? = null,
  @Json(name = "title_style") public val titleStyle: CommonTextStyle? = null,
  @Json(name = "close_image") public val closeImage: CommonImage? = null,
  @Json(name = "close_image_accessibility_label") public val closeImageAccessibilityLabel: String? = null,
  @Json(name = "header_background_color") public val headerBackgroundColor: CommonColor? = null,
  @Json(name = "header_divider_color") public val headerDividerColor: CommonColor? = null,
  @Json(name = "header_padding") public val headerPadding: CommonPadding? = null,
  @Json(name = "content_background_color") public val contentBackgroundColor: CommonColor? = null,
  @Json(name = "shape") private val shape: CommonShape? = null
) : Parcelable {
  /**
   * Rebuilt from shape on every construction, including one from a parcel, so it is not written
   * out.
   */
  @IgnoredOnParcel
  public val popupShape: Shape? = shape?.toRoundedCornerShape()
  /**
   * Header color falls back to the content background when no header color is given, and is null
   * only when both are null.
   */
  @IgnoredOnParcel
  public val popupHeaderBackgroundColor: CommonColor? = headerBackgroundColor ?:
      contentBackgroundColor

  override fun describeContents(): Int {
    // Zero means the parceled contents hold no file descriptors.
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // writeString accepts null itself, so string fields need no presence flag.
    parcel.writeString(this.title)
    // Presence flag: 0 stands for null, and 1 is followed by the nested object's own parcel data.
    if (titleStyle == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      titleStyle.writeToParcel(parcel, flags)
    }
    if (closeImage == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      closeImage.writeToParcel(parcel, flags)
    }
    parcel.writeString(this.closeImageAccessibilityLabel)
    if (headerBackgroundColor == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      headerBackgroundColor.writeToParcel(parcel, flags)
    }
    if (headerDividerColor == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      headerDividerColor.writeToParcel(parcel, flags)
    }
    if (headerPadding == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      headerPadding.writeToParcel(parcel, flags)
    }
    if (contentBackgroundColor == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      contentBackgroundColor.writeToParcel(parcel, flags)
    }
    if (shape == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      shape.writeToParcel(parcel, flags)
    }
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<CommonPopupStyle> = object : Parcelable.Creator<CommonPopupStyle> {
      override fun createFromParcel(parcel: Parcel): CommonPopupStyle {
        // Kotlin evaluates these arguments left to right, so the reads run in write order. For
        // example, a null titleStyle wrote 0, so it reads back as null and the next readInt is
        // closeImage's flag.
        return CommonPopupStyle(parcel.readString(), if (parcel.readInt() == 0) null else
            parcelableCreator<CommonTextStyle>().createFromParcel(parcel), if (parcel.readInt() == 0) null else
            parcelableCreator<CommonImage>().createFromParcel(parcel), parcel.readString(), if (parcel.readInt()
            == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel), if (parcel.readInt() ==
            0) null else parcelableCreator<CommonColor>().createFromParcel(parcel), if (parcel.readInt() == 0)
            null else parcelableCreator<CommonPadding>().createFromParcel(parcel), if (parcel.readInt() == 0) null
            else parcelableCreator<CommonColor>().createFromParcel(parcel), if (parcel.readInt() == 0) null else
            parcelableCreator<CommonShape>().createFromParcel(parcel))
      }

      // Every slot starts as null, which the framework fills as it reads elements.
      override fun newArray(size: Int): Array<CommonPopupStyle?> = arrayOfNulls(size)
    }
  }
}
