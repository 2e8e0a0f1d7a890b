/*
 * An item of an indexable list: its first character places it under a section of the fast-scroll index.
 */
package com.ixlato.lib.component.recycler.indexable

interface IDhIndex {
    val sectionIndex: String
}
