/*
 * Provides a `CommonTheme` to compositions; when none is provided, the one in Koin's root scope is
 * used.
 *
 * Holds a theme decoded from JSON and turns it into Compose Material Colors and Shapes. Each @Json
 * name maps a snake_case key to a nullable colour, button style or card style. A key missing from
 * the JSON stays null, and every conversion then falls back to other values, so a partial theme
 * still works. The same object also travels through Android Parcels: writeToParcel emits a
 * presence flag and then the nested object for each field in constructor order, and CREATOR reads
 * them back by position. The constructor, the writes and the reads must therefore always list the
 * fields in the same order.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.runtime.staticCompositionLocalOf
import org.koin.core.annotation.KoinInternalApi
import org.koin.java.KoinJavaComponent
import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.squareup.moshi.Json

@OptIn(KoinInternalApi::class)
val LocalCommonTheme = staticCompositionLocalOf<CommonTheme> {
    KoinJavaComponent.getKoin().scopeRegistry.rootScope.get()
}

/**
 * All 28 properties default to null, so a theme can be built with named arguments for just a few
 * of them. Of these, toComposeColors and toComposeShapes use only primary, primaryVariant,
 * secondary, background, backgroundVariant, error, textColor, textColorOnDark, the two solid
 * button styles and the two card styles. The remaining fields are carried through parcelling
 * untouched.
 */
data class CommonTheme(
        @Json(name = "primary") val primary: CommonColor? = null,
        @Json(name = "primary_variant") val primaryVariant: CommonColor? = null,
        @Json(name = "secondary") val secondary: CommonColor? = null,
        @Json(name = "background") val background: CommonColor? = null,
        @Json(name = "background_variant") val backgroundVariant: CommonColor? = null,
        @Json(name = "background_variant_search") val backgroundVariantSearch: CommonColor? = null,
        @Json(name = "background_variant_search_icon_enabled") val backgroundVariantSearchIconEnabled: CommonColor? = null,
        @Json(name = "background_variant_search_icon_disabled") val backgroundVariantSearchIconDisabled: CommonColor? = null,
        @Json(name = "icon") val icon: CommonColor? = null,
        @Json(name = "icon_secondary") val iconSecondary: CommonColor? = null,
        @Json(name = "variant_icon") val variantIcon: CommonColor? = null,
        @Json(name = "variant_clear_search") val variantClearSearch: CommonColor? = null,
        @Json(name = "error") val error: CommonColor? = null,
        @Json(name = "text_color") val textColor: CommonColor? = null,
        @Json(name = "text_color_secondary") val textColorSecondary: CommonColor? = null,
        @Json(name = "text_color_on_dark") val textColorOnDark: CommonColor? = null,
        @Json(name = "text_color_primary_color") val textColorPrimaryColor: CommonColor? = null,
        @Json(name = "primary_button_solid") val primaryButtonSolid: CommonButtonStyle? = null,
        @Json(name = "primary_button_outline") val primaryButtonOutline: CommonButtonStyle? = null,
        @Json(name = "primary_button_text") val primaryButtonText: CommonButtonStyle? = null,
        @Json(name = "primary_button_variant_solid") val primaryButtonVariantSolid: CommonButtonStyle? = null,
        @Json(name = "primary_button_variant_outline") val primaryButtonVariantOutline: CommonButtonStyle? = null,
        @Json(name = "primary_button_variant_text") val primaryButtonVariantText: CommonButtonStyle? = null,
        @Json(name = "secondary_button_solid") val secondaryButtonSolid: CommonButtonStyle? = null,
        @Json(name = "secondary_button_outline") val secondaryButtonOutline: CommonButtonStyle? = null,
        @Json(name = "secondary_button_text") val secondaryButtonText: CommonButtonStyle? = null,
        @Json(name = "card_style") val cardStyle: CardStyle? = null,
        @Json(name = "modal_card_style") val modalCardStyle: CardStyle? = null
) : Parcelable {

  // Builds a complete Colors by taking, for each slot, a theme value first and then the fallbacks.
  // Several slots borrow from other fields: surface comes from backgroundVariant, onPrimary and
  // onSecondary come from the text colour of the solid primary and secondary buttons, onBackground
  // and onSurface both use textColor, and onError uses textColorOnDark. Because it reads
  // MaterialTheme.colors, it must run inside composition. For example, with primary null and
  // colors null, the result's primary is MaterialTheme.colors.primary. isLight is always true,
  // whatever colours are picked.
  @Composable
  fun toComposeColors(colors: Colors? = null): Colors {
    // Each colour falls back to the given colors, then to the current MaterialTheme
    return Colors(
        primary = primary?.getColorCompose() ?: colors?.primary
        ?: MaterialTheme.colors.primary,
        primaryVariant = primaryVariant?.getColorCompose() ?: colors?.primaryVariant
        ?: MaterialTheme.colors.primaryVariant,
        secondary = secondary?.getColorCompose() ?: colors?.secondary
        ?: MaterialTheme.colors.secondary,
        // secondary also serves as secondaryVariant
        secondaryVariant = secondary?.getColorCompose() ?: colors?.secondaryVariant
        ?: MaterialTheme.colors.secondaryVariant,
        background = background?.getColorCompose() ?: colors?.background
        ?: MaterialTheme.colors.background,
        surface = backgroundVariant?.getColorCompose() ?: colors?.surface
        ?: MaterialTheme.colors.surface,
        error = error?.getColorCompose() ?: colors?.error ?: MaterialTheme.colors.error,
        onPrimary = primaryButtonSolid?.textStyle?.color?.getColorCompose() ?: colors?.onPrimary
        ?: MaterialTheme.colors.onPrimary,
        onSecondary = secondaryButtonSolid?.textStyle?.color?.getColorCompose()
            ?: colors?.onSecondary
            ?: MaterialTheme.colors.onSecondary,
        onBackground = textColor?.getColorCompose() ?: colors?.onBackground
        ?: MaterialTheme.colors.onBackground,
        onSurface = textColor?.getColorCompose() ?: colors?.onSurface
        ?: MaterialTheme.colors.onSurface,
        onError = textColorOnDark?.getColorCompose() ?: colors?.onError
        ?: MaterialTheme.colors.onError,
        isLight = true
    )
  }

  // Only medium and large are set, so the other Shapes slots keep their constructor defaults.
  // medium rounds by cardStyle.radius and large by modalCardStyle.radius, each converted with .dp.
  // A missing style or a null radius gives 4.dp for medium and 0.dp, meaning square corners, for
  // large. For example, a card radius of 12 yields RoundedCornerShape(12.dp) for medium, while
  // large stays square if no modal card style is set.
  @Composable
  fun toComposeShapes(): Shapes = Shapes(
      medium = RoundedCornerShape(cardStyle?.radius?.dp ?: 4.dp),
      large = RoundedCornerShape(modalCardStyle?.radius?.dp ?: 0.dp)
  )

  // Reports no special content flags, such as a file descriptor, for this object.
  override fun describeContents(): Int {
    return 0
  }

  // Writes every field in constructor order as an int flag, 0 for null and 1 for present, followed
  // by that object's own parcel data when it is present. The parcel holds no keys or lengths, so
  // createFromParcel must read the same fields in the same order. Moving, adding or removing a
  // field here without the same change there shifts every later read. For example, a theme with
  // only secondary set writes 0, 0, then 1 and the secondary colour, then 0 for each of the
  // remaining 25 fields.
  override fun writeToParcel(parcel: Parcel, flags: Int) {
      if (primary == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          // The nested colour writes itself inline into the same parcel, with the same flags,
          // directly after its presence flag.
          primary.writeToParcel(parcel, flags)
      }
      if (primaryVariant == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryVariant.writeToParcel(parcel, flags)
      }
      if (secondary == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          secondary.writeToParcel(parcel, flags)
      }
      if (background == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          background.writeToParcel(parcel, flags)
      }
      if (backgroundVariant == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          backgroundVariant.writeToParcel(parcel, flags)
      }
      if (backgroundVariantSearch == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          backgroundVariantSearch.writeToParcel(parcel, flags)
      }
      if (backgroundVariantSearchIconEnabled == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          backgroundVariantSearchIconEnabled.writeToParcel(parcel, flags)
      }
      if (backgroundVariantSearchIconDisabled == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          backgroundVariantSearchIconDisabled.writeToParcel(parcel, flags)
      }
      if (icon == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          icon.writeToParcel(parcel, flags)
      }
      if (iconSecondary == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          iconSecondary.writeToParcel(parcel, flags)
      }
      if (variantIcon == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          variantIcon.writeToParcel(parcel, flags)
      }
      if (variantClearSearch == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          variantClearSearch.writeToParcel(parcel, flags)
      }
      if (error == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          error.writeToParcel(parcel, flags)
      }
      if (textColor == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          textColor.writeToParcel(parcel, flags)
      }
      if (textColorSecondary == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          textColorSecondary.writeToParcel(parcel, flags)
      }
      if (textColorOnDark == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          textColorOnDark.writeToParcel(parcel, flags)
      }
      if (textColorPrimaryColor == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          textColorPrimaryColor.writeToParcel(parcel, flags)
      }
      // From here on the fields are CommonButtonStyle values, matching the
      // parcelableCreator<CommonButtonStyle>() reads in the same positions.
      if (primaryButtonSolid == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryButtonSolid.writeToParcel(parcel, flags)
      }
      if (primaryButtonOutline == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryButtonOutline.writeToParcel(parcel, flags)
      }
      if (primaryButtonText == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryButtonText.writeToParcel(parcel, flags)
      }
      if (primaryButtonVariantSolid == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryButtonVariantSolid.writeToParcel(parcel, flags)
      }
      if (primaryButtonVariantOutline == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryButtonVariantOutline.writeToParcel(parcel, flags)
      }
      if (primaryButtonVariantText == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          primaryButtonVariantText.writeToParcel(parcel, flags)
      }
      if (secondaryButtonSolid == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          secondaryButtonSolid.writeToParcel(parcel, flags)
      }
      if (secondaryButtonOutline == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          secondaryButtonOutline.writeToParcel(parcel, flags)
      }
      if (secondaryButtonText == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          secondaryButtonText.writeToParcel(parcel, flags)
      }
      // The last two fields are CardStyle values, and their order must match the final two
      // parcelableCreator<CardStyle>() reads.
      if (cardStyle == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          cardStyle.writeToParcel(parcel, flags)
      }
      if (modalCardStyle == null) {
          parcel.writeInt(0)
      } else {
          parcel.writeInt(1)
          modalCardStyle.writeToParcel(parcel, flags)
      }
  }

  // Naming the companion object CREATOR makes Kotlin expose it as the static CREATOR field that
  // the Parcelable contract requires.
  companion object CREATOR : Parcelable.Creator<CommonTheme> {
      /**
       * Rebuilds a theme by reading from the parcel's current position, which must be the start of
       * data written by writeToParcel.
       */
      override fun createFromParcel(parcel: Parcel): CommonTheme {
          // The arguments are positional, so their order is the parcel order: 17 CommonColor
          // reads, then 9 CommonButtonStyle reads, then 2 CardStyle reads, matching writeToParcel.
          // Each readInt consumes one flag; 0 gives null, and any other value reads a nested
          // object starting at the current position.
          return CommonTheme(
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CommonButtonStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CardStyle>().createFromParcel(parcel),
              if (parcel.readInt() == 0) null else parcelableCreator<CardStyle>().createFromParcel(parcel),
          )
      }

      /**
       * Supplies a typed array of nulls of the requested size, for Parcel code that unpacks arrays
       * of themes.
       */
      override fun newArray(size: Int): Array<CommonTheme?> {
          return arrayOfNulls(size)
      }
  }
}
