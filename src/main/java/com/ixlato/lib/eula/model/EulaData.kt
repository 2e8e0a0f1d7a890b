package com.ixlato.lib.eula.model

import android.os.Parcelable
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonButton
import kotlinx.parcelize.Parcelize

/**
 * Holds the EULA title, content, buttons and decline details.
 */
@Parcelize
data class EulaData(
    val lastUpdated: Long?,
    val title: String?,
    val positiveButton: CommonButton?,
    val negativeButton: CommonButton?,
    val content: List<CommonListItem>,
    val declineData: DeclineData
) : Parcelable {

    /**
     * Title, message and button text shown when the EULA is declined.
     */
    @Parcelize
    data class DeclineData(
        val title: String?,
        val body: String?,
        val buttonText: String?
    ) : Parcelable
}
