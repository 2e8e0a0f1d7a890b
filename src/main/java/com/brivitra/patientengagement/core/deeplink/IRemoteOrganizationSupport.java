package com.brivitra.patientengagement.core.deeplink;

/**
 * Interface with default methods to indicate if the organization supports specific remote organization functionality.
 */
public interface IRemoteOrganizationSupport {

    /**
     * @return true if the environment supports remote organization URIs.
     */
    default boolean isRemoteOrganizationSupported() {
        // Implementers must override this to opt in; otherwise support is off.
        return false;
    }

    /**
     * @return true if the environment supports remote session URIs.
     */
    default boolean isRemoteSessionSupported() {
        // Independent of isRemoteOrganizationSupported; each must be overridden separately.
        return false;
    }
}
