/*
 * Lists item types for the while-you-wait area, with a single constant pairing a view, a
 * ViewModelListener view model and a test on an AppointmentItemViewModel. The same view and
 * view-model classes back GetReadyItemType.CUSTOM_FEATURES, but visibility here comes from
 * isWhileYouWaitItemVisible.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.AppointmentItemView;

public enum WhileYouWaitItemType {
    CUSTOM_FEATURES(){
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }

        @Override
        public Class<? extends ViewModelListener> getItemViewModelClass() {
            return CustomFeatureViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentItemViewModel item) {
            return CustomFeatureViewModel.isWhileYouWaitItemVisible(item);
        }
    };

    public abstract Class<? extends AppointmentItemView> getItemViewClass();
    public abstract Class<? extends ViewModelListener> getItemViewModelClass();
    public abstract boolean shouldDisplayItem(AppointmentItemViewModel item);
}
