package com.brivitra.patientengagement.core.session.theme

import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Resolves theme colors from branded assets; null means the key is unset or absent.
 */
fun interface IBrandedColorProvider {
    /**
     * Gets the color ARGB as set for a given key in branded assets, or null.
     */
    fun getColor(color: IPETheme.BrandedColor): Int?
}
