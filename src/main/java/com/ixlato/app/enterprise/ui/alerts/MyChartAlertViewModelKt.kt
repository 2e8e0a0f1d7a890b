/*
 * Merges rebuilt alert sections into the existing list by style id, keeping the existing order and
 * appending sections that are new.
 */
@file:JvmName("MyChartAlertViewModelKt")

package com.ixlato.app.enterprise.ui.alerts

import com.ixlato.app.enterprise.ui.alerts.model.EpicAlertSection

/**
 * Keeps the order of the existing sections, replacing each one with its rebuilt version when
 * there is one, and appends the rebuilt sections that were not present yet.
 */
fun mergeCurrentAlertSectionsWithNewAlertSections(
    existingAlertSections: List<EpicAlertSection>,
    builtOutAlertSections: List<EpicAlertSection>
): List<EpicAlertSection> {
    val incomingSections = builtOutAlertSections.toMutableList()

    val mergedList = buildList {
        existingAlertSections.forEach { existing ->
            val matchingIncomingSectionIndex =
                incomingSections.indexOfFirst { incoming -> incoming.style.id == existing.style.id }

            if (matchingIncomingSectionIndex >= 0) {
                // removeAt makes each rebuilt section count once; for example, existing [A, B] and
                // rebuilt [B', C] give [A, B', C], with C appended after the loop.
                add(incomingSections.removeAt(matchingIncomingSectionIndex))
            } else {
                add(existing)
            }
        }
    }

    return mergedList.toMutableList().apply {
        addAll(incomingSections)
    }
}
