package epic.mychart.android.library.api.enums;

/**
 * How far the current user is signed in to the portal library.
 */
public enum WPAPIAuthenticationStatus {
    /** No user is signed in. */
    NOT_AUTHENTICATED,
    /** A user is signed in with limited access (for example before the secondary check). */
    LIMITED_AUTHENTICATION,
    /** A user is fully signed in. */
    FULLY_AUTHENTICATED
}
