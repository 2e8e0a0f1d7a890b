package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.brivitra.patientengagement.core.compose.resourceText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import com.brivitra.patientengagement.core.R as CoreR

// Holds the composable lambdas used by the org selection header view.
object OrgSelectionHeaderLambdas {
    /**
     * Placeholder text in the search bar
     **/
    val searchPlaceholderLambda: @Composable () -> Unit = {
        resourceText(
            R.string.wp_org_selection_search_bar_placeholder,
            color = FontRamp.Subtle
        )
    }

    /**
     * Icon in the search bar
     **/
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(CoreR.drawable.wp_ic_search),
            contentDescription = ""
        )
    }

    /**
     * Label of the preferences overflow menu item
     **/
    val preferencesItemLambda: @Composable RowScope.() -> Unit = {
        resourceText(
            R.string.wp_menu_preferences,
            color = FontRamp.Body
        )
    }
}
