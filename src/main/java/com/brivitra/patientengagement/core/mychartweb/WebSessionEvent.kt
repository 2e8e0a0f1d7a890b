/*
 * Immutable description of a session action for the web layer: an event type plus the user,
 * patient and encounter contexts it applies to. The constructor is private, so events come only
 * from the companion factories. Each factory fixes one type and copies its arguments into the
 * event unchanged. The patient and encounter contexts may be null, but the user context is always
 * present.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext

/**
 * All properties are vals set once here, so an event cannot change after it is built.
 */
class WebSessionEvent private constructor(
    private val type: SessionEventType,
    private val userContext: UserContext,
    private val patientContext: PatientContext?,
    private val encounterContext: EncounterContext?
) {
    fun getEventType(): SessionEventType = type
    fun getNewUserContext(): UserContext = userContext
    fun getNewPatientContext(): PatientContext? = patientContext
    fun getNewEncounterContext(): EncounterContext? = encounterContext

    /**
     * Apart from the clear context factory, every factory takes the same three arguments and
     * differs from the others only in the type it assigns.
     */
    companion object {
        fun createInitSessionEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.INIT_SESSION,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }

        /**
         * Cleanup and logout cleanup carry identical data; only the type tells a consumer which of
         * the two to perform.
         */
        fun createCleanupSessionEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.CLEANUP_SESSION,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }

        fun createLogoutCleanupSessionEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.LOGOUT_CLEANUP_SESSION,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }

        fun createSwitchContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.SWITCH_CONTEXT,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }

        /**
         * Keep alive carries full contexts like the other factories, though only the type
         * distinguishes it.
         */
        fun createKeepAliveEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.KEEP_ALIVE,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }

        /**
         * The only factory without parameters: it builds a fresh UserContext and sets the patient
         * and encounter contexts to null, so nothing from the caller is carried.
         */
        fun createClearSessionContextEvent(): WebSessionEvent {
            return WebSessionEvent(SessionEventType.CLEAR_SESSION_CONTEXT, UserContext(), null, null)
        }

        /**
         * The session context sync and the encounter sync take identical arguments and differ only
         * in the type set.
         */
        fun createSynchronizeSessionContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.SYNCHRONIZE_SESSION_CONTEXT,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }

        fun createSynchronizeEncounterContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                type = SessionEventType.SYNCHRONIZE_ENCOUNTER_CONTEXT,
                userContext = userContext,
                patientContext = patientContext,
                encounterContext = encounterContext
            )
        }
    }

    /**
     * Each factory above assigns exactly one of these constants. Their declaration order fixes
     * their ordinal values and the order that values() returns.
     */
    enum class SessionEventType {
        INIT_SESSION,
        SWITCH_CONTEXT,
        CLEANUP_SESSION,
        LOGOUT_CLEANUP_SESSION,
        KEEP_ALIVE,
        SET_UP_LOGOUT,
        CLEAR_SESSION_CONTEXT,
        SYNCHRONIZE_SESSION_CONTEXT,
        SYNCHRONIZE_ENCOUNTER_CONTEXT
    }
}
