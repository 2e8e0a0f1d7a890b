/*
 * Provides a fixed IPETheme singleton whose answers never depend on the Context passed in, which
 * may be null. The to-do theme check always reports false and the background image URL is always
 * null. getBrandedColor looks each BrandedColor up in a hard-coded table of Long values and
 * converts the result through Compose's Color into the packed ARGB Int that the interface returns.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.brivitra.patientengagement.core.session.IPETheme

object PreviewTheme : IPETheme {
    override fun shouldTurnOffToDoTheme(context: Context?): Boolean {
        return false
    }

    override val backgroundImageUrl: String?
        get() = null

    /**
     * context is unused; the result comes only from the when table below.
     */
    override fun getBrandedColor(context: Context?, color: IPETheme.BrandedColor): Int {
        // This when is an expression over the enum with no else branch, so it must list every
        // BrandedColor constant, and adding a constant to IPETheme.BrandedColor fails to compile
        // here until a branch is added.
        val argb = when (color) {
            // The literals are Longs because they exceed Int.MAX_VALUE, and Color(Long) reads the
            // low 32 bits as an ARGB word.
            IPETheme.BrandedColor.UNKNOWN -> (4278190080L)
            IPETheme.BrandedColor.PERSON_COLOR_1 -> (4280650971L)
            IPETheme.BrandedColor.PERSON_COLOR_2 -> (4281113401L)
            IPETheme.BrandedColor.PERSON_COLOR_3 -> (4291844038L)
            IPETheme.BrandedColor.PERSON_COLOR_4 -> (4288966617L)
            IPETheme.BrandedColor.PERSON_COLOR_5 -> (4278228883L)
            IPETheme.BrandedColor.PERSON_COLOR_6 -> (4289429552L)
            IPETheme.BrandedColor.PERSON_COLOR_7 -> (4292306720L)
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_1 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_2 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_3 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_4 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_5 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_6 -> TODO()
            IPETheme.BrandedColor.PERSON_TEXT_COLOR_7 -> TODO()
            IPETheme.BrandedColor.BACKGROUND_COLOR -> (4293784569L)
            IPETheme.BrandedColor.BAR_BUTTON_COLOR -> (4294967295L)
            IPETheme.BrandedColor.BAR_TINT_COLOR -> (4280577973L)
            IPETheme.BrandedColor.BAR_TEXT_COLOR -> (4294967295L)
            IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR -> (4280577973L)
            IPETheme.BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR -> (4280577973L)
            IPETheme.BrandedColor.HEADER_TEXT_COLOR -> (4280577973L)
            IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR -> (4289101022L)
            IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR -> (4292932095L)
            IPETheme.BrandedColor.LINK_COLOR -> (4278231515L)
            IPETheme.BrandedColor.LOGIN_BUTTON_COLOR -> (4278823537L)
            IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR -> (4294967295L)
            IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR -> (4294961384L)
            IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR -> (4292304470L)
            IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR -> (4294967295L)
            IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR -> (4292345856L)
            IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR -> (4278227434L)
            IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR -> (4294967295L)
            IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR -> (4291624920L)
            IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR -> (4278823537L)
            IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR -> (4294967295L)
            IPETheme.BrandedColor.POSITIVE_TEXT_COLOR -> (4279203914L)
            IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR -> (4293848814L)
            IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR -> (4278190080L)
            IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR -> (4280577973L)
            IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR -> (4280577973L)
            IPETheme.BrandedColor.TINT_COLOR -> (4280577973L)
            IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR -> (4280577973L)
            IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR -> (4282491135L)
            IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR -> (4294967248L)
            IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR -> (4278823537L)
            IPETheme.BrandedColor.NEGATIVE_SEMANTIC_COLOR -> (4292304470L)
        }
        // Color(argb) builds a Compose Color from the Long, and toArgb packs it back into a signed
        // Int, so literals above Int.MAX_VALUE come out negative, which is how Android color ints
        // normally look.
        return Color(argb).toArgb()
    }
}
