// The section of the appointment list that shows the appointments in the next 7 days.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;

import java.util.List;

public class UpcomingListViewModel extends AppointmentSectionViewModel {

    public UpcomingListViewModel() {
        super(R.string.wp_appointment_list_section_upcoming);
    }

    @Override
    protected List pickGroup(List withinWindow, List afterWindow, List inProgress) {
        return withinWindow;
    }
}
