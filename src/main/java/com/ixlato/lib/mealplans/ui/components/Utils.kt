/*
 * Rounds a Double to a whole part plus the nearest fraction in the fractions table. The table is
 * scanned from largest to smallest, and the first midpoint the fractional part exceeds picks the
 * fraction.
 */
package com.ixlato.lib.mealplans.ui.components

import kotlin.math.abs
import kotlin.math.sign

/**
 * Formats a number into its vulgar fraction form, rounded to the nearest fraction in [fractions]
 */
fun Double.toVulgarFraction(): String {
  // toInt truncates toward zero, so -2.3 gives -2 and a fractional part of 0.3, and the result is
  // "-2 ⅓".
  val floor = toInt()
  val sign = this.sign.toInt()
  val fraction = abs(this) - abs(floor)

  for (i in 1 until fractions.size) {
    // Example for 2.3: the fractional part of 0.3 first exceeds (1/3 + 1/4) / 2 ≈ 0.29, so the
    // method returns "2 ⅓".
    if (fraction > (fractions[i].second + fractions[i - 1].second) / 2) {
      if (fractions[i - 1].second == 1.0) {
        // Rounds away from zero to the next whole number.
        return "${floor + sign}"
      } else {
        return if (floor != 0) "$floor ${fractions[i - 1].first}" else fractions[i - 1].first
      }
    }
  }

  // Reached when the fractional part is at most 0.05, the midpoint between ⅒ and 0.
  return "$floor"
}

/**
 * Must stay in descending order and start at 1.0 and end at 0.0, since each pair of neighbours
 * sets the midpoint used for rounding.
 */
private val fractions = listOf(
    "" to 1.0,
    "⅞" to 7.0 / 8.0,
    "⅚" to 5.0 / 6.0,
    "⅘" to 4.0 / 5.0,
    "¾" to 3.0 / 4.0,
    "⅔" to 2.0 / 3.0,
    "⅝" to 5.0 / 8.0,
    "⅗" to 3.0 / 5.0,
    "½" to 1.0 / 2.0,
    "⅖" to 2.0 / 5.0,
    "⅜" to 3.0 / 8.0,
    "⅓" to 1.0 / 3.0,
    "¼" to 1.0 / 4.0,
    "⅕" to 1.0 / 5.0,
    "⅙" to 1.0 / 6.0,
    "⅐" to 1.0 / 7.0,
    "⅛" to 1.0 / 8.0,
    "⅑" to 1.0 / 9.0,
    "⅒" to 1.0 / 10.0,
    "" to 0.0
)
