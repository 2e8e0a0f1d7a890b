/*
 * Named text sizes, each holding an integer that CommonTextSizeKt renders in sp.
 */
package com.ixlato.lib.milton.common.theme

enum class CommonTextSize(val value: Int) {
    NANO(10),
    MICRO(12),
    SMALL(14),
    DEFAULT(16),
    MEDIUM(18),
    LARGE(20),
    XLARGE(24),
    XXLARGE(28),
    XXXLARGE(34)
}
