package com.brivitra.patientengagement.core.deeplink

/**
 * Values a deep link carries besides its URL.
 */
enum class DeepLinkParam {
    /** The id of the person (patient) the link is for. */
    WprId,
    /** The id of the organization the link is for. */
    OrgId,
    /** The encrypted id of the account the link is for. */
    EncryptedAccountId,
    /** The id, name and logo of a linked (remote) organization. */
    RemoteOrgId,
    RemoteOrgName,
    RemoteOrgImageUrl,
    /** The [DeepLinkContext] the link was opened from. */
    Context,
    /** The [IDeepLinkLoader] that fetches the link's data. */
    DataLoader,
    /** The [IDeepLinkAlertProvider] that shows the link's alerts. */
    AlertProvider
}
