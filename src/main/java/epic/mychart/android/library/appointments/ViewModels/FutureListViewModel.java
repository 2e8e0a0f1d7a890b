// The section of the appointment list that shows the appointments after the next 7 days.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;

import java.util.List;

public class FutureListViewModel extends AppointmentSectionViewModel {

    public FutureListViewModel() {
        super(R.string.wp_appointment_list_section_future);
    }

    @Override
    protected List pickGroup(List withinWindow, List afterWindow, List inProgress) {
        return afterWindow;
    }
}
