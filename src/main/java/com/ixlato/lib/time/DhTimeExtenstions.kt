/*
 * Extension functions convert between epoch seconds, epoch milliseconds, numeric or ISO strings
 * and threeten local dates and times, using the system zone unless one is given. Local values
 * reach milliseconds through whole epoch seconds, so any fraction of a second is dropped.
 */
package com.ixlato.lib.time

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun String?.toSeconds(): Long? {
    return this?.toLongOrNull()
}

/**
 * Reads the text as seconds, so "5" gives 5000; null or non-numeric text gives null.
 */
fun String?.toMilliseconds(): Long? {
    return this.toSeconds()?.let { it * 1000 }
}

fun Long.toSeconds(): Long {
    // Integer division truncates, so 1999 gives 1.
    return this / 1000
}

fun Long.toLocalDateTime(zone: ZoneId = ZoneId.systemDefault()): LocalDateTime {
    return Instant.ofEpochMilli(this).atZone(zone).toLocalDateTime()
}

fun LocalDateTime.toSeconds(zone: ZoneId = ZoneId.systemDefault()): Long {
    return atZone(zone).toEpochSecond()
}

fun LocalDateTime.toMilliseconds(zone: ZoneId = ZoneId.systemDefault()): Long {
    return toSeconds(zone).toMilliseconds()
}

fun Long.toLocalDate(zone: ZoneId = ZoneId.systemDefault()): LocalDate {
    return Instant.ofEpochMilli(this).atZone(zone).toLocalDate()
}

fun LocalDate.toSeconds(zone: ZoneId = ZoneId.systemDefault()): Long {
    return atStartOfDay().toSeconds(zone)
}

fun LocalDate.toMilliseconds(zone: ZoneId = ZoneId.systemDefault()): Long {
    return atStartOfDay().toMilliseconds(zone)
}

fun String.isoTimeStampToMillis(): Long {
    return Instant.parse(this).toEpochMilli()
}

fun Long.toMilliseconds(): Long {
    return this * 1000
}
