package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.ViewHelper;

/**
 * Represents personalized preferences for a patient.
 */
public class PersonalPreferences {

    /**
     * Holds pending edits to one person. A null updated field means that field is unchanged.
     */
    @SerializedName("PatientIndex")
    private int _patientIndex;

    @SerializedName("ColorIndex")
    private Integer _updatedColorIndex = null;

    @SerializedName("DisplayName")
    private String _updatedNickname = null;

    @SerializedName("Photo")
    private PersonalPhoto _updatedPhoto = null;

    @SerializedName("PhotoStatus")
    private PersonalPhotoStatus _photoStatus;

    private transient IPEPerson person;

    public PersonalPreferences(Context context, IPEPerson person) {
        if (person instanceof IPEPatientIndex) {
            this._patientIndex = ((IPEPatientIndex)person).getPatientIndex();
        } else {
            // A person that carries no patient index is sent with index -1.
            this._patientIndex = -1;
        }
        this.person = person;
        // The starting photo status reflects whether the person already has a photo.
        if (person.getPhoto(context, false, null) != null) {
            _photoStatus = PersonalPhotoStatus.PHOTO_SET;
        } else {
            _photoStatus = PersonalPhotoStatus.NO_PHOTO;
        }
    }

    /**
     * Returns whether or not there is a color change.
     * @param context - The current context.
     * @return True if there has been a color change; false otherwise.
     */
    private boolean hasColorChange(Context context) {
        if (_updatedColorIndex == null) {
            return false;
        }

        // A selected color that matches the person's current color does not count as a change.
        return _updatedColorIndex.intValue() != ViewHelper.findProxyColorIndex(context, person.getColor(context));
    }

    /**
     * Returns whether or not there is a nickname change.
     * @return True if there has been a nickname change; false otherwise.
     */
    private boolean hasNicknameChange() {
        if (_updatedNickname == null) {
            return false;
        }

        return !_updatedNickname.equals(person.getNickname());
    }

    /**
     * Returns whether or not there is a photo change.
     * @return True if there has been a photo change; false otherwise.
     */
    private boolean hasPhotoChange() {
        boolean foundPhoto = null != _updatedPhoto;
        // Deletion counts as a change even when the person had no photo to begin with.
        boolean deletedPhoto = PersonalPhotoStatus.PHOTO_DELETED == _photoStatus;
        return foundPhoto || deletedPhoto;
    }

    /**
     * Gets this Patient's updated color, or its prior color if the updated one has never been set.
     * @param context - The current context.
     * @return A color, as specified by this Patient.
     */
    public int getColor(Context context) {
        if (_updatedColorIndex != null) {
            return ViewHelper.getProxyColorByIndex(context, _updatedColorIndex);
        }
        return person.getColor(context);
    }

    /**
     * Persists personalized preferences
     */
    public void save() {
        // Only the fields that were set get written; a pending new photo takes priority over a
        // deletion.
        if (_updatedNickname != null) {
            person.updateNickname(_updatedNickname);
        }
        if (_updatedColorIndex != null) {
            person.updateColorIndex(_updatedColorIndex);
        }
        if (_updatedPhoto != null) {
            person.updatePhoto(_updatedPhoto.getBitmap());
        }
        else if (PersonalPhotoStatus.PHOTO_DELETED == _photoStatus) {

            //We removed a photo, make sure its removed from the cache, then clear our IPEPerson's photo
            ImageLoader.removeFromCache(new PersonPhotoDataSource(person, null, null));
            person.updatePhoto(null);
        }
    }

    /**
     * Sets the Patient's updated photo.
     * @param photo - The new updated photo.
     */
    public void setUpdatedPhoto(Bitmap photo) {
        // A null bitmap still counts as a photo change, because the wrapper object is not null.
        _updatedPhoto = new PersonalPhoto(photo);
        _photoStatus = PersonalPhotoStatus.PHOTO_SET;
    }

    /**
     * Sets the Patient's color. Pass in null to reset back to the current color.
     * @param colorIndex - The new color to store.
     */
    public void setUpdatedColorIndex(Integer colorIndex) {

        _updatedColorIndex = colorIndex;
    }

    /**
     * Sets the Patient's updated nickname. A blank nickname is replaced by the person's full name.
     * @param nickname - The new nickname to store.
     */
    public void setUpdatedNickname(String nickname) {
        // Throws on a null nickname. A blank nickname becomes the full name, which is a change if
        // it differs from the current nickname.
        nickname = nickname.trim();

        if (StringUtils.isBlank(nickname)) {
            _updatedNickname = person.getFullname();
        } else {
            _updatedNickname = nickname;
        }
    }

    /**
     * Gets the photo associated with these preferences, or the original photo if no updates have
     * ever been made on these preferences.
     *
     * @param context - The current context.
     * @return The associated photo.
     */
    public Bitmap getPhoto(Context context) {

        //If we have deleted a photo, return null
        if (PersonalPhotoStatus.PHOTO_DELETED == _photoStatus) {
            return null;
        }

        //If our PersonalPhoto is not null, return its Bitmap
        if (_updatedPhoto != null) {
            return _updatedPhoto.getBitmap();
        }

        //Otherwise, our person object should have all state we need
        return person.getPhoto(context, false, null);
    }

    /**
     * Marks the photo as deleted.
     */
    public void deletePhoto() {

        _updatedPhoto = null;
        _photoStatus = PersonalPhotoStatus.PHOTO_DELETED;
    }

    /**
     * Gets the nickname associated with these preferences, or the original nickname if no changes
     * have been made.
     *
     * @return The associated nickname.
     */
    public String getNickname() {
        if (_updatedNickname != null) {
            return _updatedNickname;
        }
        else {
            return person.getNickname();
        }
    }

    /**
     * Returns the person associated with these PersonalPreferences.
     *
     * @return The IPEPerson associated with this instance.
     */
    public IPEPerson getPerson() {
        return person;
    }

    /**
     * Returns whether or not there are changes in these PersonalPreferences.
     * @param context - The current context.
     * @return True if there are changes in this object; false otherwise.
     */
    public boolean hasChanges(Context context) {
        return hasNicknameChange() || hasColorChange(context) || hasPhotoChange();
    }

    /**
     * Returns the photo status to see if this person had a photo and if the photo has been
     * deleted.
     * @return The photo status.
     */
    public PersonalPhotoStatus getPhotoStatus() {
        return _photoStatus;
    }

}
