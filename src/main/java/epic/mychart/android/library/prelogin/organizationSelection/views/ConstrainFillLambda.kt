/*
 * Gives an element a shared constraint block that pins it between the parent's top and bottom
 * edges, with its width filling the horizontal constraints.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ConstrainFillLambda : (ConstrainScope) -> Unit {
    private fun constrainFill(constrainAs: ConstrainScope) = with(constrainAs) {
        bottom.linkTo(parent.bottom)
        top.linkTo(parent.top)
        width = Dimension.fillToConstraints
    }

    override fun invoke(p1: ConstrainScope) {
        constrainFill(p1)
    }
}
