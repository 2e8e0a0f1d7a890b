package epic.mychart.android.library.location.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.checkRequired
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.location.AppointmentArrivalStorage
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.location.services.ArrivalAuditServiceLocator
import epic.mychart.android.library.prelogin.WebServer
import java.util.Date

/**
 * Keeps per-appointment arrival audit state (current CSN, claimed audit bits, stored events),
 * persisted encrypted per organization and held in a single in-memory instance.
 */
internal class AppointmentArrivalEventTracker {

    /**
     * value is the event code sent in ArrivalEvent.eventType. auditFlag is a distinct bit for
     * events that may be audited only once per CSN, and 0 for events sent every time.
     */
    enum class ArrivalEventType(val value: Int, val auditFlag: Long) {
        VISIT_TRACKED(10, 0b00000001),
        VISIT_NOTIFIED(11, 0b00000010),
        VISIT_PROMPTED(12, 0b00000000),
        VISIT_SNOOZED(13, 0b00000000),
        VISIT_DECLINED(14, 0b00000000),
        UNKNOWN (99, 0b00000000);

        companion object {
            /**
             * Any code not listed maps to UNKNOWN, whose auditFlag of 0 means it is never
             * deduplicated.
             */
            fun fromValue(type: Int): ArrivalEventType {
                return when (type) {
                    10 -> VISIT_TRACKED
                    11 -> VISIT_NOTIFIED
                    12 -> VISIT_PROMPTED
                    13 -> VISIT_SNOOZED
                    14 -> VISIT_DECLINED
                    else -> UNKNOWN
                }
            }
        }
    }

    @SerializedName("TrackingCSN")
    private var trackingCSN: String? = null

    @SerializedName("TrackingFlag")
    private var trackingFlag: Long = 0b00000000

    @SerializedName("StoredEvent")
    private var storedEvents: ArrayList<ArrivalEvent> = ArrayList()

    /**
     * Failures while serializing or encrypting are swallowed, so the tracker may then exist only
     * in memory.
     */
    private fun saveTracker(context: Context, orgId: String?) {
        try {
            val trackerString: String = GsonUtil.createGson().toJson(this)
            if (!StringUtils.isNullOrEmpty(trackerString)) {
                AppointmentArrivalStorage.getInstance().saveEventTracker(context, orgId, EncryptionUtil.encrypt(trackerString, EncryptionUtil.KEY))
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * A different CSN (compared case-insensitively) starts a new visit: the claimed audit bits and
     * any stored events from the previous CSN are dropped.
     */
    private fun updateCsn(csn: String) {
        if (!StringUtils.equalsIgnoreCaseNullSafe(csn, trackingCSN)) {
            this.trackingCSN = csn
            this.trackingFlag = 0b00000000
            this.storedEvents.clear()
        }
    }

    /**
     * Returns true when the event may be sent. Events with a zero auditFlag are always allowed; a
     * nonzero flag is allowed once per CSN, since the bit stays set in trackingFlag until
     * updateCsn resets it.
     */
    private fun tryClaimAuditFlag(event: ArrivalEventType): Boolean {
        if (event.auditFlag > 0) {
            // Kotlin's "and" is an infix call, so this reads auditFlag and (trackingFlag > 0), not
            // (auditFlag and trackingFlag) > 0.
            if (event.auditFlag and this.trackingFlag > 0) { //flag already set
                return false
            } else {
                this.trackingFlag = this.trackingFlag or event.auditFlag
            }
        }

        return true
    }

    companion object ArrivalEventRecorder {
        private var instance: AppointmentArrivalEventTracker? = null

        fun recordArrival(context: Context, arrivalEventType: ArrivalEventType, appt: MonitoredForArrivalAppointment) {
            // Events lacking an organization, CSN or patient index are dropped without recording
            // anything.
            val requirementsUnmet = checkRequired (
                !StringUtils.isNullOrEmpty(appt.orgID),
                !StringUtils.isNullOrEmpty(appt.csn),
                !StringUtils.isNullOrEmpty(appt.patientIndex.toString())
                )
            if (requirementsUnmet != null) {
                return
            }

            val orgId = appt.orgID
            val csn = appt.csn
            initTracker(context, orgId, csn)
            val tracker = instance

            // Only the first arrival for the current CSN is kept; later arrivals for the same CSN
            // are ignored until the CSN changes.
            if (tracker != null && tracker.storedEvents.size <= 0) {
                tracker.storedEvents.add(
                    ArrivalEvent(
                        arrivalEventType.value,
                        Date(),
                        appt.csn,
                        appt.patientIndex,
                        AppointmentLocationManager.SelfArrivalMechanism.getValue(appt.selfArrivalMechanism)
                    )
                )
                tracker.saveTracker(context, appt.orgID)
            }
        }

        fun recordEvent(context: Context, eventType: ArrivalEventType, csn: String, patientIndex: Int, selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism) {
            sendEvents(
                context,
                arrayListOf(
                    ArrivalEvent(
                        eventType.value,
                        Date(),
                        csn,
                        patientIndex,
                        AppointmentLocationManager.SelfArrivalMechanism.getValue(selfArrivalMechanism)
                    )
                )
            )
        }

        fun sendStoredEvents(context: Context, orgId: String) {
            // The instance is loaded from storage only once; later calls reuse it even if orgId
            // differs.
            if (instance == null) {
                instance =
                    AppointmentArrivalStorage.getInstance().getEventTracker(context, orgId)
            }
            val tracker = instance
            // Stored events are sent but never cleared here; resending is limited by the audit
            // flags in recordIfNew.
            if (tracker != null && tracker.storedEvents.size > 0) {
                sendEvents(context, tracker.storedEvents)
            }
        }

        private fun initTracker(context: Context, orgId: String, csn: String) {
            if (instance == null) {
                instance =
                    AppointmentArrivalStorage.getInstance().getEventTracker(context, orgId)
            }

            instance?.updateCsn(csn)
        }

        private fun recordIfNew(context: Context, orgId: String, csn: String, arrivalEventType: Int): Boolean {
            if (arrivalEventType != ArrivalEventType.VISIT_TRACKED.value && arrivalEventType != ArrivalEventType.VISIT_NOTIFIED.value) {
                //we only check for previously-recorded events for tracked and notified - everything else gets sent whenever it occurs
                return true
            }
            initTracker(context, orgId, csn)
            val tracker = instance
            if (tracker?.tryClaimAuditFlag(ArrivalEventType.fromValue(arrivalEventType)) == true) {
                instance?.saveTracker(context, orgId)
                return true
            }
            return false
        }

        fun sendEvents(context: Context, events: ArrayList<ArrivalEvent>) {
            val userContext: UserContext? = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.userContext
            // Events are discarded, not queued, unless the user is fully authenticated, the audit
            // service is available, and a user context and active server exist.
            val requirementsUnmet = checkRequired (
                WPAPIUserManager.getAuthenticationStatus() === WPAPIAuthenticationStatus.FULLY_AUTHENTICATED,
                WPUser.isServiceAvailable(EpicServicesAvailable2022.ARRIVAL_EVENT_AUDIT),
                userContext != null,
                WebServer.currentServer != null
            )

            if (requirementsUnmet != null) {
                return
            }

            val eventArray = mutableListOf<ArrivalEvent>()
            for (event in events) {
                // Only VISIT_TRACKED and VISIT_NOTIFIED are deduplicated here; claiming a flag
                // also saves the tracker, so the claim holds before the send task runs.
                if (recordIfNew(context, WebServer.currentServer!!.orgId, event.csn, event.eventType)) {
                    eventArray.add(event)
                }
            }

            // An empty list after deduplication means there is nothing to send, so no service task
            // is created.
            if (eventArray.size == 0) {
                return
            }

            val task = ArrivalAuditServiceLocator.getInstance().buildAuditArrivalEventRequest(userContext, eventArray.toTypedArray() )
            task.run()
        }
    }
}
