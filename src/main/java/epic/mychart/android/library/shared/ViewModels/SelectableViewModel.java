// A view model whose current selection is published as an observable value (null when nothing is
// selected).
package epic.mychart.android.library.shared.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

public class SelectableViewModel {
    private final PEChangeObservable<Object> selection = new PEChangeObservable<>(null);

    public PEChangeObservable<Object> getSelection() {
        return selection;
    }
}
