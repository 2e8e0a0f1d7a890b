// Base for item selectors whose subclasses build their own single-choice dialog and item texts.
package epic.mychart.android.library.customviews;

import android.widget.TextView;

public abstract class SingleChoiceDialogBase extends ItemSelector {

    public SingleChoiceDialogBase(TextView button, int titleResId) {
        super(button, titleResId);
    }

    @Override
    protected abstract String getItemText(int itemIndex);
}
