// What an action dialog shows: a title, a subtitle, its rows, and whether it may be dismissed
// without choosing an action.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

public class BaseViewModelActionButtonDescription {
    private DisplayText title;
    private DisplayText subtitle;
    private List<?> items = new ArrayList<>();
    private boolean cancelable = true;

    public DisplayText getTitle() {
        return title;
    }

    public void setTitle(DisplayText title) {
        this.title = title;
    }

    public DisplayText getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(DisplayText subtitle) {
        this.subtitle = subtitle;
    }

    public List<?> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
