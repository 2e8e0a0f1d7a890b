package epic.mychart.android.library.accountsettings.accountsettings.passcode

import androidx.compose.runtime.internal.c
import androidx.compose.runtime.m

/**
 * Shared lambda instances for the passcode screens, created once and reused across compositions.
 */
internal object PasscodeSingletons {
    /**
     * Header image of the passcode workflow.
     */
    var headerImage: (Boolean, m, Int) -> Any? = c.c(-76495598, false, HeaderImageLambda1)

    /**
     * Header image of the manage passcode screen.
     */
    var manageHeaderImage: (Boolean, m, Int) -> Any? = c.c(-688831927, false, HeaderImageLambda2)

    /**
     * Title and description of the manage passcode screen.
     */
    var manageBody: (m, Int) -> Any? = c.c(-1097615370, false, ManagePasscodeLambda)
}
