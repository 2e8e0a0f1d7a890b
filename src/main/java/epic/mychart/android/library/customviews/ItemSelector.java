// A button that opens a single-choice list dialog and shows the chosen item's text.
package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ItemSelector {

    protected final TextView button;
    protected final int titleResId;
    /**
     * Never null, because setItems replaces null with an empty list; each item is shown as its
     * String.valueOf text, so a null item reads "null".
     */
    protected List<?> items = new ArrayList<>();
    protected AlertDialog dialog;
    /**
     * -1 means nothing is chosen yet, and the dialog then opens with no item checked.
     */
    protected int selectedIndex = -1;
    private View.OnClickListener onItemSelectedListener;

    public ItemSelector(TextView button, int titleResId) {
        this.button = button;
        this.titleResId = titleResId;
    }

    public TextView getView() {
        return button;
    }

    public void setItems(List<?> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setOnItemSelectedListener(View.OnClickListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Any index is stored, even one out of range, but the button text changes only for an index
     * inside the list. A bad index therefore leaves the old text showing while getSelectedIndex
     * returns it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (index >= 0 && index < getItemCount()) {
            button.setText(getItemText(index));
        }
    }

    public boolean isPickerShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showPicker(Activity activity, View anchor) {
        show(activity, anchor);
    }

    /**
     * The dialog is built anew on each call from the current items and selection, and the anchor
     * is not read. It is kept so that isPickerShowing can report on it.
     */
    public void show(Activity activity, View anchor) {
        String[] texts = new String[getItemCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = getItemText(i);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setSingleChoiceItems(texts, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Selection and button text are updated before the listener hears of the
                        // choice, and each tap then closes the dialog.
                        onItemSelected(which);
                        d.dismiss();
                    }
                })
                .create();
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    public void onItemSelected(int itemIndex) {
        setSelectedIndex(itemIndex);
        if (onItemSelectedListener != null) {
            // The listener is passed the button, not the index, so it reads getSelectedIndex to
            // learn the choice.
            onItemSelectedListener.onClick(button);
        }
    }

    protected String getItemText(int itemIndex) {
        return String.valueOf(items.get(itemIndex));
    }

    protected int getItemCount() {
        return items.size();
    }
}
