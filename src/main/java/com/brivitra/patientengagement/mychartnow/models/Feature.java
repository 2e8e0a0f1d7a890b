/*
 * Describes one launchable feature of an encounter: Gson fills it from JSON, and it is copied
 * across parcels in the field order shared by writeToParcel and the Parcel constructor. Its icon,
 * display name and badge count come from the MyChartNowFeatureType activity, with fallbacks when
 * that activity is null. An explicit badge count or a cached drawable takes precedence over those
 * derived values. isAvailable requires custom features to carry an identifier in their launch URI.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "NullableProblems"})
public class Feature implements Parcelable, ICacheableImageDataSource, IImageDataSource {

    public enum FeatureType {
        /**
         * Gson matches the JSON value against these strings; a value that matches neither yields a
         * null type.
         */
        @SerializedName("2")
        EPIC_RELEASED,

        @SerializedName("3")
        CUSTOM
    }

    @SerializedName("Name")
    private String _name;

    @SerializedName("Type")
    private FeatureType _type;

    @SerializedName("Activity")
    private MyChartNowFeatureType _activity;

    @SerializedName("ImageURL")
    private String _imageURL;

    @SerializedName("LaunchURI")
    private String _launchUri;

    @SerializedName("BadgeCount")
    private Integer _badgeCount;

    // Transient, so Gson neither reads nor writes it, and it is not parceled; when set, it wins
    // over the resource icons in both drawable getters.
    private transient BitmapDrawable cachedDrawable;

    // default constructor
    Feature() {
    }

    private Feature(Parcel in) {
        _name = in.readString();
        // Enums travel as ordinals with -1 meaning null, so this constructor and writeToParcel
        // depend on the same constant order.
        int tempType = in.readInt();
        _type = tempType == -1 ? null : FeatureType.values()[tempType];
        int tempActivity = in.readInt();
        _activity = tempActivity == -1 ? null : MyChartNowFeatureType.values()[tempActivity];
        _imageURL = in.readString();
        _launchUri = in.readString();
        // Written with writeSerializable, so a null badge count survives the round trip and
        // hasBadgeCount stays false.
        _badgeCount = (Integer) in.readSerializable();
    }

    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    private int getClassicIconResource() {
        if (_activity != null) {
            return _activity.getClassicIcon();
        } else {
            return R.drawable.wp_now_icon_missing;
        }
    }

    private boolean hasLaunchIdentifier() {
        if (StringUtils.isBlank(_launchUri)) {
            return false;
        }
        Uri uri = Uri.parse(_launchUri);
        String webId = uri.getQueryParameter("webid");
        String androidId = uri.getQueryParameter("androidid");
        return !StringUtils.isBlank(webId) || !StringUtils.isBlank(androidId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBadgeCount(EncounterContext context) {
        // an explicitly set badge count takes precedence
        if (_badgeCount != null) {
            return _badgeCount;
        }
        // Without an explicit count, the badge is the count the alert type helper derives from the
        // patient's encounter alerts, limited to the alert types the activity names; a missing
        // activity, context or encounter gives 0.
        if (_activity != null && context != null && context.getEncounter() != null) {
            return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(context.getEncounter().getEncounters(context.getPatient()),
                    _activity.getEncounterSpecificAlertTypes());
        } else {
            return 0;
        }
    }

    public Drawable getDrawable(Context context) {
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        if (context != null) {
            return context.getDrawable(getClassicIconResource());
        } else {
            return null;
        }
    }

    public MyChartNowFeatureType getActivityType() {
        return _activity;
    }

    public String getDisplayName(Context context, PatientContext patientContext) {
        // A blank name falls back to the activity's default name only when a context is given;
        // with a null context the raw name, possibly blank, is returned.
        if (context != null && StringUtils.isBlank(_name)) {
            return _activity.getDefaultName(context, patientContext);
        } else {
            return _name;
        }
    }

    @Override
    public String getImageURL() {
        return _imageURL;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeInt(_type == null ? -1 : _type.ordinal());
        dest.writeInt(_activity == null ? -1 : _activity.ordinal());
        dest.writeString(_imageURL);
        dest.writeString(_launchUri);
        dest.writeSerializable(_badgeCount);
    }

    // After this call hasBadgeCount is true and getBadgeCount returns this value instead of the
    // derived alert count.
    public void setBadgeCount(int badgeCount) {
        this._badgeCount = badgeCount;
    }

    public int getIconResource() {
        if (_activity != null) {
            return _activity.getIcon();
        } else {
            return R.drawable.wp_now_icon_missing;
        }
    }

    // Uses the same fallback order as getDrawable, but takes the activity's regular icon instead
    // of its classic one.
    public Drawable getIconDrawable(Context context) {
        if (cachedDrawable != null) {
            return cachedDrawable;
        }

        if (context != null) {
            return context.getDrawable(getIconResource());
        } else {
            return null;
        }
    }

    public String getLaunchUri() {
        return _launchUri;
    }

    public boolean hasBadgeCount() {
        return _badgeCount != null;
    }

    public boolean isAvailable() {
        // Only a custom feature with the Custom activity must carry a launch identifier; every
        // other combination counts as available.
        if (_type == FeatureType.CUSTOM && _activity == MyChartNowFeatureType.Custom) {
            return hasLaunchIdentifier();
        } else {
            return true;
        }
    }
}
