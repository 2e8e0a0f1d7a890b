/*
 * Enumerates error categories, from generic failure and missing authentication to UNKNOWN.
 */
package com.ixlato.lib.milton.setu.wrapper

enum class WPErrorTypeWrapper {
    GENERIC_FAILURE,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY,
    UNKNOWN
}
