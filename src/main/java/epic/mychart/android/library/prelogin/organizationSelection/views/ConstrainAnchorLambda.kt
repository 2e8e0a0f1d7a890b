/*
 * Supplies a reusable ConstraintLayout constraint block that places an element between the
 * parent's top edge and the given anchor's bottom edge.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Implementing the function type directly lets an instance be passed wherever a constrainAs lambda
 * is expected.
 */
internal class ConstrainAnchorLambda(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    private fun constrain(constrainAs: ConstrainScope) = with(constrainAs) {
        top.linkTo(parent.top)
        bottom.linkTo(anchor.bottom)
    }

    override fun invoke(p1: ConstrainScope) {
        constrain(p1)
    }
}
