/*
 * Decides messaging access from the patient context and builds web-view fragments for the
 * outpatient conversation pages. The compose page opens the COMPOSE route for one provider, and
 * the encounter messages page opens the LIST route with the encounter's two identifiers. Encounter
 * access reuses the patient check, since an encounter context is passed where a patient context is
 * expected. The other interface members all throw UnsupportedOperationException, so callers must
 * stay on the four implemented ones.
 */
package com.brivitra.patientengagement.messaging

import android.content.Context
import android.os.Bundle
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import java.util.Locale

/**
 * The messaging component: opens the organization's outpatient conversation web pages (asking a
 * provider a question, an encounter's messages) and tells whether the patient may message.
 * Only the members the program calls are served.
 */
class MessagingComponentAPI : IMessagingComponentAPI {

    /**
     * Checked in order: a missing organization or patient gives NOT_AUTHENTICATED before security
     * is looked at. A patient and organization present but without the INBOX security point gives
     * MISSING_SECURITY.
     */
    override fun getMessagingAccess(context: PatientContext): ComponentAccessResult {
        val patient = context.patient
        return when {
            context.organization == null || patient == null -> ComponentAccessResult.NOT_AUTHENTICATED
            !patient.hasSecurityPoint(SEC_PT_INBOX) -> ComponentAccessResult.MISSING_SECURITY
            else -> ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    override fun getEncounterMessagingAccess(encounterContext: EncounterContext): ComponentAccessResult =
        getMessagingAccess(encounterContext)

    /** The question page for the provider (the one asked of the provider's messaging organization). */
    override fun createMessageComposeFragment(context: PatientContext, componentContext: Context, provider: IMessagingComponentAPI.IMessageProvider?): MyChartWebViewFragment {
        // A null provider gives no organization, no id parameter, no title and a non-external
        // manager, so the page opens with the route alone.
        val organization = provider?.peOrganizationForMessage
        // A null id yields null parameters, not an empty list.
        val parameters = provider?.id?.let { listOf(Parameter("id", it)) }
        val args = MyChartWebArgs(context, context, OutpatientConversationMode.COMPOSE.routeName, parameters, organization)
        // A missing organization counts as not external.
        val manager = OutpatientConversationWebViewFragmentManager(OutpatientConversationMode.COMPOSE, organization?.isExternal ?: false)
        return MyChartWebViewFragment.newInstance(args, manager, provider?.name, MyChartWebViewFragment.ButtonStyle.CLOSE)
    }

    /** The conversations of the encounter; the last argument is the title the caller shows. */
    override fun createEncounterMessagesFragment(encounterContext: EncounterContext, componentContext: Context, providerId: String): MyChartWebViewFragment {
        val encounter = encounterContext.encounter
        val parameters = encounter?.let {
            listOf(Parameter("NowEncounterCSN".lowercase(Locale.ROOT), it.identifier),
                Parameter("NowEncounterUCI".lowercase(Locale.ROOT), it.secondaryIdentifier))
        }
        // A null encounter gives null parameters, so the LIST route gets no encounter identifiers.
        val args = MyChartWebArgs(encounterContext, encounterContext, encounterContext, OutpatientConversationMode.LIST.routeName, parameters)
        return MyChartWebViewFragment.newInstance(args, OutpatientConversationWebViewFragmentManager(OutpatientConversationMode.LIST),
            providerId, MyChartWebViewFragment.ButtonStyle.CLOSE)
    }

    /**
     * Like every member below it, this throws UnsupportedOperationException at once; a caller that
     * reaches it crashes unless it catches that exception.
     */
    override fun createMessageThreadFragment(context: PatientContext, componentContext: Context, topicId: String): MyChartWebViewFragment = notCalled()

    override fun createMessageInboxFragment(context: PatientContext, componentContext: Context, isProxy: Boolean): MyChartWebViewFragment = notCalled()

    override fun createMessageListFragment(context: PatientContext, componentContext: Context, unencryptedProviderIds: List<String>): MyChartWebViewFragment = notCalled()

    override fun buildProviderArgs(context: PatientContext, title: String?): Bundle = notCalled()

    override fun buildMessageArgs(context: PatientContext, title: String?, url: String?): Bundle = notCalled()

    override fun buildProviderMessageArgs(context: PatientContext, provider: IMessagingComponentAPI.IMessageProvider?): Bundle = notCalled()

    override fun buildComposeArgs(context: PatientContext, providerId: String, sourceScreen: String?): Bundle = notCalled()

    override fun buildReplyArgs(context: PatientContext, topicId: String?, topicTitle: String?, isEncounter: Boolean, myChartUrl: String?): Bundle = notCalled()

    override fun createMessagesFragment(context: PatientContext, componentContext: Context): MyChartWebViewFragment = notCalled()

    override fun createNewMessageFragment(context: PatientContext, componentContext: Context): MyChartWebViewFragment = notCalled()

    /** Members of the interface that nothing in the program asks for. */
    private fun notCalled(): Nothing = throw UnsupportedOperationException("Not used by this program")

    private companion object {
        // The security point that getMessagingAccess requires of the patient.
        const val SEC_PT_INBOX = "INBOX"
    }
}
