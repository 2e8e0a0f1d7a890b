/*
 * Turns a VectorDrawable into a Bitmap by calling the AndroidX toBitmap extension from a
 * companion-object function.
 */
package com.brivitra.patientengagement.core.utilities

import android.graphics.Bitmap
import android.graphics.drawable.VectorDrawable
import androidx.core.graphics.drawable.toBitmap

class BitmapUtilExtensions {

    companion object {

        fun toBitmap(vectorDrawable: VectorDrawable): Bitmap {
            return vectorDrawable.toBitmap()
        }
    }

}
