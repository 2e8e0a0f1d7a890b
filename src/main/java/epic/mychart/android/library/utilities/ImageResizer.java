package epic.mychart.android.library.utilities;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Intents that hand an image or file to another app.
 */
public final class ImageResizer {
    private ImageResizer() {
    }

    /** @return an intent viewing the uri in another app, of the given MIME type when one is given */
    public static Intent getViewIntent(Uri uri, @Nullable String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
