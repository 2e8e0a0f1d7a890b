package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Common behaviour for users and patients; user and patient lookups in the contexts return
 * subtypes of this interface.
 */
public interface IPEPerson {
    /**
     * Gets a value (text based data) that represents a web service url of a particular type
     *
     * @param urlType The requested URL type
     * @return organization's url
     */
    String getWebServiceUrl(UrlType urlType);

    /**
     * Gets the identifier that represents the person.
     *
     * @return the identifier of the represented person.
     */
    String getIdentifier();

    /**
     * Gets the encrypted identifier for the person.
     *
     * @return encrypted identifier
     */
    String getEncryptedIdentifier();

    /**
     * Gets the fullname that represents the person.
     *
     * @return the fullname of the represented person.
     */
    public String getFullname();

    /**
     * Gets the nickname that represents the person.
     *
     * @return the nickname of the represented person.
     */
    public String getNickname();

    /**
     * Gets the nickname that represents the person.
     *
     * @param pContext         The context.
     * @param pEnsureNotNull   Whether the returned nickname must not be null.
     * @return the nickname of the represented person.
     */
    public String getNickname(Context pContext, boolean pEnsureNotNull);

    /**
     * Gets the photo that represents the person. The value will be null if
     * the photo has not been set or if the photo is not accessible for this
     * person type.
     *
     * @return the photo of the represented person.
     */
    public Bitmap getPhoto(Context pContext, IImageLoaderListener pListener);

    /**
     * Gets the photo that represents the person. The value will be null if
     * the photo has not been set or if the photo is not accessible for this
     * person type.
     *
     * @param pEnsureNotNull whether the value returned from this function may never be null.
     * @return the photo of the represented person.
     */
    public Bitmap getPhoto(Context pContext, boolean pEnsureNotNull, IImageLoaderListener pListener);

    /**
     * Updates the nickname to be used for the person
     *
     * @param nickname the new nickname to use
     */
    void updateNickname(String nickname);

    /**
     * Sets the photo that represents the person.
     *
     * @param pPhoto The photo to set.
     */
    void updatePhoto(Bitmap pPhoto);

    /**
     * Sets the photo color index that represents the person.
     */
    void updateColorIndex(int pIndex);

    /**
     * Indicates whether the person has the specified security point.
     *
     * @param pSecurityPoint The security point to check.
     * @return A value that determines whether the person has the specified security point.
     */
    boolean hasSecurityPoint(String pSecurityPoint);

    /**
     * Gets the color associated with this person
     *
     * @param pContext The current context.
     * @return the color associated with this person
     */
    int getColor(Context pContext);

    /**
     * Gets the feature load status indicator for each feature. (AppPrefs, Non-Essential, etc.)
     */
    default IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() {
        // Implementations that do not track feature loading report UNKNOWN.
        return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
    }

    /**
     * Gets the ID type of this person's account.
     */
    default IAuthenticationComponentAPI.IDType getAccountIdType() {
        // Implementations that do not track the ID type report UNKNOWN.
        return IAuthenticationComponentAPI.IDType.UNKNOWN;
    }

    /**
     * Gets the text color associated with this person
     *
     * @param pContext The current context.
     * @return the text color associated with this person.
     */
    default int getTextColor(Context pContext) {
        // Implementations that do not pick a text color draw in black.
        return Color.BLACK;
    }
}
