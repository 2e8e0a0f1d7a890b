/*
 * Maps an appointment to one of six display configurations and, for each one, supplies the ordered
 * lists of detail sections, "Get ready" items and "While you wait" items the UI should show.
 * displayConfigurationForAppointment picks the constant by testing the appointment's flags in a
 * fixed precedence. Callers then ask that constant for its three lists, where list order is
 * display order. Every constant overrides all three abstract methods by building a new ArrayList
 * with an instance-initializer block. Each call therefore returns a fresh, mutable list that a
 * caller can change without affecting later calls.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * States of appointment information for the UI to display
 */
public enum AppointmentDisplayConfiguration {
    /**
     * standard upcoming/future/past appointment
     */
    REGULAR {
        // REGULAR has the longest section list and is the only configuration that includes
        // VISIT_MODE, WAIT_LIST_OFFER, VIDEO_VISIT_QUEUE_TIME and WHILE_YOU_WAIT.
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // The double-brace form declares an anonymous ArrayList subclass whose initializer
            // adds the entries in order, so CANCELLED_INDICATOR is element 0 and GET_READY is
            // element 13 of these fourteen.
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.VISIT_MODE);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.ECHECKIN_BANNER);
                add(FutureDetailsSectionType.USER_INITIATED_ARRIVAL);
                add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.VIDEO_VISIT_QUEUE_TIME);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.WHILE_YOU_WAIT);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        // Nine items, and HARDWARE_TEST appears in no other configuration's list.
        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>() {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.HARDWARE_TEST);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }

        // This is the only configuration with a non-empty "While you wait" list; it holds just
        // CUSTOM_FEATURES, which pairs with the WHILE_YOU_WAIT section listed above.
        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
            return new ArrayList<WhileYouWaitItemType>() {{
                add(WhileYouWaitItemType.CUSTOM_FEATURES);
            }};
        }
    },
    /**
     * upcoming or past admission appointment
     */
    INPATIENT {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // Admissions drop the cancelled indicator, visit mode and time rows. They add the
            // INPATIENT section, used by no other configuration, between BARCODE and
            // PROVIDER_DEPARTMENT.
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.INPATIENT);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // Same order as REGULAR with HARDWARE_TEST and HELLO_PATIENT left out.
            return new ArrayList<GetReadyItemType>() {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
            // The trailing {} still creates an anonymous subclass, but with no initializer, so the
            // list is empty and no "While you wait" items are shown.
            return new ArrayList<WhileYouWaitItemType>() {};
        }
    },
    /**
     * appointment with linked component appointments
     */
    COMPOSITE {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // COMPONENT_APPOINTMENTS, unique to this configuration, follows PROVIDER_DEPARTMENT in
            // the slot where REGULAR shows CASES.
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.COMPONENT_APPOINTMENTS);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // Follows REGULAR's order without HARDWARE_TEST, but ends with COMPOSITE_INSTRUCTIONS
            // instead of PATIENT_INSTRUCTIONS.
            return new ArrayList<GetReadyItemType>() {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.COMPOSITE_INSTRUCTIONS);
            }};
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
            return new ArrayList<WhileYouWaitItemType>() {};
        }
    },
    /**
     * upcoming emergency appointment that isn't in progress
     */
    EMERGENCY {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // USER_INITIATED_ARRIVAL comes straight after HEADER here, ahead of the just-scheduled
            // banner, whereas REGULAR places it after the banners.
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.USER_INITIATED_ARRIVAL);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // Only HELLO_PATIENT is offered before an emergency visit that has not started.
            return new ArrayList<GetReadyItemType>() {{
                add(GetReadyItemType.HELLO_PATIENT);
            }};
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
            return new ArrayList<WhileYouWaitItemType>() {};
        }
    },
    /**
     * upcoming emergency appointment that's still in progress
     */
    INPROGRESSEMERGENCY {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // Here GET_READY precedes PROVIDER_DEPARTMENT, so the get-ready items appear above the
            // provider and department row.
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // Four items, with QUESTIONNAIRES ahead of COPAY, the reverse of the order in REGULAR,
            // INPATIENT and COMPOSITE.
            return new ArrayList<GetReadyItemType>() {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.VISIT_GUIDE);
            }};
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
            return new ArrayList<WhileYouWaitItemType>() {};
        }
    },
    /**
     * eVisit appointment
     */
    EVISIT {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // GET_READY comes second, right after HEADER and before CANCELLED_INDICATOR, whereas
            // REGULAR and COMPOSITE start with the cancelled indicator.
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>() {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
            return new ArrayList<WhileYouWaitItemType>() {};
        }
    };

    /**
     * Returns the appropriate display configuration to use for displaying the appointment.
     * @param appt The appointment whose information will be displayed.
     * @return The appointment display configuration.
     */
    public static AppointmentDisplayConfiguration displayConfigurationForAppointment(Appointment appt) {
        // Checks run in precedence order and the first match wins. An appointment with component
        // appointments is COMPOSITE even if it is also an emergency, admission or eVisit. An
        // upcoming ED visit is classed as an emergency before the admission test is reached. A
        // null appt throws NullPointerException here.
        if (appt.hasComponentAppointments()) {
            return COMPOSITE;
        } else if (appt.isUpcomingED()) {
            // Among upcoming ED visits, isInProgress chooses between the two emergency layouts:
            // with isInProgress true the result is INPROGRESSEMERGENCY, otherwise EMERGENCY.
            if (appt.isInProgress()) {
                return INPROGRESSEMERGENCY;
            } else {
                return EMERGENCY;
            }
        } else if (appt.isUpcomingOrPastAdmission()) {
            return INPATIENT;
        } else if (appt.isEVisitAppointment()) {
            return EVISIT;
        }
        // Any appointment that fails all four tests falls back to REGULAR.
        return REGULAR;
    }

    /**
     * Gets appointment detail section view types in the order they should be displayed on the UI.
     * @return A list of the sections to show for a future appointment.
     */
    public abstract List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections();

    /**
     * Gets "Get ready" item types in the order they should be displayed on the UI.
     * @return A list of the "Get ready" items to show for this appointment configuration.
     */
    public abstract List<GetReadyItemType> getOrderedGetReadyItems();

    /**
     * Gets "While you wait" view types in the order they should be displayed on the UI.
     * @return A list of the "While you wait" items to show for this appointment configuration.
     */
    public abstract List<WhileYouWaitItemType> getOrderedWhileYouWaitItems();
}
