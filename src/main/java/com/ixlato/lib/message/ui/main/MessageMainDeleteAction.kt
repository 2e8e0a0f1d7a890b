/*
 * A parcelable action that carries one message's id and subject as a CommonAction.
 */
package com.ixlato.lib.message.ui.main

import com.ixlato.lib.common.action.CommonAction
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageMainDeleteAction(
    val id: String,
    val subject: String
) : CommonAction
