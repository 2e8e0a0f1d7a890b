// Web screen of a custom springboard feature that jumps to a web mode (activity path) of the organization's site.
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;

public class CustomWebModeJumpActivity extends JavaScriptWebViewActivity {

    private static final String EXTRA_WEB_MODE = "CustomWebModeJumpActivity#webMode";

    public static Intent createIntent(Context context, String title, String webMode) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        // The title goes under the parent activity's title extra key, written out here as a
        // literal string.
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title", title);
        intent.putExtra(EXTRA_WEB_MODE, webMode);
        return intent;
    }

    @Override
    protected void readIntentExtras(Intent extras) {
        // The parent reads its extras first. The fields assigned after this call replace whatever
        // values the parent gave them.
        super.readIntentExtras(extras);

        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);
        // The web mode comes from createIntent's extra. If that extra is missing, null is passed
        // on.
        startWebSession(extras.getStringExtra(EXTRA_WEB_MODE), null, true);
    }
}
