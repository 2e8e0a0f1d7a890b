package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet
import kotlin.enums.EnumEntries

/**
 * The entries must not be empty, because the empty-result branch reads the first entry to get the
 * enum class.
 */
sealed class FeatureBit<T>(val entries: EnumEntries<T>) where T : Enum<T>, T : IFeatureBit {

    // Collects every flag whose bit is set in the given mask.
    fun toEnumSet(value: Long): EnumSet<T> {
        // A flag counts when it shares any set bit with the mask; bits that no entry declares are
        // ignored.
        val set: EnumSet<T> = entries.filter { (it.value and value) > 0L }.let { list ->
            if (list.isEmpty())
                // EnumSet.copyOf rejects an empty collection, so the element type comes from the
                // first entry instead.
                EnumSet.noneOf(entries.first().declaringJavaClass)
            else
                EnumSet.copyOf(list)
        }

        return set
    }
}
