package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's answer to a login-token request for a MyChart web session: the URL that signs
 * the session in (with the token), how to open it (GET, or POST with form data), the URLs the page
 * may go to, and, when the page belongs to another organization, what a jump there needs.
 */
public class GetLoginTokenResponse {

    @SerializedName("Url")
    private String url;

    @SerializedName("AllowedUrls")
    private List<String> allowedUrls;

    @SerializedName("UsePost")
    private boolean usePost;

    @SerializedName("PostData")
    private String postData;

    @SerializedName("RequiresOrgJump")
    private boolean requiresOrgJump;

    @SerializedName("IsRemoteLogin")
    private boolean remoteLogin;

    @SerializedName("Subtitle")
    private String subtitle;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo organizationInfo;

    @SerializedName("AllowExternalPrinting")
    private boolean allowExternalPrinting;

    /**
     * @return The URL that signs the web session in.
     */
    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * @return The sign-in URL, which carries the jump token when another organization's page is
     * asked for.
     */
    @Nullable
    public String getRedirectURL() {
        return url;
    }

    @NonNull
    public List<String> getAllowedUrls() {
        return allowedUrls != null ? allowedUrls : new ArrayList<>();
    }

    public boolean usePost() {
        return usePost;
    }

    @Nullable
    public String getPostData() {
        return postData;
    }

    /**
     * @return Whether the page belongs to another organization, reached by jumping there.
     */
    public boolean requiresOrgJump() {
        return requiresOrgJump;
    }

    public boolean isRemoteLogin() {
        return remoteLogin;
    }

    /**
     * @return The subtitle of the other organization's phonebook entry (for a jump).
     */
    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public boolean allowsExternalPrinting() {
        return allowExternalPrinting;
    }
}
