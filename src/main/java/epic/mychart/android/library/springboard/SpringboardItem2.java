/*
 * Springboard entry contract: ordering value, title, and an icon and launch intent built from a
 * Context.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

interface SpringboardItem2 {
    int getOrder();

    String getTitle();

    Drawable getIcon(Context context);

    Intent getIntent(Context context);
}
