// Base of one item row on the future appointment details screen: a header, a message and an
// optional action button, each published for the item's view to show.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

public class FutureDetailItemViewModel {
    /** Where the item's action stands: not offered, to do, under way, or done. */
    public enum ItemState {
        NONE,
        NOT_CONFIRMED,
        CONFIRMING,
        CONFIRMED
    }

    public final PEChangeObservable<DisplayText> headerObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> messageObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<ButtonViewModel> buttonObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<ItemState> stateObservable = new PEChangeObservable<>(ItemState.NONE);

    protected void setHeader(DisplayText header) {
        headerObservable.setValue(header);
    }

    protected void setMessage(DisplayText message) {
        messageObservable.setValue(message);
    }

    public PEChangeObservable<DisplayText> getMessage() {
        return messageObservable;
    }

    protected void setButton(ButtonViewModel button) {
        buttonObservable.setValue(button);
    }

    protected void resetState() {
        stateObservable.setValue(ItemState.NONE);
    }

    public void setNotConfirmedState() {
        stateObservable.setValue(ItemState.NOT_CONFIRMED);
    }

    public void setConfirmingState() {
        stateObservable.setValue(ItemState.CONFIRMING);
    }

    public void setConfirmedState() {
        stateObservable.setValue(ItemState.CONFIRMED);
    }

    /**
     * Called when the item is tapped; items that act on a tap override it.
     */
    public void onTapped() {
    }
}
