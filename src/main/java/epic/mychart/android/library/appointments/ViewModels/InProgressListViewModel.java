// The section of the appointment list that shows the appointments in progress.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;

import java.util.List;

public class InProgressListViewModel extends AppointmentSectionViewModel {

    public InProgressListViewModel() {
        super(R.string.wp_appointment_list_section_in_progress);
    }

    @Override
    protected List pickGroup(List withinWindow, List afterWindow, List inProgress) {
        return inProgress;
    }
}
