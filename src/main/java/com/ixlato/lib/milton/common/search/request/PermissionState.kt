/*
 * Names five states a permission request can be in, from not yet asked to denied.
 */
package com.ixlato.lib.milton.common.search.request

enum class PermissionState {
    HAVE_NOT_ASKED,
    GRANTED,
    REVOKED_BY_POLICY,
    DENIED_NOT_SHOWN,
    DENIED,
}
