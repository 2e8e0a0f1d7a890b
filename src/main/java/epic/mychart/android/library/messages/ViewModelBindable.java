// Click listener of the compose screen's pickers: a tap on the picker's button (or the recipient's photo) opens its list.
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.customviews.ItemSelector;

class ViewModelBindable implements View.OnClickListener {

    private final Activity activity;
    private final ItemSelector selector;

    ViewModelBindable(Activity activity, ItemSelector selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        selector.show(activity, v);
    }
}
