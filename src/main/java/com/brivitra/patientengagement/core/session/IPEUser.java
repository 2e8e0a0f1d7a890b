package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Represents a user.
 */
public interface IPEUser extends IPEPerson {

    /**
     * Gets the accessToken associated with the type provided.
     */
    String getToken(TokenType tokenType);

    /**
     * Sets the accessToken associated with the TokenType provided.
     */
    void setToken(String token, TokenType tokenType);

    /**
     * Gets the username associated with the user
     */
    String getUsername();

    /**
     * Returns whether the user has timed out.
     */
    boolean isTimeout();

    /**
     * Gets the commandLocaleString associated with the user
     */
    String getCommandLocaleString();

    /**
     * The patient associated with this user
     */
    IPEPatient getPatient();

    /**
     * Indicates whether this user is restricted to accessing proxy subjects only.
     */
    default boolean isRestrictedToProxySubjectAccess() {
        // By default a user may appear in their own person list.
        return false;
    }

    /**
     * Gets the deviceID associated with this user
     */
    String getDeviceID();
}
