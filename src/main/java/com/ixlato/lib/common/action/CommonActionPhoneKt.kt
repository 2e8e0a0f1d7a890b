/*
 * Bridges phone actions and DhPhoneFormatter: a non-blank number becomes a FlowDialPhone through a
 * formatter, and a formatter turns back into a CommonActionPhone built from its inputNumber.
 */
package com.ixlato.lib.common.action

import com.ixlato.lib.common.action.flow.FlowDialPhone
import com.ixlato.lib.component.utils.DhPhoneFormatter
import com.ixlato.lib.mvvm.Mvvm
import timber.log.Timber

fun CommonActionPhone.toFlow(): Mvvm.Flow =
        if (number.isNullOrBlank()) {
            Timber.e("Error not a valid phone action: $this")
            Mvvm.Flow.None
        } else {
            val f = DhPhoneFormatter(number)
            FlowDialPhone(f)
        }

/**
 * analyticPostfix keeps its null default.
 */
fun DhPhoneFormatter.toAction(): CommonActionPhone = CommonActionPhone(CommonActionPhone.TYPE, inputNumber)
