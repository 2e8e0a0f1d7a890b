/*
 * Models one device linked to the user's account, with its identity (device id, app id and app id
 * title), model and name, link and last-login times, an account status and push notification
 * state. Instances are built locally for the current device, from server XML through parseXml, or
 * from a Parcel whose read order mirrors writeToParcel. equals and hashCode use only the device id
 * and app id title, and copyFrom refreshes the other fields from a matching instance. Static
 * helpers keep the push status and a device-saved flag in SystemPreferences, under keys scoped to
 * this device, app and account.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Details of a device linked to an account (such as model, name, push notification status, etc).
 */
public class Device implements IParcelable {
    /**
     * Account-level state of the device as sent by the server. The code -1 is UNKNOWN, which
     * toStatus also returns for any unmatched code.
     */
    public enum Status {
        UNKNOWN(-1),

        ACTIVE(0),

        PASSWORD_CHANGE(1),

        MULTIPLE_LINKS(2),

        DEVICE_LOGIN_FAIL(3),

        SECONDARY_VALIDATION_ONLY(4);

        private final int status;

        Status(int status) {
            this.status = status;
        }

        public static Status toStatus(int value) {
            for (Status status : Status.values()) {
                if (status.getStatus() == value) {
                    return status;
                }
            }
            return Status.UNKNOWN;
        }

        public int getStatus() {
            return this.status;
        }
    }

    /**
     * Push notification state. toPnStatus maps -1 to UNKNOWN, but any other unmatched value, such
     * as 2, maps to OFF.
     */
    public enum PnStatus {
        UNKNOWN(-1),

        OFF(0),

        ON(1);

        private final int pnStatus;

        PnStatus(int pnStatus) {
            this.pnStatus = pnStatus;
        }

        public static PnStatus toPnStatus(int value) {
            for (PnStatus pnStatus : PnStatus.values()) {
                if (pnStatus.getPnStatus() == value) {
                    return pnStatus;
                }
            }
            return OFF;
        }

        public int getPnStatus() {
            return this.pnStatus;
        }
    }

    /**
     * pnStatus starts at OFF, so a device parsed from XML without a pnstatus element reports OFF
     * rather than null.
     */
    public Device() {
        pnStatus = PnStatus.OFF;
    }

    /**
     * Describes the device running the app. Both app id fields take the current app id, the link
     * and last-login times share one current instant, and the status is ACTIVE. The OS version
     * comes from Build.VERSION.RELEASE, and the push token and sender id start empty.
     */
    public Device(String deviceId, String name, String model) {
        this.pnStatus = PnStatus.OFF;

        this.deviceId = deviceId;
        this.name = name;
        this.model = model;
        this.appIdTitle = this.appId = MyChartManager.getAppId();
        this.linkedInstantUtc = this.lastLoginInstantUtc = Calendar.getInstance().getTime();
        this.status = Status.ACTIVE;
        this.osVersion = Build.VERSION.RELEASE;


        this.pnStatus = pnStatus;
        this.pnToken = "";
        this.senderId = "";
    }

    private void setAppId(String val) {
        appId = val;
    }

    private void setDeviceId(String val) {
        deviceId = val;
    }

    private void setLastLoginInstantUtc(Date val) {
        lastLoginInstantUtc = val;
    }

    private void setLinkedInstantUtc(Date val) {
        linkedInstantUtc = val;
    }

    private void setStatus(Status val) {
        status = val;
    }

    private void setName(String val) {
        name = val;
    }

    private void setModel(String val) {
        model = val;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String namespace)
            throws IOException, XmlPullParserException {
        String val;
        int eventType = xpp.next();
        // Only START_TAG events are examined. Names pass through TextHelper.normalizeString before
        // they are compared with the lowercase tag names below.
        for (; XmlUtils.isWithinElement(xpp, eventType, namespace); eventType = xpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(xpp));
                if (localName.equals("app") || localName.equals("appid")) {
                    val = xpp.nextText().trim();
                    // An empty app id falls back to this app's own id, and the literal value "2"
                    // is replaced by a fixed Android app id string. Any other value is stored as
                    // given.
                    if (val.isEmpty()) {
                        setAppId(MyChartManager.getAppId());
                    }
                    else if (val.equals("2")) {
                        setAppId("EpicMyChart-Android");
                    }
                    else {
                        setAppId(val);
                    }
                } else if (localName.equals("id")) {
                    setDeviceId(xpp.nextText().trim());
                } else if (localName.equals("lastlogininstantutc")) {
                    val = xpp.nextText().trim();
                    // An empty timestamp becomes null instead of being passed to
                    // DateUtil.parseServerDate.
                    setLastLoginInstantUtc(TextHelper.isEmpty(val) ? null : DateUtil
                            .parseServerDate(val));
                } else if (localName.equals("linkedinstantutc")) {
                    val = xpp.nextText().trim();
                    setLinkedInstantUtc(TextHelper.isEmpty(val) ? null : DateUtil
                            .parseServerDate(val));
                } else if (localName.equals("model")) {
                    setModel(xpp.nextText().trim());
                } else if (localName.equals("name")) {
                    setName(xpp.nextText().trim());
                } else if (localName.equals("status")) {
                    val = xpp.nextText().trim();
                    // Empty status text maps to -1, and therefore to UNKNOWN. Non-numeric text
                    // makes Integer.valueOf throw NumberFormatException.
                    setStatus(Status.toStatus(TextHelper.isEmpty(val) ? -1 : Integer
                            .valueOf(val)));
                } else if (localName.equals("osversion")) {
                    osVersion = xpp.nextText().trim();
                } else if (localName.equals("pnstatus")) {
                    val = xpp.nextText().trim();
                    // Empty pnstatus text leaves the current value untouched, so the OFF set by
                    // the constructor survives.
                    if (!val.isEmpty()) {
                        pnStatus = PnStatus.toPnStatus(Integer.valueOf(val));
                    }
                } else if (localName.equals("pntoken")) {
                    pnToken = xpp.nextText().trim();
                } else if (localName.equals("senderid")) {
                    senderId = xpp.nextText().trim();
                } else if (localName.equals("appidtitle")) {
                    appIdTitle = xpp.nextText().trim();
                }
            }
        }
    }

    public Date getLastLoginInstantUtc() {
        return lastLoginInstantUtc;
    }

    public Date getLinkedInstantUtc() {
        return linkedInstantUtc;
    }

    /**
     * Falls back to name only when model is empty and name is not. For model "" and name "Tablet"
     * it returns "Tablet". For model "Pixel" the model wins even if a name is set. When both are
     * empty, the model value itself is returned.
     */
    public String getDisplayName() {
        if (TextHelper.isEmpty(model) && !TextHelper.isEmpty(name)) {
            return name;
        }
        else {
            return model;
        }
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public PnStatus getPnStatus() {
        return pnStatus;
    }

    public String getPnToken() {
        return pnToken;
    }

    public String getSenderId() {
        return senderId;
    }

    public Status getStatus() {
        return status;
    }

    public String getAppId() {
        // In app review mode, both app id getters return a fixed id whatever is stored, so equals
        // and hashCode compare that fixed title too.
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "EpicMyChart-Android";
        }
        return appId;
    }

    public String getAppIdTitle() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "EpicMyChart-Android";
        }
        return appIdTitle;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        Device that;
        if (this == o) {
            return true;
        }
        else if (o instanceof Device) {
            that = (Device) o;
        } else {
            return false;
        }

        // Two devices match on device id plus app id title. Name, status, timestamps and push
        // fields are ignored, so copyFrom can update a matched device without changing its
        // equality.
        return TextHelper.stringEquals(this.getDeviceId(), that.getDeviceId())
                && (TextHelper.stringEquals(this.getAppIdTitle(), that.getAppIdTitle()));
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Uses the same fields as equals and, like it, ignores their case; a null field contributes
        // zero.
        result = 31 * result + (getDeviceId() == null ? 0 : getDeviceId().toLowerCase(Locale.ROOT).hashCode());
        result = 31 * result + (getAppIdTitle() == null ? 0 : getAppIdTitle().toLowerCase(Locale.ROOT).hashCode());

        return result;
    }
    /**
     * Copies the descriptive and push fields from another device but leaves deviceId, appId and
     * appIdTitle, the fields that equality depends on. model receives from.getDisplayName(), so a
     * source with an empty model and a set name ends up with that name in both model and name.
     */
    public void copyFrom(Device from) {

        lastLoginInstantUtc = from.getLastLoginInstantUtc();
        linkedInstantUtc = from.getLinkedInstantUtc();
        model = from.getDisplayName();
        name = from.getName();
        status = from.getStatus();
        osVersion = from.getOsVersion();
        pnStatus = from.getPnStatus();
        pnToken = from.getPnToken();
        senderId = from.getSenderId();
    }

    public void setPnToken(String pnToken) {
        this.pnToken = pnToken;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setPnStatus(PnStatus pnStatus) {
        this.pnStatus = pnStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor field by field. status and
        // pnStatus must be non-null, because their codes are read from them.
        dest.writeString(appId);
        dest.writeString(appIdTitle);
        dest.writeString(deviceId);
        // Dates are written as epoch milliseconds, with -1 marking null, which millisToDate turns
        // back into null.
        dest.writeLong(dateToMillis(lastLoginInstantUtc));
        dest.writeLong(dateToMillis(linkedInstantUtc));
        dest.writeString(model);
        dest.writeString(name);
        dest.writeInt(status.getStatus());
        dest.writeString(osVersion);
        dest.writeInt(pnStatus.getPnStatus());
        dest.writeString(pnToken);
        dest.writeString(senderId);

    }

    public Device(Parcel in) {
        this.pnStatus = PnStatus.OFF;

        appId = in.readString();
        appIdTitle = in.readString();
        deviceId = in.readString();
        lastLoginInstantUtc = millisToDate(in.readLong());
        linkedInstantUtc = millisToDate(in.readLong());
        model = in.readString();
        name = in.readString();
        status = Status.toStatus(in.readInt());
        osVersion = in.readString();
        pnStatus = PnStatus.toPnStatus(in.readInt());
        pnToken = in.readString();
        senderId = in.readString();
    }

    private long dateToMillis(Date date) {
        return date == null ? -1 : date.getTime();
    }

    private Date millisToDate(long millis) {
        return millis == -1 ? null : new Date(millis);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {

        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Return the current saved PnStatus from the saved preferences.
     *
     * @return The saved PnStatus value, or UNKNOWN if none was saved.
     */
    public static PnStatus getSavedPnStatus() {
        // The default of -1 maps to UNKNOWN, which separates a value that was never saved from a
        // saved OFF.
        return PnStatus.toPnStatus(SystemPreferences.getInt(getPnStatusKey(), PnStatus.UNKNOWN.getPnStatus()));
    }

    /**
     * Converts the given PnStatus to an integer value and saves it in the preferences.
     *
     * @param status The PnStatus value to save.
     */
    public static void savePnStatus(Device.PnStatus status) {
        SystemPreferences.putInt(getPnStatusKey(), status.getPnStatus());
    }

    /**
     * Builds the preference key under which the PnStatus is saved.
     *
     * @return a String representation of the key for the preference save
     */
    private static String getPnStatusKey() {
        // Joins this device's id, the app id, CustomStrings.getIdentifier() and the account id of
        // WPUser.getCurrentUserOrNew() with '^'. Each account on each device and app therefore
        // keeps its own stored value.
        String identifier = WPUser.getCurrentUserOrNew().getAccountId();
        return ThisDeviceStore.getDeviceId()+"^"+MyChartManager.getAppId()+"^"+ CustomStrings.getIdentifier()+"^"+identifier+"^pnstatus";
    }

    /**
     * Builds the preference key under which the device saved flag is stored.
     *
     * @return a String representation of the key for the preference save
     */
    private static String getDeviceSavedKey() {
        String identifier = WPUser.getCurrentUserOrNew().getAccountId();
        // Uses the same prefix as getPnStatusKey with a different suffix, so the push status and
        // the saved flag never share a key.
        return ThisDeviceStore.getDeviceId()+"^"+MyChartManager.getAppId()+"^"+ CustomStrings.getIdentifier()+"^"+identifier+"^devicesaved";
    }

    /**
     * Return true if the app believes a device save has been sent to the session.
     */
    public static boolean isDeviceSaved() {
        // Returns false when nothing has been stored under the current key.
        return SystemPreferences.getBoolean(getDeviceSavedKey(), false);
    }

    /**
     * Set the flag that the app believes a device save has been sent to the
     * session.
     */
    public static void setDeviceSaved(boolean saved) {
        SystemPreferences.putBoolean(getDeviceSavedKey(), saved);
    }

    private String deviceId, appIdTitle, appId, name, model, osVersion, senderId, pnToken;
    private Date linkedInstantUtc, lastLoginInstantUtc;
    private Status status;
    private PnStatus pnStatus;
}
