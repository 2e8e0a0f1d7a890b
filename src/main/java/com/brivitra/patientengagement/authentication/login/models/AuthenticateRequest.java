package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * This is the class used for creating an authenticate request.
 * Subclasses supply the tag under which the token is sent.
 */
public abstract class AuthenticateRequest {
    private final String _username;
    private final String _token;
    private final String _deviceId;
    private final String _appId;
    private final String _websiteName;
    private final int _screenWidth;
    private final int _screenHeight;
    private final boolean _usernameEncrypted;

    public AuthenticateRequest(String username, String token, String deviceId, String appId, String websiteName, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        _username = username;
        _token = token;
        _deviceId = deviceId;
        _appId = appId;
        _websiteName = websiteName;
        _screenWidth = screenWidth;
        _screenHeight = screenHeight;
        _usernameEncrypted = usernameEncrypted;
    }

    public abstract String getTokenTag();

    /**
     * Add the parameters to the given webservice
     * @param webService the web service to add the params to
     */
    public void addParameters(WebService<AuthenticateResponse> webService) {
        // Parameters are added in a fixed order, with the token placed between the username and
        // the device ID.
        webService.addParameter("Username", _username);
        // The tag comes from the subclass, so the same token value is sent under whatever
        // parameter name that request type expects.
        webService.addParameter(getTokenTag(), _token);
        webService.addParameter("DeviceID", _deviceId);
        webService.addParameter("AppID", _appId);
        webService.addParameter("WebsiteName", _websiteName);
        webService.addParameter("ScreenWidth", _screenWidth);
        webService.addParameter("ScreenHeight", _screenHeight);
        webService.addParameter("UsernameEncrypted", _usernameEncrypted);
        // Always sent as true, whatever the caller passed to the constructor.
        webService.addParameter("UseBlobResourceTicket", Boolean.TRUE);
    }
}
