/*
 * Records the message whenever it is set, so that create(), when the overlay flag is on, can move
 * the text out of the standard message area into a custom row with a progress spinner.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * The library's dialog builder. With the overlay enabled the dialog shows a spinning progress
 * indicator beside its message (the "please wait" overlay over a screen that is loading).
 */
public class MyChartDialogBuilder extends AlertDialog.Builder {

    private boolean overlayEnabled;
    /**
     * AlertDialog.Builder has no getter for its message, so it is copied here for create() to use.
     */
    private CharSequence message;

    public MyChartDialogBuilder(@NonNull Context context) {
        super(context);
    }

    /**
     * Takes effect only if called before create() or show().
     */
    public MyChartDialogBuilder setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
        return this;
    }

    @NonNull
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        this.message = message;
        return super.setMessage(message);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        this.message = getContext().getText(messageId);
        return super.setMessage(messageId);
    }

    @NonNull
    @Override
    public AlertDialog create() {
        if (overlayEnabled) {
            Context context = getContext();
            // 24 dp converted to pixels; for example, a density of 2.0 gives 48 px.
            int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            // Clears the standard message so the text appears only once, inside the row.
            super.setMessage(null);
            setView(layout);
        }
        return super.create();
    }
}
