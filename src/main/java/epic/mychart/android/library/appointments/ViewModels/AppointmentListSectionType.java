/*
 * Lists the sections of the appointment list, each paired with the BaseListViewModel subclass that
 * builds it. Declaration order is the section order: orderedSections returns values() as a list,
 * and index reports a constant's position in it.
 */
package epic.mychart.android.library.appointments.ViewModels;

import java.util.Arrays;
import java.util.List;

public enum AppointmentListSectionType {
    JUST_SCHEDULED_BANNER {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return JustScheduledBannerListViewModel.class;
        }
    },
    PVG {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return PvgListViewModel.class;
        }
    },
    APPOINTMENT_REQUESTS {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return AppointmentRequestsListViewModel.class;
        }
    },
    OFFERS {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return WaitListOffersViewModel.class;
        }
    },
    INPROGRESS {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return InProgressListViewModel.class;
        }
    },
    UPCOMING {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return UpcomingListViewModel.class;
        }
    },
    FUTURE {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return FutureListViewModel.class;
        }
    },
    PAST {
        @Override
        public Class<? extends BaseListViewModel> getViewModelClass() {
            return PastListViewModel.class;
        }
    };

    /**
     * values() builds a new array on each call, and Arrays.asList wraps it in a fixed-size list,
     * so sections cannot be added or removed through it.
     */
    public static List<AppointmentListSectionType> orderedSections() {
        return Arrays.asList(values());
    }

    public abstract Class<? extends BaseListViewModel> getViewModelClass();

    /**
     * indexOf scans a freshly built list, so the result equals ordinal(); for example, PAST gives
     * 7. Reordering the constants changes every index.
     */
    public final int index(){
        return orderedSections().indexOf(this);
    }
}
