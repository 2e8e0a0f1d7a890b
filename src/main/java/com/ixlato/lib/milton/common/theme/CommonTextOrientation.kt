/*
 * Lists centre, start and end as the allowed text alignments.
 */
package com.ixlato.lib.milton.common.theme

/**
 * Represents the alignment of text.
 */
enum class CommonTextOrientation {
    CENTER, START, END
}
