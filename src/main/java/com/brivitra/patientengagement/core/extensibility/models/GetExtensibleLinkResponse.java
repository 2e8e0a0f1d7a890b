package com.brivitra.patientengagement.core.extensibility.models;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response model for GetExtensibleLink
 */
public class GetExtensibleLinkResponse {

    /**
     * The JSON names are case-sensitive, and "Url" is the only capitalized one, so it must match
     * the payload exactly.
     */
    @SerializedName("launchMode")
    private LaunchMode _launchMode;
    @SerializedName("allowedHosts")
    private ArrayList<String> _allowedHosts;
    @SerializedName("Url")
    private String _url;
    @SerializedName("appStoreUrl")
    private String _appStoreUrl;
    /**
     * Gson leaves this false when the field is absent from the JSON.
     */
    @SerializedName("isWebRTC")
    private boolean _isWebRTC;

    /**
     * @return The hosts that the Url is checked against.
     */
    public ArrayList getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * @return URL to external app store. When present, the link is launched as an external app.
     */
    public String getAppStoreUrl() {
        return _appStoreUrl;
    }

    /**
     * @return Indicates if the launch is a request for a Web RTC call / video visit broker
     */
    public boolean isWebRTC() {
        return _isWebRTC;
    }

    /**
     * @return launchMode to launch the Url with
     */
    public LaunchMode getLaunchMode() {
        return _launchMode;
    }

    /**
     * @return Url that will be launched. Depending on LaunchMode, this may be an internal URL for web view, or an external URL or package ID.
     */
    public String getUrl() {
        return _url;
    }

    /**
     * @return Whether the Url has a host and a non-empty allowed hosts list does not accept it
     */
    public boolean isHostNotAllowed() {

        //Only check when a url exists
        if (StringUtils.isBlank(_url)) {
            return false;
        }
        //A URL without a host is not checked
        Uri uri = Uri.parse(_url);

        String fullHost = uri.getHost();
        // A URL such as "package=..." or a relative path has no host, so it is reported as
        // allowed.
        if (fullHost == null) {
            return false;
        }

        // A null or empty allowed-hosts list accepts every host. Only a non-empty list can reject
        // one.
        boolean isHostNotAllowed = (_allowedHosts != null && !_allowedHosts.isEmpty() && !WebUtil.isUrlHostAllowed(_url, _allowedHosts));
        return isHostNotAllowed;
    }

    /**
     * @return the ExtensibilityLaunchTypeEnum
     */

    public ExtensibilityLaunchTypeEnum getLaunchType() {
        //Having an appStoreUrl means that we should launch the app externally.
        //A Url starting with "package=" names an App instead of a web URl

        String urlToParse = StringUtils.toLowerCaseOrEmpty(_url);
        // An app store URL forces an external app launch even when the Url itself is an http(s)
        // link.
        if (urlToParse.startsWith("package=") || !StringUtils.isBlank(_appStoreUrl)) {
            return ExtensibilityLaunchTypeEnum.APP_EXTERNAL;
        } else if (urlToParse.startsWith("http://") || urlToParse.startsWith("https://")) {
            // An internal launch needs both the LAUNCH_INTERNAL mode and an accepted host.
            // Anything else opens externally.
            if (_launchMode == LaunchMode.LAUNCH_INTERNAL && !isHostNotAllowed()) {
                return ExtensibilityLaunchTypeEnum.WEB_INTERNAL;
            } else {
                return ExtensibilityLaunchTypeEnum.WEB_EXTERNAL;
            }
        } else {
            // This covers blank Urls, since a null Url is lowercased to an empty string here, and
            // any other scheme.
            return ExtensibilityLaunchTypeEnum.UNKNOWN;
        }
    }

    /**
     * Specifies how the response URL should be launched
     */
    public enum LaunchMode {
        /**
         * Gson maps the string codes "1" to "3" to these constants. An unknown code deserializes
         * to null, not to the getEnum fallback.
         */
        @SerializedName("1")LAUNCH_INTERNAL(1),
        @SerializedName("2")LAUNCH_EXTERNAL(2),
        @SerializedName("3")LAUNCH_EXTERNAL_TAB(3);

        private int mValue;

        LaunchMode(int value) {
            mValue = value;
        }
        /**
         * @return The integer value associated with this enum.
         */
        public int getValue() {
            return mValue;
        }

        /**
         * @return The enum associated with the passed in integer
         */
        public static LaunchMode getEnum(int value) {
            for (LaunchMode type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            // Unknown integers fall back to an external launch rather than returning null.
            return LAUNCH_EXTERNAL;
        }

    }
}
