// Whether a person's photo is unchanged-and-set, absent or deleted, as sent with their preferences.
package epic.mychart.android.library.personalize;

public enum PersonalPhotoStatus {
    NO_PHOTO,
    PHOTO_SET,
    PHOTO_DELETED
}
