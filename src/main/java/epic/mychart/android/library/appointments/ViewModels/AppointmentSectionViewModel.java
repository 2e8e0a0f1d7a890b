// A section of the appointment list that shows one group of the future appointment list as
// appointment rows; the subclasses pick the group.
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppointmentSectionViewModel extends BaseListViewModel.MultiListViewModel {

    /** Told about section-wide requests of the list's sections. */
    public interface SectionListener {
        void onLoadMore();

        void onVisitGuideRequested();
    }

    private final int titleResource;
    protected Object listener;

    protected AppointmentSectionViewModel(int titleResource) {
        this.titleResource = titleResource;
    }

    @Override
    public void onSelectionChanged(Object selectionListener) {
        listener = selectionListener;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(titleResource);
    }

    /**
     * @param withinWindow appointments starting before the end of the upcoming window (7 days)
     * @param afterWindow  appointments starting after it
     */
    protected abstract List pickGroup(List withinWindow, List afterWindow, List inProgress);

    @Override
    public void updateGroups(List withinWindow, List afterWindow, List waitListEntries, List organizations, List inProgress) {
        List items = new ArrayList();
        AppointmentListItemViewModel.ItemListener itemListener = listener instanceof AppointmentListItemViewModel.ItemListener
                ? (AppointmentListItemViewModel.ItemListener) listener : null;
        AppointmentActionsViewModel.ActionsListener actionsListener = listener instanceof AppointmentActionsViewModel.ActionsListener
                ? (AppointmentActionsViewModel.ActionsListener) listener : null;
        for (Object appointment : pickGroup(withinWindow, afterWindow, inProgress)) {
            items.add(new AppointmentListItemViewModel((Appointment) appointment, itemListener, actionsListener));
        }
        itemsObservable.setItems(items);
    }
}
