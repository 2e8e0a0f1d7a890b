package com.brivitra.patientengagement.core.extensions

import java.util.AbstractSequentialList

/**
 * Retains only the first element of a mutable linked list and removes all of
 * the others. If the list is empty or its first element is null, does nothing.
 */
fun <T> AbstractSequentialList<T>.retainFirstElement() {
    // A null first element ends here too, so a list that starts with null is left untouched.
    val firstElement = firstOrNull() ?: return

    clear()
    // Clearing before adding leaves exactly one element, the saved first one.
    add(firstElement)
}
