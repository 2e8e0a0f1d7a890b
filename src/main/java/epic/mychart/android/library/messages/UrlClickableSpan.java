/*
 * Makes a text span that, when tapped, builds a view intent from its url and starts it from the
 * tapped view's context.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.IntentUtil;

import epic.mychart.android.library.R;

/**
 * A clickable span that opens its url to an external app when clicked.
 */

public class UrlClickableSpan extends ClickableSpan {

    private final String url;

    UrlClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        Intent intent = IntentUtil.createViewIntentFromString(url);
        // Any exception while starting the intent, such as no app being able to handle it, is
        // caught and shown as a short toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.wp_browserspan_cannotlaunch, Toast.LENGTH_SHORT).show();
        }
    }
}
