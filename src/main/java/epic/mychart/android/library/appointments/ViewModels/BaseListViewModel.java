/*
 * Base for list view models that keep their items in a PEListObservable and the current selection
 * in a PEChangeObservable. Subclasses override isEnabled and getTitle to control visibility and
 * heading, and the nested abstract classes add entry points for pushing grouped or two-part
 * appointment lists.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.shared.ViewModels.SelectableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base ViewModel for a list of selectable items.
 */
public abstract class BaseListViewModel {
    /**
     * hasActiveSelection casts this value to SelectableViewModel, so any other non-null value
     * causes a ClassCastException.
     */
    public final PEChangeObservable selectionObservable = new PEChangeObservable<>(null);
    public final PEListObservable itemsObservable = new PEListObservable(new ArrayList());

    public void clearItems() {
        itemsObservable.removeAllItems();
    }

    /**
     * Empties the list exactly as clearItems does.
     */
    public void resetItems() {
        itemsObservable.removeAllItems();
    }

    public void onSelectionChanged(Object selectionListener) {
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The title shown above the section's items; null for none.
     */
    public String getTitle(Context context) {
        return null;
    }

    public boolean hasItems() {
        // A disabled list reports no items even when it holds some.
        return isEnabled() && itemsObservable.size() > 0;
    }

    public boolean hasActiveSelection() {
        SelectableViewModel selection = (SelectableViewModel) selectionObservable.getValue();
        // A selection counts as active only when both the selection view model and its inner
        // selection value are non-null.
        return selection != null && selection.getSelection().getValue() != null;
    }

    /**
     * Communicates updates to a list of appointments.
     */
    public static abstract class MultiListViewModel extends BaseListViewModel {
        public abstract void updateGroups(List upcoming, List past, List canceled, List hidden, List completed);
    }

    /**
     * Communicates updates to a list of appointments.
     */
    public static abstract class DualListViewModel extends BaseListViewModel {
        public abstract void updateItems(List left, boolean showsLeft, List right);
        public abstract void updateSections(List first, boolean showsFirst, List second);
    }
}
