/*
 * Holds the reply to a login token request and turns it into what a web session needs: the page
 * address, the hosts it may visit, and any single sign-on fields to post. parse walks the XML
 * reply one tag at a time and fills the fields through private setters; the getters from
 * LoginTokenManager.LoginTokenInfo then read those fields. writeToParcel and the Parcel
 * constructor must handle the same four values in the same order.
 */
package epic.mychart.android.library.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetLoginTokenResponse implements IParcelable, LoginTokenManager.LoginTokenInfo {

    private OrganizationInfo organizationInfo;
    /**
     * Final and filled in place: parse clears it before reading, so a repeated AllowedHosts
     * element replaces the earlier hosts rather than adding to them.
     */
    private final List<String> allowedHosts = new ArrayList<>();
    private String redirectUrl = "";
    /**
     * Final list that setSsoParams clears and refills, so callers that hold the list from
     * getSsoParams see the new contents.
     */
    private final List<Parameter> ssoParams = new ArrayList<>();
    private boolean ssoPost;
    private boolean supportMobilePrinting;

    public GetLoginTokenResponse() {
    }

    /**
     * Reads allowedHosts, ssoPost, redirectUrl and ssoParams in exactly the order writeToParcel
     * writes them; changing one order without the other mixes up the fields.
     */
    public GetLoginTokenResponse(Parcel in) {
        in.readStringList(allowedHosts);
        // The flag travels as a one-element boolean array, matching writeToParcel, so exactly one
        // element is read back.
        boolean[] tempSsoPost = new boolean[1];
        in.readBooleanArray(tempSsoPost);
        ssoPost = tempSsoPost[0];
        redirectUrl = in.readString();
        in.readList(ssoParams, Parameter.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetLoginTokenResponse> CREATOR = new Parcelable.Creator<GetLoginTokenResponse>() {
        @Override
        public GetLoginTokenResponse createFromParcel(Parcel in) {
            return new GetLoginTokenResponse(in);
        }

        @Override
        public GetLoginTokenResponse[] newArray(int size) {
            return new GetLoginTokenResponse[size];
        }
    };

    private void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    private void setSsoParams(List<Parameter> ssoParams) {
        this.ssoParams.clear();
        this.ssoParams.addAll(ssoParams);
    }

    private void setSsoPost(boolean ssoPost) {
        this.ssoPost = ssoPost;
    }

    private void setSupportMobilePrinting(boolean supportMobilePrinting) {
        this.supportMobilePrinting = supportMobilePrinting;
    }

    @Override
    public void parse(XmlPullParser parser, String containingElement) throws IOException, XmlPullParserException {
        // Reads tokens until XmlUtils reports the parser has left containingElement. Tag names are
        // lower-cased with Locale.US, so "RedirectURL" and "redirecturl" match the same case, and
        // unknown tags are skipped.
        int tag = parser.next();
        while (XmlUtils.isWithinElement(parser, tag, containingElement)) {
            if (tag == XmlPullParser.START_TAG) {
                String localName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                switch (localName) {
                    case "redirecturl":
                        String redirectUrl = parser.nextText();
                        // Empty text is stored as "", which keeps the empty-string default that
                        // getMyChartUrl returns.
                        if (TextHelper.isEmpty(redirectUrl)) {
                            redirectUrl = "";
                        }
                        setRedirectUrl(redirectUrl);
                        break;
                    case "organizationinfo":
                        OrganizationInfo organizationInfo = new OrganizationInfo();
                        // Hands the parser to OrganizationInfo, which reads up to the end of its
                        // own element before this loop goes on.
                        organizationInfo.parse(parser, "OrganizationInfo");
                        this.organizationInfo = organizationInfo;
                        break;
                    case "allowedhosts":
                        allowedHosts.clear();
                        XmlUtils.readStringElements(parser, tag, allowedHosts, "AllowedHosts");
                        break;
                    case "isssopost":
                        String ssoPost = parser.nextText();
                        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE"
                        // gives true and "1" or "yes" give false.
                        setSsoPost(TextHelper.isEmpty(ssoPost) ? false : Boolean.valueOf(ssoPost));
                        break;
                    case "ssoparams":
                        setSsoParams(
                                XmlUtils.parseFromParser(parser, "Parameter", "SSOParams", Parameter.class)
                                        .getItems());
                        break;
                    case "supportmobileprinting":
                        // Same rule as above: only "true", ignoring case, sets the flag.
                        setSupportMobilePrinting(Boolean.parseBoolean(parser.nextText()));
                        break;
                    default:
                        break;
                }
            }
            tag = parser.next();
        }
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public List<String> getAllowedHosts() {
        // Returns the live list, so changes made by the caller show up in later reads and parcels.
        return allowedHosts;
    }

    @Override
    public String getMyChartUrl() {
        return redirectUrl;
    }

    @Override
    public String getUriEncodedSsoPostData() {
        // Builds an encoded query string, e.g. [(a, 1), (b, 2)] gives "a=1&b=2"; with no
        // parameters it returns "".
        return Parameter.toQueryString(getSsoParams());
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public boolean isSsoPost() {
        return ssoPost;
    }

    public List<Parameter> getSsoParams() {
        return ssoParams;
    }

    public boolean isSupportMobilePrinting() {
        return supportMobilePrinting;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(allowedHosts);
        // Written as a one-element array to match the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{ssoPost});
        dest.writeString(redirectUrl);
        dest.writeList(ssoParams);
    }
}
