/*
 * Models a meal plan API response that Moshi reads from JSON and that Android can pass around as a
 * Parcelable, nested as plan, then levels, days, slots and recipes with their ingredients, tips
 * and nutrition. Display values such as image URLs, slot labels, quantity text and ingredient
 * lines are computed once, at construction, from the constructor properties. They are marked to be
 * left out of the parcel, so they are rebuilt from the parceled properties whenever an object is
 * recreated. Description, Ingredient and Tip also draw themselves as Compose text rows through
 * ParagraphText.
 */
package com.ixlato.lib.mealplans.api.responses

import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.ixlato.lib.mealplans.R
import com.ixlato.lib.mealplans.ui.components.toVulgarFraction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class MealPlan(
  @Json(name = "id") val id: String? = null,
  @Json(name = "title") val title: String? = null,
  @Json(name = "mealPlanType") val mealPlanType: String? = null,
  @Json(name = "image") private val _image: MealPlanImage? = null,
  @Json(name = "levels") val levels: List<Level>? = null,
) : Parcelable {

  companion object {
    private const val FULL_MEAL_PLAN = "Full Meal Plan"
    private const val HALF_MEAL_PLAN = "Half Meal Plan"
  }

  /**
   * Only the large size URL of the private image is exposed, and it is null when the response has
   * no image.
   */
  @IgnoredOnParcel
  val imageUrl: String? = _image?.largeSizeUrl

  /**
   * This is an exact, case-sensitive match against the two constants, so a null type or a type
   * such as "full meal plan" gives false.
   */
  @IgnoredOnParcel
  val showNestedMealImage: Boolean = mealPlanType == FULL_MEAL_PLAN || mealPlanType == HALF_MEAL_PLAN

  /**
   * Base type for ordered text entries; subclasses override all three properties and pass the same
   * values up to this constructor.
   */
  @Parcelize
  open class Text(
    @Json(name = "ordinal") open val ordinal: Float? = null,
    @Json(name = "text") open val text: String? = null,
    @Json(name = "displayValue") open val displayValue: String? = null,
  ) : Parcelable

  @Parcelize
  data class Description(
    @Json(name = "orderedStringFormat") private val _orderedStringFormat: String? = null,
    @Json(name = "list") val list: List<Description>? = null,
    @Json(name = "ordinal") override val ordinal: Float? = null,
    @Json(name = "text") override val text: String? = null,
    @Json(name = "displayValue") override val displayValue: String? = null,
  ) : Text(ordinal, text, displayValue) {

    /**
     * The three flags below compare the raw format with these API strings exactly, so a null or
     * unknown format leaves every flag false and toCompose draws nothing.
     */
    private enum class Format(val apiString: String) {
      Normal("Normal"),
      Heading("Heading"),
      List("List"),
    }

    @IgnoredOnParcel
    val isNormal: Boolean = _orderedStringFormat == Format.Normal.apiString

    @IgnoredOnParcel
    val isHeading: Boolean = _orderedStringFormat == Format.Heading.apiString

    @IgnoredOnParcel
    val isList: Boolean = _orderedStringFormat == Format.List.apiString

    @Composable
    fun toCompose(
      modifier: Modifier = Modifier,
      isBulleted: Boolean = false,
      isNested: Boolean = false,
    ) {
      // A heading or normal entry with a null displayValue is skipped rather than drawn empty. A
      // list entry ignores its own displayValue and renders only its children.
      when {
        isHeading && displayValue != null -> ParagraphText(
          modifier = modifier.wrapContentSize(),
          text = displayValue,
          fontWeight = FontWeight.Bold,
        )
        isNormal && displayValue != null -> Row(
          modifier = modifier.wrapContentSize(),
          horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
          verticalAlignment = Alignment.Top,
        ) {
          // Only nested list entries get a bullet
          if (isBulleted && isNested) ParagraphText(text = "•")
          ParagraphText(text = displayValue)
        }
        // Each child is drawn with the same modifier and bullet setting but always marked nested.
        // A Normal child of a bulleted list gets a bullet, while a top-level Normal entry never
        // does. A null or empty list draws nothing, and lists inside lists keep recursing.
        isList -> list?.takeIf { it.isNotEmpty() }?.forEach {
          it.toCompose(
            modifier = modifier,
            isBulleted = isBulleted,
            isNested = true,
          )
        }
      }
    }
  }

  @Parcelize
  data class Level(
    @Json(name = "calories") val calories: Float? = null,
    @Json(name = "disclaimer") val disclaimer: String? = null,
    @Json(name = "description") val description: List<Description>? = null,
    @Json(name = "isDefault") val isDefault: Boolean? = null,
    @Json(name = "image") val image: MealPlanImage? = null,
    @Json(name = "days") val days: List<Day>? = null,
  ) : Parcelable {

    /**
     * Drawn in italics only when a disclaimer exists; an empty string is still drawn.
     */
    @Composable
    fun DisclaimerText(modifier: Modifier) {
      if (disclaimer != null) {
        ParagraphText(
          text = disclaimer,
          modifier = modifier,
          fontStyle = FontStyle.Italic,
        )
      }
    }

    @Parcelize
    data class Day(
      @Json(name = "heroImage") private val _heroImage: MealPlanImage? = null,
      @Json(name = "slots") val slots: List<Slot>? = null,
    ) : Parcelable {

      /**
       * Null when the day has no hero image, matching how the plan's imageUrl is derived.
       */
      @IgnoredOnParcel
      val heroImageUrl: String? = _heroImage?.largeSizeUrl

      @Parcelize
      data class Slot(
        @Json(name = "calories") val calories: Float? = null,
        @Json(name = "timeSlot") private val _timeSlot: String? = null,
        @Json(name = "description") val description: List<Description>? = null,
        @Json(name = "recipes") val recipes: List<Recipe>? = null,
      ) : Parcelable {

        /**
         * These checks are case-sensitive substring tests, so "Breakfast" also matches inside
         * longer slot names, while "breakfast" matches nothing.
         */
        @IgnoredOnParcel
        private val isBreakfast: Boolean = _timeSlot?.contains("Breakfast") ?: false

        @IgnoredOnParcel
        private val isAMSnack: Boolean = _timeSlot?.contains("AMSnack") ?: false

        @IgnoredOnParcel
        private val isPMSnack: Boolean = _timeSlot?.contains("PMSnack") ?: false

        @IgnoredOnParcel
        private val isEveningSnack: Boolean = _timeSlot?.contains("EveningSnack") ?: false

        @IgnoredOnParcel
        private val isLunch: Boolean = _timeSlot?.contains("Lunch") ?: false

        @IgnoredOnParcel
        private val isDinner: Boolean = _timeSlot?.contains("Dinner") ?: false

        @IgnoredOnParcel
        val displayValueStringRes: Int? = when {
          isBreakfast -> R.string.mealplans_slot_breakfast
          isAMSnack -> R.string.mealplans_slot_am_snack
          isPMSnack -> R.string.mealplans_slot_pm_snack
          isEveningSnack -> R.string.mealplans_slot_evening_snack
          isLunch -> R.string.mealplans_slot_lunch
          isDinner -> R.string.mealplans_slot_dinner
          else -> null
        }

        // All snack slots share one icon
        @IgnoredOnParcel
        val iconResId: Int? = when {
          // This uses the same precedence as displayValueStringRes, so a slot gets a label and an
          // icon of the same kind, or null for both.
          isBreakfast -> R.drawable.mealplans_ic_breakfast
          isAMSnack || isPMSnack || isEveningSnack -> R.drawable.mealplans_ic_snack
          isLunch -> R.drawable.mealplans_ic_lunch
          isDinner -> R.drawable.mealplans_ic_dinner
          else -> null
        }

        @Parcelize
        data class IngredientGroups(
          @Json(name = "ordinal") val ordinal: Float? = null,
          @Json(name = "name") val name: String? = null,
          @Json(name = "ingredients") val ingredients: List<Ingredient>? = null,
        ) : Parcelable

        @Parcelize
        data class Recipe(
          @Json(name = "recipeType") val recipeType: String? = null,
          @Json(name = "ordinal") val ordinal: Float? = null,
          @Json(name = "canonicalUrl") val url: String? = null,
          @Json(name = "brand") val brand: String? = null,
          @Json(name = "title") val title: String? = null,
          @Json(name = "description") val description: List<Description>? = null,
          @Json(name = "activeTime") val activeTime: Time? = null,
          @Json(name = "totalTime") val totalTime: Time? = null,
          @Json(name = "servings") val servings: RangedQuantity? = null,
          @Json(name = "instructions") val instructions: List<Description>? = null,
          @Json(name = "ingredientGroups") val ingredientGroups: List<IngredientGroups>? = null,
          @Json(name = "tips") val tips: List<Tip>? = null,
          @Json(name = "nutrition") val nutrition: List<Nutrition>? = null,
          @Json(name = "images") val images: List<MealPlanImage>? = null,
          @Json(name = "copyright") val copyright: String? = null,
        ) : Parcelable

        /**
         * The note field never appears in displayValue; only quantity, unit and item are combined.
         */
        @Parcelize
        data class Ingredient(
          @Json(name = "ordinal") val ordinal: Float? = null,
          @Json(name = "item") val item: String? = null,
          @Json(name = "note") val note: String? = null,
          @Json(name = "quantity") val quantity: RangedQuantity? = null,
          @Json(name = "unit") val unit: String? = null,
          @Json(name = "displayValue") private val _displayValue: String? = null,
        ) : Parcelable {

          // Built from quantity, unit and item when quantity and item are both present
          @IgnoredOnParcel
          val displayValue: String? = run {
            // The server's own displayValue is used whenever the quantity text or the item is
            // blank. Otherwise the parts are joined with single spaces and a blank unit is
            // dropped. For example, quantity text "2", unit "" and item "eggs" give "2 eggs",
            // while a missing quantity returns the raw server string, which may be null.
            return@run if (quantity?.displayValue.isNullOrBlank() || item.isNullOrBlank()) {
              _displayValue
            } else {
              listOfNotNull(
                quantity?.displayValue,
                unit.takeUnless { it.isNullOrBlank() },
                item,
              ).joinToString(" ")
            }
          }

          @Composable
          fun toCompose() {
            // Ingredients are always drawn bulleted, and nothing is drawn when no display text
            // could be built.
            if (displayValue != null) {
              Row(
                modifier = Modifier.wrapContentSize(),
                horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
                verticalAlignment = Alignment.Top,
              ) {
                ParagraphText(text = "•")
                ParagraphText(text = displayValue)
              }
            }
          }
        }

        @Parcelize
        data class Time(
          @Json(name = "minutes") val minutes: RangedQuantity? = null,
          @Json(name = "displayValue") private val _displayValue: String? = null,
        ) : Parcelable {

          /**
           * The server's displayValue is never used here. Null minutes, or a range with both
           * bounds null, render as "0m".
           */
          @IgnoredOnParcel
          val displayValue: String = "${minutes?.displayValue ?: 0}m"
        }

        @Parcelize
        data class RangedQuantity(
          @Json(name = "low") val low: Double? = null,
          @Json(name = "high") val high: Double? = null,
        ) : Parcelable {

          @IgnoredOnParcel
          val displayValue: String? = when {
            low != null && high == null -> low.toVulgarFraction()
            low == null && high != null -> high.toVulgarFraction()
            low == null && high == null -> null
            low == high -> low!!.toVulgarFraction().let { if (it == "0") "" else it }
            else -> "${low!!.toVulgarFraction()} - ${high!!.toVulgarFraction()}"
          }
        }

        /**
         * Tip passes its ordinal, text and computed displayValue up to Text, so readers of Text
         * see the combined string.
         */
        @Parcelize
        data class Tip(
          @Json(name = "tipType") val tipType: String? = null,
          @Json(name = "ordinal") override val ordinal: Float? = null,
          @Json(name = "text") override val text: String? = null,
          // Defaults to "tipType: text", or the text alone when there is no tip type
          override val displayValue: String? = when {
            /**
             * A blank or null text gives null even when a tip type is present, and Tip.toCompose
             * then draws nothing.
             */
            !text.isNullOrBlank() && !tipType.isNullOrBlank() -> "$tipType: $text"
            !text.isNullOrBlank() && tipType.isNullOrBlank() -> text
            else -> null
          },
        ) : Text(ordinal, text, displayValue) {

          @Composable
          fun toCompose(modifier: Modifier = Modifier) {
            if (displayValue != null) {
              ParagraphText(
                modifier = modifier,
                text = displayValue,
              )
            }
          }
        }

        /**
         * The JSON field "amount" fills quantity here, overriding the "quantity" key that the base
         * Quantity declares.
         */
        @Parcelize
        data class Nutrition(
          @Json(name = "name") val name: String? = null,
          @Json(name = "percentDailyValue") val percentDailyValue: Float? = null,
          @Json(name = "amount") override val quantity: Float? = null,
          @Json(name = "unit") override val unit: String? = null,
          @Json(name = "displayValue") override val displayValue: String? = null,
        ) : Quantity(quantity, unit, displayValue)

        /**
         * Open base for amounts with a unit; Nutrition overrides all three properties and passes
         * them up.
         */
        @Parcelize
        open class Quantity(
          @Json(name = "quantity") open val quantity: Float? = null,
          @Json(name = "unit") open val unit: String? = null,
          @Json(name = "displayValue") open val displayValue: String? = null,
        ) : Parcelable
      }
    }
  }
}
