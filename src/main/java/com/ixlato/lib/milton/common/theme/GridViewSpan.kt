package com.ixlato.lib.milton.common.theme

/**
 * Defines the requirements for an object to define how it spans on a grid view.
 */
interface GridViewSpan {

    /**
     * Controls the number of columns this item will span.
     * Setting this to null will cause item to only span one column.
     */
    val column: Int?

    /**
     * Controls the number of rows this item will span.
     * Setting this to null will cause item to only span one row.
     */
    val row: Int?
}
