package com.brivitra.patientengagement.core.model;

/**
 * The organization a piece of data comes from (the user's own or a linked one).
 */
public interface IOrganizationInfo {

    String getOrganizationID();

    String getOrganizationName();

    String getLogoUrl();

    boolean isExternal();

    int getLinkStatus();

    /**
     * @return one of the {@link PEOrganizationInfo.OrganizationLinkType} values
     */
    int getOrganizationLinkType();
}
