/*
 * Models one configurable springboard entry that can open another app, a web page, an in-app
 * screen, a web-mode jump or a deep link, or whose target is first resolved by a server request.
 * Its fields are filled from XML by parse, from a Parcel, or by the static factory methods.
 * isDisplayable and isAvailableFor then decide whether the entry is shown for a patient.
 * launchInternal stores the activity, callback and confirm flag, then sends the link request with
 * this object as listener. onWebServiceComplete or onWebServiceError later reads that stored
 * state, resolves the target, builds an Intent through getIntent, and then launches it, asks for
 * confirmation, or reports failure.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.appointments.Models.FeatureDetails;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DeepLinkResolver;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own link-request listener and image source, so one instance carries both the
 * configured fields and the per-launch state set by launchInternal.
 */
public class CustomFeature extends SpringboardItem
        implements IParcelable, PatientSpringboardItem, IImageDataSource, IExtensibilityWebServiceListener {

    /**
     * Declared kind from XML, the Parcel or a factory; for FDI and CONTEXTUAL_FDI the actual
     * target kind is held in resolvedType instead.
     */
    private WPFeatureType featureType = WPFeatureType.UNKNOWN;
    private BaseFeatureType baseType;
    private String imageUrl;
    private String fdiId;
    private String featureId;
    private String resourceId;
    private String secondaryName;
    private String tertiaryId;
    private String quaternaryId;
    private String finalId;
    private String imageLabel;
    private String details;
    private String url;
    private String packageName = "";
    private String className = "";
    private String appStoreUrl;

    /**
     * Final but filled in place by addSecurityPoints; isAvailableFor treats any entry containing
     * "deny" in any letter case as a denying point.
     */
    private final ArrayList<String> securityPoints;
    /**
     * Hosts handed to the web views; grown by parse, by the link response and by the host of the
     * resolved URL, and never cleared here.
     */
    private ArrayList<String> allowedHosts = new ArrayList<>();

    private int imageVersion;
    private String webMode; // Used for web mode jumps
    private boolean hidden;
    private boolean embedded;
    private boolean confirmBeforeLaunch;
    private boolean fdiFlag;
    /**
     * Together with callback and confirmBeforeLaunch, holds per-launch state set by launchInternal
     * and read when the link response arrives; a later launch of the same instance overwrites
     * them.
     */
    private Activity activity;
    private FeatureCallback callback;
    /**
     * Set only by createFull; added as the relay query parameter when both it and the resolved URL
     * are non-blank.
     */
    private String relayId;

    /**
     * Cached after the first non-null result of getIcon, so a bitmap set afterwards is not picked
     * up.
     */
    private Drawable icon = null;
    private Bitmap bitmap = null;
    /**
     * Target kind learned from the link response; reset to UNKNOWN after each response is handled.
     */
    private WPFeatureType resolvedType = WPFeatureType.UNKNOWN;
    /**
     * Defaults to Internal; only the web branch of onWebServiceComplete changes it.
     */
    private GetExtensibleLinkResponse.LaunchMode launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;
    /**
     * Key/value pairs parsed from a package link and added to the app Intent as extras; rebuilt on
     * each parsePackageUrl call.
     */
    private HashMap<String, String> extras = new HashMap<>();
    private boolean webRtcEnabled;
    private boolean webRtcWarning;

    /**
     * Returns the base type registered under the given name, or null when the name is blank or not
     * registered; callers normalize the name first.
     */
    private static BaseFeatureType lookupBaseType(String activityName) {
        if (!StringUtils.isBlank(activityName)) {
            BaseFeatureType baseType = (BaseFeatureType) BaseFeatureType.getAllCustomFeatureMap().get(activityName);
            if (baseType != null) {
                return baseType;
            }
        }

        return null;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            switch (TextHelper.normalizeString(XmlUtils.getLocalName(parser))) {
                case "fdiid":
                    fdiId = parser.nextText().trim();
                    break;
                case "featurename":
                case "name":
                    setTitle(parser.nextText().trim());
                    break;
                case "uri":
                    setUrl(parser.nextText().trim());
                    break;
                case "securitypoints":
                    addSecurityPoints(parser.nextText().trim());
                    break;
                case "details":
                    details = parser.nextText().trim();
                    break;
                case "package":
                    setPackageName(parser.nextText().trim());
                    break;
                case "classname":
                    className = parser.nextText().trim();
                    break;
                case "type":
                    // A type set earlier, such as STANDARD from a preceding hide element, is kept;
                    // codes not in the enum map to UNKNOWN.
                    if (getFeatureType() == WPFeatureType.UNKNOWN) {
                        setFeatureType(WPFeatureType.getEnum(Integer.parseInt(parser.nextText().trim())));
                    }
                    break;
                case "alert":
                    setId(Integer.parseInt(parser.nextText().trim()));
                    break;
                case "allowedhosts":
                    addAllowedHosts(parser.nextText().trim());
                    break;
                case "imageurl":
                case "featureimage":
                    setImageUrl(parser.nextText().trim());
                    break;
                case "imagelabel":
                    imageLabel = parser.nextText().trim();
                    break;
                case "hide":
                    String toHide = parser.nextText().trim();
                    // Only the exact text "1" hides the entry, and a hidden entry is forced to
                    // STANDARD even if a type element came before.
                    hidden = toHide.equals("1");
                    if (hidden) {
                        setFeatureType(WPFeatureType.STANDARD);
                    }
                    break;
                case "activity":
                    String base = parser.nextText().trim();
                    if (!base.isEmpty()) {
                        // An empty element leaves baseType as it was, while an unregistered name
                        // sets it to null.
                        baseType = lookupBaseType(TextHelper.normalizeString(base));
                    }
                    break;
                case "webmode":
                    webMode = parser.nextText().trim();
                    break;
                case "imageversion":
                    String version = parser.nextText().trim();
                    setImageVersion(TextHelper.isEmpty(version) ? 0 : Integer.parseInt(version));
                    break;
                case "appstoreurl":
                    setAppStoreUrl(parser.nextText().trim());
                    break;
                default:
                    break;
            }

            eventType = parser.next();
        }
    }

    @Override
    public String getImageURL() {
        return imageUrl;
    }

    public String getFdiId() {
        return fdiId;
    }

    public void setFdi(String fdiId, boolean fdiFlag) {
        this.fdiId = fdiId;
        this.fdiFlag = fdiFlag;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public String getTertiaryId() {
        return tertiaryId;
    }

    public String getQuaternaryId() {
        return quaternaryId;
    }

    public String getFinalId() {
        return finalId;
    }

    public String getImageLabel() {
        return imageLabel;
    }

    public void setImageLabel(String label) {
        imageLabel = label;
    }

    public String getDetails() {
        return details;
    }

    public boolean isFdiFlag() {
        return fdiFlag;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isAvailableFor(IWPPatient patient) {

        // No security points on this link
        if (securityPoints.isEmpty()) {
            return true;
        }

        // Build a list of required points and a list to deny
        ArrayList<String> requiredPoints = new ArrayList<>();
        ArrayList<String> deniedPoints = new ArrayList<>();
        for (String point : securityPoints) {
            // Substring match after lower-casing, so "deny" anywhere in the name marks the point
            // as denying.
            if (point.toLowerCase().contains("deny")) {
                deniedPoints.add(point);
            } else {
                requiredPoints.add(point);
            }
        }

        // Check to see if the patient has any of the required points
        boolean hasAllRequiredPoints = requiredPoints.size() == 0;

        for (String point : requiredPoints) {
            // Points are upper-cased before lookup, so the letter case used in the configuration
            // does not matter.
            if (WPUser.hasSecurityPointForPerson(TextHelper.toUpperUS(point), patient)) {
                hasAllRequiredPoints = true;
                break;
            }
        }

        // Check to see if a patient has any of the denied points
        boolean isSecurityDenied = false;
        for (String point : deniedPoints) {
            if (WPUser.hasSecurityPointForPerson(TextHelper.toUpperUS(point), patient)) {
                isSecurityDenied = true;
                break;
            }
        }

        return (hasAllRequiredPoints && !isSecurityDenied);
    }

    @Override
    public Drawable getIcon(Context context) {

        if (null == icon) {
            PackageManager manager = context.getPackageManager();
            if (null != bitmap) {
                icon = new BitmapDrawable(context.getResources(), bitmap);
            }
            if (null == icon && featureType == WPFeatureType.APP) {
                try {
                    icon = manager.getApplicationIcon(packageName);
                } catch (Exception e) { // Icon not available; leave it unset
                }
            }
        }
        return icon;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public WPFeatureType getFeatureType() {
        return featureType;
    }

    public BaseFeatureType getBaseType() {
        return baseType;
    }

    public void setFeatureType(WPFeatureType featureType) {
        this.featureType = featureType;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Numeric codes come from the type element, while the Parcel carries the constant names rather
     * than the codes.
     */
    public enum WPFeatureType {
        APP (0),
        WEB (1),
        STANDARD (2),
        INTERNAL (3),
        FDI (4),
        CONTEXTUAL_FDI (5),
        WEB_MODE_JUMP (6),
        EPIC_HTTP_JUMP (7),
        UNKNOWN (-1);

        private final int mValue;

        WPFeatureType(int value) {
            mValue = value;
        }

        /**
         * Linear scan over all constants; a code with no match, such as 9, yields UNKNOWN rather
         * than an error.
         */
        public static WPFeatureType getEnum(int value) {
            for (WPFeatureType feature : values()) {
                if (feature.getValue() == value) {
                    return feature;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return mValue;
        }
    }


    public CustomFeature() {
        super("", 0);
        securityPoints = new ArrayList<>(0);
        allowedHosts = new ArrayList<>(0);
    }

    public static final Parcelable.Creator<CustomFeature> CREATOR = new Parcelable.Creator<CustomFeature>() {
        @Override
        public CustomFeature createFromParcel(Parcel in) {
            return new CustomFeature(in);
        }

        @Override
        public CustomFeature[] newArray(int size) {
            return new CustomFeature[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. Enum names are restored with valueOf, which throws
     * IllegalArgumentException for an unknown name. Per-launch state, relayId, icon, bitmap,
     * embedded and the WebRTC flags are not carried.
     */
    protected CustomFeature(Parcel in) {
        super(in);
        url = in.readString();
        featureType = WPFeatureType.valueOf(in.readString());
        packageName = in.readString();
        className = in.readString();
        securityPoints = in.createStringArrayList();
        allowedHosts = in.createStringArrayList();
        imageVersion = in.readInt();
        imageUrl = in.readString();
        details = in.readString();
        imageLabel = in.readString();
        webMode = in.readString();
        // An empty string stands for a null baseType, matching what the writer emits.
        String base = in.readString();
        if (!StringUtils.isBlank(base)) {
            baseType = BaseFeatureType.valueOf(base);
        }
        hidden = in.readByte() != 0;
        fdiId = in.readString();
        // The flag travels as a one-element boolean array, so this length must match the writer's
        // array.
        boolean[] fdiFlags = new boolean[1];
        in.readBooleanArray(fdiFlags);
        fdiFlag = fdiFlags[0];
        resolvedType = WPFeatureType.valueOf(in.readString());
        launchMode = GetExtensibleLinkResponse.LaunchMode.valueOf(in.readString());
        //noinspection unchecked
        extras = (HashMap<String, String>) in.readSerializable();
        featureId = in.readString();
        resourceId = in.readString();
        secondaryName = in.readString();
        appStoreUrl = in.readString();
        tertiaryId = in.readString();
        quaternaryId = in.readString();
        finalId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(featureType.name());
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeStringList(securityPoints);
        dest.writeStringList(allowedHosts);
        dest.writeInt(imageVersion);
        dest.writeString(imageUrl);
        dest.writeString(details);
        dest.writeString(imageLabel);
        dest.writeString(webMode);
        // Writes an empty string when no base type is set, which the reader turns back into null.
        if (baseType != null) {
            dest.writeString(baseType.name());
        } else {
            dest.writeString("");
        }
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(fdiId);
        boolean[] fdiFlags = new boolean[1];
        fdiFlags[0] = fdiFlag;
        dest.writeBooleanArray(fdiFlags);
        dest.writeString(resolvedType.name());
        dest.writeString(launchMode.name());
        dest.writeSerializable(extras);
        dest.writeString(featureId);
        dest.writeString(resourceId);
        dest.writeString(secondaryName);
        dest.writeString(appStoreUrl);
        dest.writeString(tertiaryId);
        dest.writeString(quaternaryId);
        dest.writeString(finalId);
    }

    /**
     * Builds an FDI entry whose target is resolved later by the link request; isOffline is stored
     * as the fdi flag.
     */
    public static CustomFeature fromDetails(FeatureDetails details, boolean isOffline) {
        CustomFeature feature = new CustomFeature();
        feature.setFdi(details.getFdiId(), isOffline);
        feature.setFeatureType(WPFeatureType.FDI);
        feature.setImageUrl(details.getImageUrl());
        feature.setTitle(details.getName());
        return feature;
    }

    /**
     * Returns a new list in every case, so callers may change it freely. Null or empty input gives
     * an empty list, and INTERNAL entries are dropped unless the app is branded.
     */
    public static List<CustomFeature> filterVisible(List<CustomFeature> input) {
        if (input == null || input.isEmpty()) {
            return new ArrayList<>();
        }

        if (MyChartManager.isBrandedApp()) {
            // Branded apps keep all features, including internal ones.
            return new ArrayList<>(input);
        } else {
            List<CustomFeature> output = new ArrayList<>();

            for (CustomFeature feature : input) {
                if (feature.getFeatureType() != CustomFeature.WPFeatureType.INTERNAL) {
                    output.add(feature);
                }
            }
            return output;
        }
    }

    /**
     * Starts an Intent the caller already built, with no link request and with openExternal false.
     */
    public void launchDirect(Activity activity, Intent intent) {
        launchActivity(activity, intent, false);
    }

    @Override
    public Intent getIntent(Context context) {
        switch (featureType) {
            case APP:
                return buildAppIntent(context);
            case WEB_MODE_JUMP:
                return buildWebModeIntent(context);
            case WEB:
                return buildWebIntent(context);
            case INTERNAL:
                try {
                    // The class is looked up from packageName and className joined with a dot; for
                    // example, a.b and Screen give a.b.Screen.
                    return new Intent(context, Class.forName(packageName + '.' + className));
                } catch (ClassNotFoundException e) {
                    break;
                }
            case FDI:
            case CONTEXTUAL_FDI:
                if (resolvedType == WPFeatureType.WEB) {
                    return buildWebIntent(context);
                } else if (resolvedType == WPFeatureType.APP) {
                    return buildAppIntent(context);
                }
                break;
            case EPIC_HTTP_JUMP:
                BaseFeatureType type = DeepLinkResolver.resolveFeatureType(url);
                // The title is appended to the stored url as a query parameter before the deep
                // link is built.
                url += "&title=" + getTitle();
                return DeepLinkManager.createIntent(context, type, new DeepLink(url));
        }

        return null;
    }

    public void launch(Activity activity, List<FeatureParameter> orgs, OrganizationInfo selectedOrg) {
        launchWithCallback(activity, orgs, selectedOrg, null);
    }

    public void launchWithCallback(Activity activity, List<FeatureParameter> orgs, OrganizationInfo selectedOrg,
                                   FeatureCallback callback) {
        launchInternal(activity, orgs, selectedOrg, callback, false);
    }

    /**
     * Stores the launch context on this instance and sends the link request with this object as
     * listener, so the result arrives in onWebServiceComplete or onWebServiceError.
     */
    public void launchInternal(Activity activity, List<FeatureParameter> orgs, OrganizationInfo selectedOrg,
                               FeatureCallback callback, boolean confirmBeforeLaunch) {
        this.callback = callback;
        this.activity = activity;
        this.confirmBeforeLaunch = confirmBeforeLaunch;
        ExtensibleLinkHelper.sendExtensibleLinkRequest(activity, this, this, orgs, selectedOrg);
    }

    /**
     * Clears the resolved kind so the next launch must resolve the link again.
     */
    private void resetType() {
        resolvedType = WPFeatureType.UNKNOWN;
    }

    private void setAppStoreUrl(String url) {
        appStoreUrl = url;
    }

    private void setPackageName(String name) {
        packageName = name;
    }

    private void setImageVersion(int version) {
        imageVersion = version;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void setResolvedType(WPFeatureType resolvedType) {
        this.resolvedType = resolvedType;
    }

    private void setLaunchMode(GetExtensibleLinkResponse.LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Splits a comma list, trims each part and drops blank ones, so "A, ,B" adds A and B;
     * duplicates are kept.
     */
    private void addSecurityPoints(String input) {
        String[] points = input.split(",");

        for (String point : points) {
            if (!StringUtils.isBlank(point)) {
                securityPoints.add(point.trim());
            }
        }
    }

    /**
     * Uses the same splitting as addSecurityPoints and appends the results to allowedHosts.
     */
    private void addAllowedHosts(String input) {
        String[] hosts = input.split(",");

        for (String host : hosts) {
            if (!StringUtils.isBlank(host)) {
                allowedHosts.add(host.trim());
            }
        }
    }

    private void addAllowedHostList(List<String> hosts) {
        if (null != hosts) {
            allowedHosts.addAll(hosts);
        }
    }

    private void addHostsFrom(String urlInput) {
        UrlUtil.addHostFromUrl(urlInput, allowedHosts);
    }

    /**
     * With a package name, targets that app, and its class if one is set, and copies every parsed
     * extra. Without one, the url is opened with a generic view action, which is how non-http
     * scheme links resolved as APP are launched.
     */
    private Intent buildAppIntent(Context context) {
        Intent intent;

        if (!StringUtils.isBlank(packageName)) {
            intent = ActivityUtils.getAppIntent(context, packageName, className);

            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        return intent;
    }

    /**
     * External and Popup modes hand the URL to another app in a new task. Otherwise an embedded
     * entry uses the titled web view and any other entry uses the web view fragment with a close
     * button; both are limited to allowedHosts.
     */
    private Intent buildWebIntent(Context context) {
        Intent intent;

        if (launchMode == GetExtensibleLinkResponse.LaunchMode.External || launchMode == GetExtensibleLinkResponse.LaunchMode.Popup) {
            intent = IntentUtil.createViewIntentFromString(url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (embedded) {
            intent = buildTitledWebIntent(context);
        } else {
            intent = ComponentActivity.createIntent(context,
                    MyChartWebViewFragment.newDirectUrlInstance(
                            new DirectUrlArgs(url, allowedHosts, null, WPUser.getCurrentUserContext()), null, null,
                            MyChartWebViewFragment.ButtonStyle.CLOSE));
        }

        return intent;
    }

    /**
     * Reuses an existing instance by clearing the activities above it, and restricts the Intent to
     * this app's package; the WebRTC flags and the external-links flag travel as extras under
     * these exact string keys.
     */
    private Intent buildTitledWebIntent(Context context) {
        Intent intent = TitledWebViewActivity.createIntent(context, url, allowedHosts);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(context.getPackageName());
        intent.putExtra("is WebRTC", webRtcEnabled);
        intent.putExtra("show popup warning for embedded WebRTC", webRtcWarning);
        intent.putExtra("open links externally", true);

        return intent;
    }

    private boolean isExternalUrl(String extensibleIU) {
        String normalUrl = StringUtils.toLowerCaseOrEmpty(extensibleIU);

        if (StringUtils.isBlank(normalUrl)) {
            return false;
        }
        return !(normalUrl.startsWith("http://") || normalUrl.startsWith("https://")) &&
                extensibleIU.matches("[a-zA-Z]([a-zA-Z]|\\d|\\+|-|\\.)*://.*");
    }

    /**
     * Example: "package=com.a&class=Main&k=v&bad" sets packageName to com.a, className to Main and
     * extras to {k=v}; "bad" and any pair with more than one '=' are skipped. Blank input, or a
     * first part that is not a two-part package pair, throws AssertionError, which is an Error and
     * passes through catch blocks for Exception.
     */
    private void parsePackageUrl(String extensibleIU) {
        // Expected format: package=PackageNameValue[&class=ClassNameValue][&key=value...]
        className = "";
        extras.clear();
        if (StringUtils.isBlank(extensibleIU)) {
            throw new AssertionError("Invalid URL as a package.");
        }
        // Separate the extensible link url query parameters
        String[] params = extensibleIU.split("&");

        // split drops trailing empty strings, so input such as "&" yields no parts at all.
        if (params.length == 0) {
            throw new AssertionError("The Package is missing in the URL.");
        }

        // From package=PackageNameValue => package, PackageNameValue
        String[] packageVal = params[0].split("=");

        if ((packageVal.length != 2) || !TextHelper.normalizeString(packageVal[0]).equals("package")) {
            throw new AssertionError("The URL for package is not in a correct format.");
        }

        packageName = packageVal[1];
        // Setting APP here makes getIntent take the app branch for FDI entries.
        resolvedType = WPFeatureType.APP;

        if (params.length == 1) {
            return;
        }
        //Get the class name if it exists.
        int startIndex = 1;
        // A class pair is recognized only in the second position; anywhere later, class=value is
        // stored as an ordinary extra.
        if (TextHelper.normalizeString(params[1]).startsWith("class=")) {
            // Check the class name is in the correct format
            String[] classVal = params[1].split("=");

            if (classVal.length != 2) {
                throw new AssertionError("The URL for package is not in a correct format.");
            }

            // Set the class name
            className = classVal[1];
            startIndex = 2;
        }

        for (int i = startIndex; i < params.length; ++i) {
            String[] urlParam = params[i].split("=");

            if (urlParam.length != 2) {
                continue;
            }

            extras.put(urlParam[0], urlParam[1]);
        }
    }

    private Intent buildWebModeIntent(Context context) {
        // Passes the title and the stored webMode value to the web-mode jump screen.
        return CustomWebModeJumpActivity.createIntent(context, getTitle(), webMode);
    }

    public String getDisplayImageUrl() {
        return getImageURL();
    }

    @Override
    public void onWebServiceError(WebServiceFailedException error) {
        if (callback == null) {
            if (null != activity) {
                Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        } else {
            callback.onFinished(true);
        }
    }

    @Override
    public void onWebServiceComplete(com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse linkResponse) {
        String iu = linkResponse.getUrl();

        // The relay parameter is added only when both the URL and relayId are non-blank.
        if (!StringUtils.isBlank(iu) && !StringUtils.isBlank(relayId)) {
            iu = WebUtil.addQueryParameter(linkResponse.getUrl(), "relay", relayId, true);
        }

        String lowerIU = TextHelper.normalizeString(iu);
        // A malformed package link makes parsePackageUrl throw AssertionError out of this method
        // before any callback runs.
        if (lowerIU.startsWith("package=")) {
            parsePackageUrl(iu);
        } else if (isExternalUrl(iu)) {
            setUrl(iu);
            setAppStoreUrl(linkResponse.getAppStoreUrl());
            setResolvedType(WPFeatureType.APP);
        } else {
            lowerIU = UrlUtil.normalizeUrl(lowerIU);
            setResolvedType(WPFeatureType.WEB);
            // A response without a launch mode defaults to External, which buildWebIntent turns
            // into a view Intent in a new task.
            setLaunchMode(linkResponse.getLaunchMode() == null
                    ? GetExtensibleLinkResponse.LaunchMode.External
                    : GetExtensibleLinkResponse.LaunchMode.getEnum(linkResponse.getLaunchMode().getValue()));
            setUrl(UrlUtil.normalizeUrl(iu));
            addAllowedHostList(linkResponse.getAllowedHosts());
            // Adds the host of the resolved URL alongside any hosts the response listed.
            addHostsFrom(lowerIU);
            setWebRtc(linkResponse.isWebRTC());
        }

        Intent intent = null;

        if (null != activity) {
            // getIntent has to run before resetType below, because FDI entries depend on
            // resolvedType.
            intent = getIntent(activity);
        }

        // An FDI link that resolved to an Internal web page is launched without the confirmation
        // dialog.
        if (confirmBeforeLaunch && featureType == WPFeatureType.FDI
                && resolvedType == WPFeatureType.WEB
                && launchMode == GetExtensibleLinkResponse.LaunchMode.Internal) {
            // Don't confirm since this is an internal link
            confirmBeforeLaunch = false;
        }

        // Clearing here means a later launch of the same instance cannot reuse a stale resolution.
        resetType();
        if (intent != null && activity != null) {
            if (confirmBeforeLaunch && getFeatureType() != WPFeatureType.INTERNAL) {
                confirmLaunch(activity, intent, this, callback);
            } else {
                // openExternal is true exactly when a callback was supplied.
                launchActivity(activity, intent, callback != null);
                if (callback != null) {
                    callback.onLaunched();
                }
            }
        } else if (callback != null) {
            callback.onFinished(true);
        }
    }

    /**
     * Shows the browser choice dialog; the positive choice launches with openExternal true and
     * then calls onLaunched. The flag records that choice, so the dismiss listener reports
     * onFinished(false) only when the dialog closes without it.
     */
    private void confirmLaunch(final Activity activity, final Intent intent, final CustomFeature feature, final
                                FeatureCallback callback) {
        final AtomicBoolean handled = new AtomicBoolean(false);

        MyChartWebViewFragment.showBrowserChoice(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handled.set(true);
                CustomFeature.launchIntent(feature, activity, intent, true);
                if (callback != null) {
                    callback.onLaunched();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null && !handled.get()) {
                    callback.onFinished(false);
                }
            }
        });
    }

    /**
     * Does nothing without an activity; otherwise passes the title, declared type, external flag
     * and store URL to the shared launcher.
     */
    private void launchActivity(Activity activity, Intent intent, boolean openExternal) {
        if (activity == null) {
            return;
        }

        ActivityUtils.launchFeature(activity, intent, getTitle(), false, 423,
                getFeatureType(), openExternal, appStoreUrl);
    }

    /**
     * Static entry point that lets the dialog listener launch through the feature passed to it.
     */
    static void launchIntent(CustomFeature feature, Activity activity, Intent intent, boolean openExternal) {
        feature.launchActivity(activity, intent, openExternal);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Enabling WebRTC also forces embedded on, while disabling it never turns embedded off;
     * setWebRtcWarning follows the same rule.
     */
    public void setWebRtc(boolean enabled) {
        webRtcEnabled = enabled;
        embedded = embedded || enabled;
    }

    public void setWebRtcWarning(boolean enabled) {
        webRtcWarning = enabled;
        embedded = embedded || enabled;
    }

    /**
     * STANDARD entries need no title or image, while any other type needs both to be non-blank and
     * then the fields its launch path uses. For example, a WEB entry with a title, an image and a
     * url is displayable, and an FDI entry without fdiId is not. CONTEXTUAL_FDI and UNKNOWN are
     * never displayable.
     */
    public boolean isDisplayable() {
        if (getFeatureType() == WPFeatureType.STANDARD
                || (!StringUtils.isBlank(getTitle()) && !StringUtils.isBlank(getImageURL()))) {
            switch (featureType) {
                case APP:
                    return !TextHelper.isEmpty(packageName) || isExternalUrl(url);
                case WEB:
                case EPIC_HTTP_JUMP:
                    return !TextHelper.isEmpty(url);
                case WEB_MODE_JUMP:
                    return !TextHelper.isEmpty(webMode);
                case INTERNAL:
                    return !TextHelper.isEmpty(packageName) && !TextHelper.isEmpty(className);
                case FDI:
                    return !TextHelper.isEmpty(fdiId);
                case STANDARD:
                    return baseType != null;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Stores the given string as the fdi ID of a new FDI entry and sets none of the extra IDs.
     */
    public static CustomFeature fromPackage(String packageUrl, boolean isOffline) {
        return createWithTitle(packageUrl, isOffline, null, null, null);
    }

    /**
     * Stores the string as the fdi ID and sets only quaternaryId among the extra IDs.
     */
    public static CustomFeature createFromUrl(String url, boolean isOffline, String quaternaryId) {
        return createFull(url, isOffline, null, null, null, null, quaternaryId, null, null);
    }

    public static CustomFeature createWithTitle(String title, boolean isOffline, String featureId,
                                                String resourceId, String secondaryName) {
        return createWithIds(title, isOffline, featureId, resourceId, secondaryName, null, null);
    }

    public static CustomFeature createWithIds(String title, boolean isOffline, String featureId,
                                              String resourceId, String secondaryName, String tertiaryId,
                                              String finalId) {
        return createFull(title, isOffline, featureId, resourceId, secondaryName, tertiaryId, null, null, finalId);
    }

    /**
     * fromPackage and the other create methods end here. The first argument becomes the fdi ID,
     * isOffline becomes the fdi flag and the type is FDI, so the target is known only after a link
     * request.
     */
    public static CustomFeature createFull(String title, boolean isOffline, String featureId,
                                           String resourceId, String secondaryName, String tertiaryId,
                                           String quaternaryId, String relayId, String finalId) {
        CustomFeature feature = new CustomFeature();
        feature.setFdi(title, isOffline);
        feature.setFeatureType(WPFeatureType.FDI);
        feature.featureId = featureId;
        feature.resourceId = resourceId;
        feature.secondaryName = secondaryName;
        feature.tertiaryId = tertiaryId;
        feature.quaternaryId = quaternaryId;
        feature.relayId = relayId;
        feature.finalId = finalId;
        return feature;
    }

    /**
     * Supplied per launch through launchWithCallback or launchInternal; when present, errors are
     * reported here instead of through a toast.
     */
    public interface FeatureCallback {

        /**
         * Called after the feature has been launched.
         */
        void onLaunched();

        /**
         * Called when the feature was not launched.
         * @param error True if the link could not be resolved or launched, false if the confirmation was dismissed.
         */
        void onFinished(boolean error);
    }

}
