/*
 * Pairs a debug file name with a parsed MealPlan so the two can travel in a Parcel and open the
 * main meal plans fragment.
 */
package com.ixlato.lib.mealplans.ui.components

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.mealplans.api.responses.MealPlan
import com.ixlato.lib.mealplans.ui.main.MealPlansMainFragment
import com.ixlato.lib.mvvm.Mvvm

data class DebugMealPlansData(val fileName: String, val mealPlan: MealPlan) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(
      out: Parcel,
      flags: Int
  ) {
    with(out) {
      // Writes must keep this order: the file name first, then the plan's own parcel data, because
      // createFromParcel reads them back in the same sequence.
      writeString(fileName)
      mealPlan.writeToParcel(out, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DebugMealPlansData> = object : Parcelable.Creator<DebugMealPlansData> {
      override fun createFromParcel(parcel: Parcel): DebugMealPlansData {
        return DebugMealPlansData(
            fileName = parcel.readString()!!,
            mealPlan = parcelableCreator<MealPlan>().createFromParcel(parcel)
        )
      }

      override fun newArray(size: Int): Array<DebugMealPlansData?> = arrayOfNulls(size)
    }
  }

  /**
   * Declared in the class body, so it is left out of equals and the parcel and is rebuilt on each
   * construction; a plan with a null id gets an empty string.
   */
  val flow: Mvvm.Flow = MealPlansMainFragment.Flow(mealPlan.id ?: "", this)
}
