package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/**
 * Interface, which can be used to provide callback when some information in the organization has
 * been updated.
 */
fun interface IOrganizationUpdateListener
{
    /**
     * Method, which is called every time the organization has been updated.
     *
     * @param org An updated OrganizationLogin object
     */
    fun onOrgUpdated(org: OrganizationLogin)
}
