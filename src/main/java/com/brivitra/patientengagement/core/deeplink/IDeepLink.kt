package com.brivitra.patientengagement.core.deeplink

import com.brivitra.patientengagement.core.model.IOrganizationInfo
import java.io.Serializable

/**
 * The interface for a deep link object.
 */
interface IDeepLink : Serializable {

    /**
     * Gets the parameter map of this particular deep link.
     *
     * @return A map containing the parameters for the current deep link.
     */
    val parameters: MutableMap<DeepLinkParam, Any?>

    /**
     * Gets the url of this deep link.
     *
     * @return A string indicating the parsed URI of this deep link
     */
    val url: String

    /**
     * Sets parameter map of this particular deep link.
     *
     * @param parameters A map containing the keys and values for the current deep link's parameters
     */
    fun setParameters(parameters: Map<*, *>)

    /**
     * Sets the organization info of the org that this deep link corresponds to.
     *
     * @param orgInfo The organization info containing necessary info of a selected organization.
     */
    fun setOrganizationInfo(orgInfo: IOrganizationInfo?)

    /**
     * Gets the flags assigned to this deep link.
     *
     * @return A set containing the flags for this deep link.
     */
    val flags: MutableSet<DeepLinkOption>

    /**
     * Sets the flags associated with this deep link.
     *
     * @param flags A set of flags for this deep link.
     */
    fun setFlags(flags: Set<*>)

    /**
     * Sets a URL with this deep link
     *
     * @param url The URL to be set.
     */
    fun withUrl(url: String): IDeepLink
}
