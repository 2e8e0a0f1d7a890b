/*
 * Formats and parses the search fields' dates as two-digit-year "MM/dd/yy" text. Parsing returns
 * null instead of throwing, and the file also holds the dropdown padding sizes.
 */
package com.ixlato.lib.milton.common.search

import androidx.compose.ui.unit.dp
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * With the reduced "yy" year, parsing reads two digits into 2000–2099, so "03/15/24" becomes
 * 2024-03-15.
 */
private val commonSearchDateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yy")
internal val MatchDropdownPaddingHorizontal = 16.dp
internal val MatchDropdownPaddingVertical = 4.dp

/**
 * @return this [LocalDate] as a String with the format defined in [commonSearchDateTimeFormatter]
 */
internal fun LocalDate.format(): String {
  return this.format(commonSearchDateTimeFormatter)
}

/**
 * It will try to parse the string into a [LocalDate].
 * If it succeeded, return the LocalDate instance, else returns null.
 */
internal fun String?.parseToLocalDate(): LocalDate? {
  return try {
    this?.let { LocalDate.parse(it, commonSearchDateTimeFormatter) }
  } catch (e: DateTimeParseException) {
    // Only DateTimeParseException is turned into null here, and a null receiver also gives null
    // through the safe call.
    null
  }
}
