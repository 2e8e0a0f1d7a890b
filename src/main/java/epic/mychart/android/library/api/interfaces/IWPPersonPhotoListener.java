package epic.mychart.android.library.api.interfaces;

import android.graphics.Bitmap;

/**
 * Told when a person's photo has loaded, or failed to load.
 */
public interface IWPPersonPhotoListener {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailedToLoad();
}
