/*
 * Holds an optional header text and a list of featured specialties, and draws them as a vertical
 * stack: the header first, then a horizontally scrolling row of specialty cards. Every card gets
 * the same click callback. The item also flattens itself into a Parcel and rebuilds itself from
 * one. Writing and reading must follow the same order: header, item count, then each item's own
 * fields.
 */
package com.ixlato.lib.specialties.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem

class FeaturedSpecialtiesContainerItem(
  val specialtiesHeader: CommonText?,
  val specialties: List<FeaturedSpecialtyItem>
) : CommonLazyItem, Parcelable {
  /**
   * Rebuilds the item in the order writeToParcel used. It reads the header, then a count, then
   * that many items through FeaturedSpecialtyItem.CREATOR. For a count of 2, it reads two item
   * payloads right after the int.
   */
  constructor(parcel: Parcel) : this(
    parcel.readParcelable<CommonText>(FeaturedSpecialtiesContainerItem::class.java.classLoader), mutableListOf<FeaturedSpecialtyItem>() .apply {
        val size = parcel.readInt()
            for (i in 0 until size) {
                add(FeaturedSpecialtyItem.CREATOR.createFromParcel(parcel))
            }
        }
  )

  @Composable
  override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
    Column(
      modifier = modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // A null header draws nothing, but the card row is still shown.
      specialtiesHeader?.toCompose(
        modifier = Modifier
          .fillMaxWidth()
          .padding(start = CommonSize.large, top = CommonSize.default, end = CommonSize.large)
          .addSemanticsTestTag(specialties.toString()),
      )
      LazyRow(
        contentPadding = PaddingValues(
          horizontal = CommonSize.large,
          vertical = CommonSize.default
        ),
        horizontalArrangement = Arrangement.spacedBy(CommonSize.large)
      ) {
        // An empty list gives a row with no cards.
        items(specialties) {
          FeaturedSpecialtyCard(modifier = Modifier, specialty = it, onClick = onClick)
        }
      }
    }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(specialtiesHeader, flags)
    // The count goes before the items so the reader knows how many to read. An empty list writes
    // only 0.
    parcel.writeInt(specialties.size)
    for (item in specialties) {
      item.writeToParcel(parcel, flags)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Android uses this CREATOR to rebuild instances through the Parcel constructor.
   */
  companion object CREATOR : Parcelable.Creator<FeaturedSpecialtiesContainerItem> {
    override fun createFromParcel(parcel: Parcel): FeaturedSpecialtiesContainerItem {
      return FeaturedSpecialtiesContainerItem(parcel)
    }

    override fun newArray(size: Int): Array<FeaturedSpecialtiesContainerItem?> {
      return arrayOfNulls(size)
    }
  }
}
