// Base of one item row on the future appointment details screen: a title, a detail line and an
// optional action button, each published for the item's view to show.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

public class FutureDetailItemViewModel {
    public final PEChangeObservable<DisplayText> titleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> detailObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<ButtonViewModel> buttonObservable = new PEChangeObservable<>(null);

    protected void setTitle(DisplayText title) {
        titleObservable.setValue(title);
    }

    protected void setDetail(DisplayText detail) {
        detailObservable.setValue(detail);
    }

    protected void setButton(ButtonViewModel button) {
        buttonObservable.setValue(button);
    }
}
