/*
 * Holds one meditation category as decoded by Moshi, draws it as a Compose section, and passes it
 * between Android components as a Parcelable. toCompose shows the category header above a
 * horizontal row of its exercises and forwards both click callbacks to those views. writeToParcel
 * and createFromParcel must move the fields in the same order, with each exercise handled by
 * MeditationsExercise's own parcel code.
 */
package com.ixlato.lib.meditations.api.model

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.meditations.ui.category.MeditationsHorizontalListView
import com.ixlato.lib.meditations.ui.category.main.list.MeditationCategoryHeaderView
import com.ixlato.lib.milton.common.theme.CommonSize
import com.squareup.moshi.Json

data class MeditationsCategory(@Json(name = "id") val id: String? = null,
                               @Json(name = "name") val name: String? = null,
                               @Json(name = "description") val description: String? = null,
                               @Json(name = "exercises") val exercises: List<MeditationsExercise>? = null) :
    Parcelable {

    @Composable
    fun toCompose(
        modifier: Modifier = Modifier,
        onCategoryShowAllClick: (MeditationsCategory) -> Unit,
        onExerciseClick: (MeditationsExercise) -> Unit,
    ) {
        // Vertical padding plus spacedBy(CommonSize.default) puts one default step around the
        // section and between the header and the row.
        Column(
            modifier = modifier
                .padding(vertical = CommonSize.default),
            verticalArrangement = Arrangement.spacedBy(CommonSize.default),
            horizontalAlignment = Alignment.Start,
        ) {
            MeditationCategoryHeaderView(
                category = this@MeditationsCategory,
                onShowAllClick = onCategoryShowAllClick,
            )
            MeditationsHorizontalListView(
                exercises = this@MeditationsCategory.exercises ?: emptyList(),
                onMeditationClick = onExerciseClick
            )
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // Presence flag, then size and items
        if (exercises == null) {
            // For null the parcel gets a single 0. An empty list gives 1, 0, and two exercises
            // give 1, 2 and then two exercise payloads, so null and empty stay distinct after a
            // round trip.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(exercises.size)
            for (exercise in exercises) {
                exercise.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationsCategory> =
            object : Parcelable.Creator<MeditationsCategory> {
                override fun createFromParcel(parcel: Parcel): MeditationsCategory {
                    val id = parcel.readString()
                    val name = parcel.readString()
                    val description = parcel.readString()
                    // Reading out of writeToParcel's order would shift every later value, so these
                    // reads mirror it step for step.
                    val exercises = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        val list = ArrayList<MeditationsExercise>(size)
                        for (i in 0 until size) {
                            list.add(parcelableCreator<MeditationsExercise>().createFromParcel(parcel))
                        }
                        list
                    }
                    return MeditationsCategory(
                        id,
                        name,
                        description,
                        exercises,
                    )
                }

                // Returns an array of the requested length filled with nulls.
                override fun newArray(size: Int): Array<MeditationsCategory?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
