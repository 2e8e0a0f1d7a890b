/*
 * A major.minor.patch version that feature flags compare with the app's version. parse reads the
 * leading numbers of a version name ("9.9.0", "9.9", "9.9.0-beta"); a missing part counts as 0.
 */
package com.ixlato.lib.milton.shared.common

data class SemVer(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVer> {

    override fun compareTo(other: SemVer): Int =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })

    fun isGreaterThanOrEqualTo(other: SemVer): Boolean = this >= other

    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        fun parse(version: String): SemVer {
            val parts = version.trim()
                .substringBefore('-')
                .substringBefore('+')
                .split('.')
                .map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
            return SemVer(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
        }
    }
}
