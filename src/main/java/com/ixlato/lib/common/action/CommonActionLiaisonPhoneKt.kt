/*
 * Turns a liaison phone action into a dial flow. The number dialled comes from the phone argument,
 * not from the action's number field.
 */
package com.ixlato.lib.common.action

import com.ixlato.lib.common.action.flow.FlowDialPhone
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.mvvm.Mvvm
import timber.log.Timber

fun CommonActionLiaisonPhone.toFlow(phone: String?): Mvvm.Flow =
        if (phone.isNullOrBlank()) {
            Timber.e("Error not a valid phone action: $this")
            Mvvm.Flow.None
        } else {
            val f = DhPhoneFormatter(phone)
            FlowDialPhone(f)
        }
