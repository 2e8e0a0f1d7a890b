// The header of the appointment list: the success banner shown right after an appointment is
// booked.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

public class JustScheduledBannerListViewModel extends BaseListViewModel implements HeaderViewModel {

    public JustScheduledBannerListViewModel() {
    }

    /**
     * Shows the banner for an appointment that carries just-scheduled details, and hides it
     * otherwise.
     */
    public void updateAppointment(Appointment appointment) {
        List items = new ArrayList();
        if (JustScheduledBannerViewModel.isJustScheduled(appointment)) {
            JustScheduledBannerViewModel banner = new JustScheduledBannerViewModel(appointment);
            if (banner.titleText.getValue() != null) {
                items.add(banner);
            }
        }
        itemsObservable.setItems(items);
    }
}
