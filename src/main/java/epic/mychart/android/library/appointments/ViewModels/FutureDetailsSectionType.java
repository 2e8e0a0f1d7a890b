/*
 * Maps each section of an upcoming appointment's detail screen to three things: the view class
 * that draws it, the view-model class that feeds it, and a test of whether the section appears for
 * a given AppointmentEntry. Each constant supplies all three in its own overriding bodies. Every
 * test except USER_INITIATED_ARRIVAL's delegates to a static method on that constant's own
 * view-model class, so the display rule sits beside the code that fills the section. The methods
 * return Class tokens rather than instances, which leaves creating and ordering sections to the
 * code that walks the constants.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.AppointmentSectionView;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.BarcodeView;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.CaseSectionView;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.TelehealthVisitModeBannerView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.appointments.Views.VideoVisitQueueTimeView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionView;

// This enum refers to the actual sections in a future details view [header(s), detail item(s)]
                                // If you add a new one, make sure you check the shouldDisplay function.
public enum FutureDetailsSectionType {
    /**
     * Shown only once a cancellation request was sent for this entry; the view model doubles as
     * the prompt behind the indicator.
     */
    CANCELLED_INDICATOR() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return CancelledIndicatorView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return CancelPromptViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            // Visibility is decided only by CancelPromptViewModel.canRequestCancellation on the
            // whole entry, with no separate check of the entry's appointment here.
            return CancelPromptViewModel.canRequestCancellation(appointmentEntryModel);
        }
    },

    /**
     * HEADER draws with FutureDetailsHeaderView and shows whenever
     * FutureDetailsHeaderViewModel.isVisible accepts the entry; most constants below repeat this
     * pattern of a view, its view model and that view model's static isVisible.
     */
    HEADER() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return FutureDetailsHeaderView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return FutureDetailsHeaderViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return FutureDetailsHeaderViewModel.isVisible(appointmentEntryModel);
        }
    },

    /**
     * VideoVisitBannerView is driven by VideoVisitViewModel, while the similarly named
     * VideoVisitBannerViewModel belongs to ECHECKIN_BANNER, so match constants by the classes they
     * return rather than by name.
     */
    VIDEO_VISIT() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return VideoVisitBannerView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return VideoVisitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return VideoVisitViewModel.isVisible(appointmentEntryModel);
        }
    },

    /**
     * Uses the telehealth visit-mode banner view, and whether it appears is left wholly to
     * VisitModeViewModel.isVisible.
     */
    VISIT_MODE() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return TelehealthVisitModeBannerView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return VisitModeViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return VisitModeViewModel.isVisible(appointmentEntryModel);
        }
    },

    /**
     * WAIT_LIST_OFFER renders through LinkedOfferView and its view model is LinkedOfferViewModel,
     * so the constant name and its classes do not match.
     */
    WAIT_LIST_OFFER() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return LinkedOfferView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return LinkedOfferViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return LinkedOfferViewModel.isVisible(appointmentEntryModel);
        }
    },

    BARCODE() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return BarcodeView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return BarcodeViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return BarcodeViewModel.isVisible(appointmentEntryModel);
        }
    },

    /**
     * Time and wait-list details share one section, rendered by TimeAndWaitListView and shown
     * according to TimeAndWaitListViewModel.isVisible.
     */
    TIME_AND_WAIT_LIST() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return TimeAndWaitListView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return TimeAndWaitListViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return TimeAndWaitListViewModel.isVisible(appointmentEntryModel);
        }
    },

    INPATIENT() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return InpatientDetailsView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return InpatientViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return InpatientViewModel.isVisible(appointmentEntryModel);
        }
    },

    PROVIDER_DEPARTMENT() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return ProviderDepartmentView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return ProviderDepartmentViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return ProviderDepartmentViewModel.isVisible(appointmentEntryModel);
        }
    },

    CASES() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return CaseSectionView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return CasesViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return CasesViewModel.isVisible(appointmentEntryModel);
        }
    },

    GET_READY() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return GetReadySectionView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return GetReadyViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return GetReadyViewModel.isVisible(appointmentEntryModel);
        }
    },

    WHILE_YOU_WAIT() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return WhileYouWaitSectionView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return WhileYouWaitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return WhileYouWaitViewModel.isVisible(appointmentEntryModel);
        }
    },

    COMPONENT_APPOINTMENTS() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return ComponentVisitSectionView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return ComponentVisitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return ComponentVisitViewModel.isVisible(appointmentEntryModel);
        }
    },

    /**
     * USER_INITIATED_ARRIVAL draws UpcomingAppointmentArrivalView fed by CheckInStatusViewModel,
     * and its visibility test does not call into its view-model class.
     */
    USER_INITIATED_ARRIVAL() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return UpcomingAppointmentArrivalView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return CheckInStatusViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            // Reads the entry's public appointment field directly, so the entry itself must be
            // non-null; a null entry throws NullPointerException here.
            Appointment appointment = appointmentEntryModel.appointment;
            // An entry without an appointment has no arrival data to show, so the section is
            // hidden rather than passing null on to AppointmentDisplayManager.
            if (appointment == null) {
                return false;
            } else {
                // Otherwise the section shows exactly when
                // AppointmentDisplayManager.hasArrivalInfo reports arrival details for this
                // appointment.
                return AppointmentDisplayManager.hasArrivalInfo(appointment);
            }
        }
    },

    /**
     * The video queue-time section is separate from VIDEO_VISIT's banner, and each has its own
     * view model and visibility test, so the two are decided independently.
     */
    VIDEO_VISIT_QUEUE_TIME() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return VideoVisitQueueTimeView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return VideoQueueTimeViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            return VideoQueueTimeViewModel.isVisible(appointmentEntryModel);
        }
    },

    /**
     * ECHECKIN_BANNER and JUST_SCHEDULED_BANNER both return BannerView, so the view class alone
     * cannot tell them apart; the view-model class from getSectionViewModelClass is what
     * distinguishes the two banners.
     */
    ECHECKIN_BANNER() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return BannerView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return VideoVisitBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            // Shown when VideoVisitBannerViewModel.isEntryVideoVisitAvailable accepts the entry;
            // this constant uses that test rather than an isVisible method.
            return VideoVisitBannerViewModel.isEntryVideoVisitAvailable(appointmentEntryModel);
        }
    },

    JUST_SCHEDULED_BANNER() {
        @Override
        public Class<? extends AppointmentSectionView> getSectionViewClass() {
            return BannerView.class;
        }

        @Override
        public Class<? extends DetailItemViewModelHost> getSectionViewModelClass() {
            return JustScheduledBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel) {
            // isJustScheduledSection passes entry.appointment to isJustScheduled. That returns
            // false for an on-demand appointment, for one with no just-scheduled details, or for
            // details whose web-view mode is Unknown, and otherwise returns details.isEnabled().
            // For example, a non-on-demand appointment with enabled details in a known mode shows
            // the banner, but the same appointment with mode Unknown does not.
            return JustScheduledBannerViewModel.isJustScheduledSection(appointmentEntryModel);
        }
    };

    /**
     * Every constant must override all three abstract methods, so a new section without a view
     * class, a view-model class and a visibility test will not compile.
     */
    public abstract Class<? extends AppointmentSectionView> getSectionViewClass();
    /**
     * Any class returned here must implement DetailItemViewModelHost, as
     * JustScheduledBannerViewModel does.
     */
    public abstract Class<? extends DetailItemViewModelHost> getSectionViewModelClass();
    /**
     * Takes the whole AppointmentEntry, not just its appointment, and each constant's own body
     * decides how a missing appointment is handled.
     */
    public abstract boolean shouldDisplaySection(AppointmentEntry appointmentEntryModel);
}
