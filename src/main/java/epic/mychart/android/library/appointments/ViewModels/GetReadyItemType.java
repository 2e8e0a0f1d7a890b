/*
 * Lists the item rows of the get-ready area of an appointment's details. Each row is paired with
 * an item view class, an items view-model class and a visibility test on an AppointmentState.
 * Every constant overrides all three abstract methods, and each test is a static method on the
 * same view-model class that the constant returns, so a row is listed exactly when that view model
 * accepts the state. Only Class tokens are returned, as in FutureDetailsSectionType, so creating
 * and ordering the rows is up to the caller.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.AppointmentArrivalDetailView;
import epic.mychart.android.library.appointments.Views.AppointmentItemView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.ConfirmationDetailView;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.HardwareTestView;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;

public enum GetReadyItemType {
    /**
     * The eCheckIn row uses EcheckinDetailView fed by EcheckinDetailViewModel and is shown when
     * that view model's isVisible accepts the state.
     */
    ECHECKIN() {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return EcheckinDetailView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return EcheckinDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return EcheckinDetailViewModel.isVisible(item);
        }
    },
    /**
     * Confirmation is gated by FutureAppointmentConfirmViewModel.canConfirm rather than an
     * isVisible method, so the row is listed only while that check passes for the state.
     */
    CONFIRMATION() {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return ConfirmationDetailView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return FutureAppointmentConfirmViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return FutureAppointmentConfirmViewModel.canConfirm(item);
        }
    },
    COPAY() {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return CopayDetailView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return CopayDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return CopayDetailViewModel.isVisible(item);
        }
    },
    /**
     * Questionnaires use the generic AppointmentItemsViewModel and appear only when
     * hasPendingItems finds outstanding items in the state; with none pending, the row is left
     * out.
     */
    QUESTIONNAIRES(){
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return QuestionnairesSectionView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return AppointmentItemsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return AppointmentItemsViewModel.hasPendingItems(item);
        }
    },

    /**
     * CustomFeatureViewModel and CustomFeatureSectionView are also used by WhileYouWaitItemType,
     * but there with a different test, isWhileYouWaitItemVisible.
     */
    CUSTOM_FEATURES(){
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return CustomFeatureViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return CustomFeatureViewModel.isVisible(item);
        }
    },

    /**
     * The visit-guide row is decided by VisitGuideViewModel.isVisible alone.
     */
    VISIT_GUIDE(){
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return VisitGuideDetailView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return VisitGuideViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return VisitGuideViewModel.isVisible(item);
        }
    },

    /**
     * Arrival-detail view driven by BluetoothCheckInViewModel.
     */
    HELLO_PATIENT(){
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return AppointmentArrivalDetailView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return BluetoothCheckInViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return BluetoothCheckInViewModel.canShowBluetoothCard(item);
        }
    },

    /**
     * PATIENT_INSTRUCTIONS draws PatientInstructionView with SurgicalInstructionsViewModel and is
     * listed when isInstructionRelevant accepts the state. COMPOSITE_INSTRUCTIONS below is a
     * separate row with its own view model, so the two are decided independently.
     */
    PATIENT_INSTRUCTIONS() {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return PatientInstructionView.class;
        }
        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return SurgicalInstructionsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return SurgicalInstructionsViewModel.isInstructionRelevant(item);
        }
    },

    COMPOSITE_INSTRUCTIONS() {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return CompositePatientInstructionsView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return CompositeInstructionsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return CompositeInstructionsViewModel.isVisible(item);
        }
    },

    HARDWARE_TEST() {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return HardwareTestView.class;
        }

        @Override
        public Class<? extends ItemsViewModelHost> getItemViewModelClass() {
            return HardwareTestViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentState item) {
            return HardwareTestViewModel.isVisible(item);
        }
    };

    /**
     * Every constant must override these three methods, so a new row type without a view class, a
     * view-model class and a display test will not compile.
     */
    public abstract Class<? extends AppointmentItemView> getItemViewClass();
    /**
     * Returned classes implement ItemsViewModelHost, unlike the section enum, whose view models
     * implement DetailItemViewModelHost.
     */
    public abstract Class<? extends ItemsViewModelHost> getItemViewModelClass();
    /**
     * Item tests receive an AppointmentState rather than the AppointmentEntry that section tests
     * take, so a row's visibility is judged from that state alone.
     */
    public abstract boolean shouldDisplayItem(AppointmentState item);

}
