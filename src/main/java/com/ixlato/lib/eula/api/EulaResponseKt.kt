/*
 * Converts a parsed EulaResponse into the Parcelable EulaData model, grouping the three decline
 * fields into one nested DeclineData.
 */
@file:JvmName("EulaResponseKt")

package com.ixlato.lib.eula.api

import com.ixlato.lib.eula.model.EulaData

/**
 * Map the [EulaResponse] to an [EulaData] object.
 */
fun EulaResponse.toEulaData() : EulaData {
    // A null content list becomes an empty list, so EulaData content is never null, while every
    // other null field passes through unchanged.
    return EulaData(
        lastUpdated = lastUpdated,
        title = title,
        positiveButton = positiveButton,
        negativeButton = negativeButton,
        content = content ?: emptyList(),
        declineData = EulaData.DeclineData(
            title = declineTitle,
            body = declineMessage,
            buttonText = declineButtonText
        )
    )
}
