/*
 * An item that can be parceled and draws itself, sending user actions back through onAction.
 */
package com.ixlato.lib.milton.compose

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction

interface CommonLazyItem : Parcelable {

    @Composable
    fun createComposable(modifier: Modifier, onAction: (CommonAction) -> Unit)
}
