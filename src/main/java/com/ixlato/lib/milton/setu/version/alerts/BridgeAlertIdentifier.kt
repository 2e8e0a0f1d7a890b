/*
 * Maps alert objects to a fixed set of named identifiers, and maps text back to those identifiers.
 * Each constant overrides isType. Most constants convert the alert with toMyChart and check the
 * result against one alert interface, so a caller can test any alert against whichever constant it
 * holds. Identifiers move as lowercase text through toString and are read back with
 * fromIdentifier, which uppercases before the lookup, so the two round-trip for every constant.
 */
package com.ixlato.lib.milton.setu.version.alerts

import com.ixlato.lib.milton.setu.version.wrapper.toMyChart
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert

import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert
import epic.mychart.android.library.api.alerts.IWPFastPassOfferExpiredAlert
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert
import epic.mychart.android.library.api.alerts.IWPJoinResearchStudiesAlert
import epic.mychart.android.library.api.alerts.IWPNewBillingLettersAlert
import epic.mychart.android.library.api.alerts.IWPNewBillingStatementsAlert
import epic.mychart.android.library.api.alerts.IWPNewCommunityConnectionAlert
import epic.mychart.android.library.api.alerts.IWPNewEstimatesAlert
import epic.mychart.android.library.api.alerts.IWPNewFinancialAssistanceLettersAlert
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert
import epic.mychart.android.library.api.alerts.IWPNewReleasedDocumentAlert
import epic.mychart.android.library.api.alerts.IWPNoEmailOnFileAlert
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert
import epic.mychart.android.library.api.alerts.IWPPaperlessSignupAlert
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert
import epic.mychart.android.library.api.alerts.IWPQuestionnaireRemindersAlert
import epic.mychart.android.library.api.alerts.IWPRxRefillsDeliveredAlert
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyAlert
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyForPickupAlert
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert
import epic.mychart.android.library.api.alerts.IWPToDoChangeTaskAlert
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert
import epic.mychart.android.library.api.alerts.IWPVisitSummaryAlert

import timber.log.Timber

/**
 * Constants are looked up by name in fromIdentifier, so renaming one changes both the text it
 * accepts and the text toString produces.
 */
enum class BridgeAlertIdentifier {
    BILLING_AUTO_PAY_ERRORS {
        // Converts the alert and tests the converted object rather than the wrapper; most
        // constants below follow this pattern with their own interface.
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPBillingAutopayErrorsAlert
    },
    BILLING_BALANCE_DUE {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPBillingBalanceDueAlert
    },
    FAST_PASS_OFFER {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPFastPassOfferAlert
    },
    FAST_PASS_OFFER_EXPIRED {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPFastPassOfferExpiredAlert
    },
    HEALTH_REMINDERS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPHealthRemindersAlert
    },
    INPATIENT_LABS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPInpatientLabsAlert
    },
    JOIN_RESEARCH_STUDIES {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPJoinResearchStudiesAlert
    },
    NEW_BILLING_LETTERS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewBillingLettersAlert
    },
    NEW_BILLING_STATEMENTS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewBillingStatementsAlert
    },
    NEW_COMMUNITY_CONNECTION {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewCommunityConnectionAlert
    },
    NEW_ESTIMATES {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewEstimatesAlert
    },
    NEW_FINANCIAL_ASSISTANCE_LETTERS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewFinancialAssistanceLettersAlert
    },
    NEW_INSURANCE_INVOICES {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewInsuranceInvoicesAlert
    },
    NEW_LETTERS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewLettersAlert
    },
    NEW_MESSAGES {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewMessagesAlert
    },
    NEW_RELEASED_DOCUMENT {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNewReleasedDocumentAlert
    },
    NO_EMAIL_ON_FILE {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPNoEmailOnFileAlert
    },
    OUTPATIENT_LABS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPOutpatientLabsAlert
    },
    PAPERLESS_SIGNUP {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPPaperlessSignupAlert
    },
    PASSWORD_EXPIRE {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPPasswordExpireAlert
    },
    PROXY_ACCESS_EXPIRATION {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPProxyAccessExpirationAlert
    },
    QUESTIONNAIRE_REMINDERS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPQuestionnaireRemindersAlert
    },
    RX_REFILLS_DUE {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPRxRefillsDueAlert
    },
    RX_REFILLS_DELIVERED {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPRxRefillsDeliveredAlert
    },
    RX_REFILLS_READY {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPRxRefillsReadyAlert
    },
    RX_REFILLS_READY_FOR_PICKUP {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPRxRefillsReadyForPickupAlert
    },
    SCHEDULING_TICKET {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPSchedulingTicketAlert
    },
    TASK {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPTodoTasksAlert
    },
    TASK_CHANGE {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPToDoChangeTaskAlert
    },
    TELEMEDICINE {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPTelemedicineAlert
    },
    UPCOMING_APPOINTMENTS {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPUpcomingAppointmentsAlert
    },
    UPDATE_NOTIFICATION_PREFERENCES {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPUpdateNotificationPreferencesAlert
    },
    VISIT_SUMMARY {
        override fun isType(alert: EpicWPAlert) = toMyChart(alert) is IWPVisitSummaryAlert
    };

    /**
     * Each constant's test runs on its own, and nothing here stops one alert from matching more
     * than one constant, so a caller that needs a single identifier must choose one itself.
     */
    abstract fun isType(alert: EpicWPAlert): Boolean

    /**
     * Lowercases the enum name, so NEW_MESSAGES becomes "new_messages", which is the form
     * fromIdentifier accepts back; anything that prints or compares constants as text sees this
     * lowercase form.
     */
    override fun toString() = super.toString().lowercase()

    companion object {
        // Returns null instead of throwing for text that names no constant, including the empty
        // string. For example, "rx_refills_due" gives RX_REFILLS_DUE, while "rx refills due" fails
        // because the spaces are kept.
        fun fromIdentifier(identifier: String): BridgeAlertIdentifier? {
            return try {
                // Kotlin's uppercase() ignores the default locale, so the lookup does not vary
                // with the device language; apart from case, the text must match the constant name
                // exactly, underscores included.
                identifier.uppercase().let { BridgeAlertIdentifier.valueOf(it) }
            } catch (e: IllegalArgumentException) {
                // Each unknown identifier is logged as an error along with the exception, so a
                // list with several unknown entries logs once per entry.
                Timber.e(e, "Error parsing epic alert for identifier: $identifier")
                null
            }
        }

        // Drops identifiers that fromIdentifier rejects and keeps the rest in input order,
        // duplicates included; for example, ["task", "bogus", "task"] gives [TASK, TASK], and an
        // empty list gives an empty list.
        fun fromIdentifiers(identifiers: List<String>): List<BridgeAlertIdentifier> {
            return identifiers.mapNotNull { fromIdentifier(it) }
        }
    }
}
