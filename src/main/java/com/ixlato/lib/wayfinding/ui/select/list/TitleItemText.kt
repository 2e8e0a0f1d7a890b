/*
 * Text helpers of the wayfinding select lists: a server title shown in sentence case.
 */
package com.ixlato.lib.wayfinding.ui.select.list

/**
 * The first character upper case and the rest lower case: "FREQUENTLY USED" gives
 * "Frequently used".
 */
internal fun String.toSentenceCase(): String =
    lowercase().replaceFirstChar { it.titlecase() }
