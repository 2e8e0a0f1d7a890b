package com.brivitra.patientengagement.core.deeplink

/**
 * Flags that change how a deep link is opened.
 */
enum class DeepLinkOption {
    /** Switch to the person the link is for before opening it. */
    SwitchPersonContext,
    /** Fetch the link's data from the server before opening it. */
    RetrieveExtraDataFromServer,
    /** Wait until the user's security points are loaded. */
    AwaitSecurity,
    /** The link came from outside the app. */
    ExternalDeepLink,
    /** Alert the user when the link is for another organization. */
    ShowAlertForMismatchedOrg,
    /** Keep the login page from switching organizations for the link. */
    PreventSwitchOrgsOnLoginPage,
    /** The link was made from a feature and code module. */
    FromFeatureAndCodeModule,
    /** Don't alert that linked (H2G) organizations are unsupported. */
    SuppressH2GUnsupportedAlert
}
