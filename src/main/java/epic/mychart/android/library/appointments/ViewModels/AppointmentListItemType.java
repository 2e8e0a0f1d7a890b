/*
 * Lists the kinds of rows an appointment list can contain and ties each kind to an integer view
 * type, a ViewModelBindable view class and a ViewModelMarker view-model class. get turns an
 * integer back into its constant. typeForItemViewModel picks the constant whose view-model class
 * the given object is an instance of. A row's view model thus yields a constant, which yields both
 * the integer type and the view class. Both lookups scan values() linearly and return null when
 * nothing matches.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.AppointmentRequestItemView;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.FooterSpacerItemView;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.GenericMessageItemView;
import epic.mychart.android.library.appointments.Views.InactiveOfferView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.LoadMoreItemView;
import epic.mychart.android.library.appointments.Views.LoadingItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;
import epic.mychart.android.library.appointments.Views.StandAloneOfferView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentItemView;
import epic.mychart.android.library.appointments.Views.VisitGuideItemView;
import epic.mychart.android.library.appointments.Views.ViewModelBindable;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

/**
 * Enum containing the different types of views that can be used in appointment lists, along with the view and view model classes associated with each type.
 */
public enum AppointmentListItemType {
    /**
     * View-type numbers run 0 to 13 in declaration order and are all distinct, which lets get
     * invert intValue. A reused number would make get return only the earlier constant for it.
     */
    VISIT_GUIDE(0) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return VisitGuideItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return VisitGuideItemViewModel.class;
        }
    },

    /**
     * Upcoming rows are keyed on AppointmentDetailsViewModel, so typeForItemViewModel maps an
     * instance of it here unless it also matches VISIT_GUIDE's class, which is checked first.
     */
    UPCOMING_APPOINTMENT(1) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return UpcomingAppointmentItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return AppointmentDetailsViewModel.class;
        }
    },

    FUTURE_APPOINTMENT(2) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return FutureAppointmentItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return FutureAppointmentViewModel.class;
        }
    },

    PAST_APPOINTMENT(3) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return PastAppointmentItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return AppointmentCellViewModel.class;
        }
    },

    STANDALONE_OFFER(4) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return StandAloneOfferView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return WaitListOfferViewModel.class;
        }
    },

    LINKED_OFFER(5) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return LinkedOfferView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return LinkedOfferViewModel.class;
        }
    },

    INACTIVE_OFFER(6) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return InactiveOfferView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return WaitListEntryTextViewModel.class;
        }
    },

    LOADING(7) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return LoadingItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return LoadingItemViewModel.class;
        }
    },

    LOAD_MORE(8) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return LoadMoreItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return LoadMoreViewModel.class;
        }
    },

    /**
     * Generic message rows are keyed on ResolvableTextWrapper, so any such wrapper given to
     * typeForItemViewModel becomes GENERIC_MESSAGE unless it also matches a class listed earlier.
     */
    GENERIC_MESSAGE(9) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return GenericMessageItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return ResolvableTextWrapper.class;
        }
    },

    SECTION_HEADER(10) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return SectionHeaderView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return SectionHeaderViewModel.class;
        }
    },

    FOOTER_SPACER(11) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return FooterSpacerItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return FooterSpacerViewModel.class;
        }
    },

    /**
     * This row uses the shared BannerView, so only its view-model class,
     * JustScheduledBannerViewModel, tells it apart in typeForItemViewModel.
     */
    JUST_SCHEDULED_BANNER(12) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return BannerView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return JustScheduledBannerViewModel.class;
        }
    },

    APPOINTMENT_REQUESTS(13) {
        @Override
        public Class<? extends ViewModelBindable> getViewClass() {
            return AppointmentRequestItemView.class;
        }

        @Override
        public Class<? extends ViewModelMarker> getViewModelClass() {
            return AppointmentRequestsViewModel.class;
        }
    };

    /**
     * Set only by the constructor, from the number declared with each constant.
     */
    private int _viewType;

    public final int intValue() {
    return _viewType;
  }

    AppointmentListItemType(int value) {
        _viewType = value;
    }

    public abstract Class<? extends ViewModelBindable> getViewClass();

    public abstract Class<? extends ViewModelMarker> getViewModelClass();

    /**
     * Returns the constant whose number equals t; for example get(3) is PAST_APPOINTMENT, and any
     * number outside 0 to 13 finds nothing.
     */
    public static AppointmentListItemType get(int t) {
        AppointmentListItemType[] appointmentListItemTypes = AppointmentListItemType.values();
        for (AppointmentListItemType type : appointmentListItemTypes) {
            if (type._viewType == t) {
                return type;
            }
        }

        // An unknown view type yields null rather than an exception.
        return null;
    }

    /**
     * Matches by runtime type rather than exact class, so subclasses of a listed view-model class
     * also match.
     */
    public static AppointmentListItemType typeForItemViewModel(ViewModelMarker itemViewModel) {
        // Constants are tried in declaration order and the first match wins, so an object that is
        // an instance of two listed classes gets the earlier constant.
        for (AppointmentListItemType type : values()) {
            // isInstance returns false for null, so a null itemViewModel falls through to the null
            // result.
            if (type.getViewModelClass().isInstance(itemViewModel)) {
                return type;
            }
        }

        return null;
    }
}
