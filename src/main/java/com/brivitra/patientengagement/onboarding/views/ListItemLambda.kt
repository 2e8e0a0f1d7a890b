/*
 * Turns an index into the transformed list item at that index; an index outside the list throws.
 */
package com.brivitra.patientengagement.onboarding.views

private class ListItemLambda(
    private val transform: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {

    fun getItem(i: Int): Any? {
        return transform(items[i])
    }

    override fun invoke(p1: Int): Any? {
        return getItem(p1)
    }
}
