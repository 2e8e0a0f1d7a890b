/*
 * Classifies a login menu item by its URI and takes apart the native-app link embedded in it.
 * getNativeAppUri is the hub: it unwraps the appuri query parameter from a URI whose host is
 * nativeapp. getAppUriType, getNativeAppUriQueryParameters and getNativeAppUriTarget all start
 * from that result, so a null or blank link gives Other, an empty map or null. The FAQ test reads
 * the outer URI's query instead and takes precedence over any native-app link.
 */
package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginFeature extends LoginMenuItem {
    /**
     * Transient, so Java serialization and Gson leave it out; after deserialization it stays null
     * until setIcon is called.
     */
    private transient LocalImageDataSource _icon;

    public enum AppUriType {
        FAQ,
        Mail,
        Phone,
        SMS,
        Other
    }

    public LoginFeature() {
    }

    public LoginFeature(String uri) {
        setUri(uri);
    }

    public LoginFeature(Feature feature, String uri) {
        super(feature, uri);
    }

    private Boolean isFaqURI() {
        String uri = getUri();
        if (StringUtils.isNullOrWhiteSpace(uri)) {
            return false;
        }
        String uriQuery = Uri.parse(uri).getQuery();
        if (StringUtils.isNullOrWhiteSpace(uriQuery)) {
            return false;
        }
        // This is a lowercased substring test, so the three parameters must appear together in
        // exactly this order; other query text around them is allowed.
        return uriQuery.toLowerCase().contains("mode=stdfile&option=faq&mobile=1");
    }

    public AppUriType getAppUriType() {
        if (isFaqURI()) {
            return AppUriType.FAQ;
        }
        String appUri = getNativeAppUri();
        if (StringUtils.isNullOrWhiteSpace(appUri)) {
            return AppUriType.Other;
        }
        if (appUri.startsWith("mailto:")) {
            return AppUriType.Mail;
        }
        if (appUri.startsWith("tel:")) {
            return AppUriType.Phone;
        }
        if (appUri.startsWith("sms:")) {
            return AppUriType.SMS;
        }
        return AppUriType.Other;
    }

    public LocalImageDataSource getIcon() {
        return _icon;
    }

    public String getNativeAppUri() {
        String uri = getUri();
        if (StringUtils.isNullOrWhiteSpace(uri)) {
            return null;
        }
        Uri uriObj = Uri.parse(uri);
        if (!"nativeapp".equalsIgnoreCase(uriObj.getHost())) {
            return null;
        }
        String appUri = null;
        Set<String> queryParamKeys = uriObj.getQueryParameterNames();
        // When several keys contain appuri, compared case-insensitively, the last one in iteration
        // order wins.
        for (String queryKey : queryParamKeys) {
            if (queryKey.toLowerCase().contains("appuri")) {
                appUri = uriObj.getQueryParameter(queryKey);
            }
        }
        if (StringUtils.isNullOrWhiteSpace(appUri)) {
            return null;
        }
        // Only for sms: and tel: links, every space becomes '+', so "tel:1 800" gives "tel:1+800".
        if (appUri.startsWith("sms:") || appUri.startsWith("tel:")) {
            appUri = appUri.replace(" ", "+");
        }
        return appUri;
    }

    public Map<String, String> getNativeAppUriQueryParameters() {
        String appUri = getNativeAppUri();
        Map<String, String> queryParameters = new HashMap<>();
        if (!StringUtils.isNullOrWhiteSpace(appUri) && appUri.split("\\?").length > 1) {
            // Only text after the first '?' is read. Keys are lowercased but values are kept as
            // they are, and a repeated key keeps its last value, so "sms:123?Body=hi" gives
            // {body=hi}.
            String[] queries = appUri.split("\\?")[1].split("&");
            for (String q : queries) {
                String[] queryPair = q.split("=");
                queryParameters.put(queryPair[0].toLowerCase(), queryPair.length > 1 ? queryPair[1] : "");
            }
        }
        return queryParameters;
    }

    public String getNativeAppUriTarget() {
        String appUri = getNativeAppUri();
        if (StringUtils.isNullOrWhiteSpace(appUri)) {
            return null;
        }
        String scheme = Uri.parse(appUri).getScheme();
        if (StringUtils.isNullOrWhiteSpace(scheme)) {
            return null;
        }
        int targetIndex = appUri.indexOf(scheme + "://");
        int advanceCount = scheme.length();
        if (targetIndex >= 0) {
            advanceCount += 3;
        } else {
            targetIndex = appUri.indexOf(scheme + ":");
            advanceCount ++;
        }
        if (targetIndex == -1) {
            return null;
        }
        int parameterIndex = appUri.indexOf("?");
        if (parameterIndex > -1) {
            return appUri.substring(targetIndex + advanceCount, parameterIndex);
        }
        return appUri.substring(targetIndex + advanceCount);
    }

    public void setIcon(LocalImageDataSource icon) {
        _icon = icon;
    }
}
