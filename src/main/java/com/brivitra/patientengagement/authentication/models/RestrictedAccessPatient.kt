/*
 * Gives a patient the display pieces the patient index expects: a photo, a person color and a text
 * color. A missing photo falls back to a generated placeholder drawn in the patient's color. Both
 * colors come from the session theme, selected by colorIndex, with a fixed color when no theme is
 * set. The patient index is derived from the session user on each call, not stored.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.utilities.AuthSession
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.UiUtil

class RestrictedAccessPatient: MyChartPatient(), IPEPatientIndex {

    /**
     * With a context, a missing photo is replaced by a placeholder 150 dp in size when useFallback
     * is true, and it is kept in photo so later calls reuse it. The listener is then called at
     * once with that bitmap, and the same bitmap is returned. Without a context, nothing is built,
     * the listener is not called and null is returned.
     */
    override fun getPhoto(context: Context?, useFallback: Boolean, listener: IImageLoaderListener?): Bitmap? {
        if (context != null) {
            if (photo == null && useFallback) {
                photo = UiUtil.getPhotoOrPlaceholder(context, photo, getColor(context), nickname,
                        UiUtil.dpToPixels(context, 150.0f).toInt())
            }

            listener?.onImageLoaded(BitmapDrawable(context.resources, photo), null)
            return photo
        }

        return null
    }

    override fun getPhoto(context: Context?, listener: IImageLoaderListener?): Bitmap? {
        return getPhoto(context, true, listener)
    }

    override fun getColor(context: Context): Int {
        val theme: IPETheme = AuthSession.theme ?: return Color.parseColor("#258cdb")
        // colorIndex 1 to 7 picks the matching person color; any other value, such as 0 or 8, uses
        // PERSON_COLOR_1.
        val color: IPETheme.BrandedColor = when(colorIndex) {
            1 -> IPETheme.BrandedColor.PERSON_COLOR_1
            2 -> IPETheme.BrandedColor.PERSON_COLOR_2
            3 -> IPETheme.BrandedColor.PERSON_COLOR_3
            4 -> IPETheme.BrandedColor.PERSON_COLOR_4
            5 -> IPETheme.BrandedColor.PERSON_COLOR_5
            6 -> IPETheme.BrandedColor.PERSON_COLOR_6
            7 -> IPETheme.BrandedColor.PERSON_COLOR_7
            else -> IPETheme.BrandedColor.PERSON_COLOR_1
        }
        return theme.getBrandedColor(context, color)
    }

    /**
     * 0 only when a session user exists and is a patient; otherwise -1, including when no user is
     * set.
     */
    override fun getPatientIndex(): Int {
        val user = AuthSession.user
        return if (user != null && user.isPatient) 0 else -1
    }

    override fun getTextColor(context: Context): Int {
        val theme: IPETheme = AuthSession.theme ?: return Color.parseColor("#3a9be5")
        // Same index mapping as getColor, using the text color variants.
        val color: IPETheme.BrandedColor = when(colorIndex) {
            1 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_1
            2 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_2
            3 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_3
            4 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_4
            5 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_5
            6 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_6
            7 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_7
            else -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_1
        }
        return theme.getBrandedColor(context, color)
    }
}
