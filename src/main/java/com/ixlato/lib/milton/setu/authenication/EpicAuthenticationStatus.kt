/*
 * Three authentication levels, from none through limited to full.
 */
package com.ixlato.lib.milton.setu.authenication

enum class EpicAuthenticationStatus {
    NOT_AUTHENTICATED, LIMITED_AUTHENTICATION, FULLY_AUTHENTICATED
}
