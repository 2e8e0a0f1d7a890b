package epic.mychart.android.library.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * A person the signed-in user can act for: the user or one of the patients they have access to.
 */
public interface IWPPerson {
    String getName();

    String getNickname();

    String getAccountId();

    int getColor(Context context);

    int getTextColor(Context context);

    /**
     * @param context         context used to load the photo
     * @param showPlaceholder whether to fall back to the person's placeholder icon
     * @param listener        told when an asynchronous load finishes, may be null
     * @return the photo if it is already at hand, else null
     */
    Bitmap getPhoto(Context context, boolean showPlaceholder, @Nullable IWPPersonPhotoListener listener);

    /** @return true when this person is not the signed-in user's own record. */
    boolean isProxySubject();

    @Nullable
    IWPPatient asPatient();

    @Nullable
    IWPUser asUser();
}
