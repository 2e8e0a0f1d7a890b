/*
 * Holds one shared constraint block that only attaches an element's top edge to its parent's top
 * edge.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainTopLambda : (ConstrainScope) -> Unit {
    private fun constrainTop(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
    }

    override fun invoke(p1: ConstrainScope) {
        constrainTop(p1)
    }
}
