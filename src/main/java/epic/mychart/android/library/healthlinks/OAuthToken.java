/*
 * Holds an OAuth token response: a refresh token, an access token and its expiresIn lifetime, each
 * set once by a constructor.
 */
package epic.mychart.android.library.healthlinks;

/**
 * Property bag for an OAuth token.
 */
final class OAuthToken {
    /**
     * Used for refresh responses, which carry no refresh token, so the refresh token is stored as
     * an empty string.
     */
    public OAuthToken(String accessToken, long expiresIn) {
        this("", accessToken, expiresIn);
    }

    public OAuthToken(String refreshToken, String accessToken, long expiresIn) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    String getAccessToken() {
        return accessToken;
    }

    long getExpiresIn() {
        return expiresIn;
    }

    String getRefreshToken() {
        return refreshToken;
    }

    private String refreshToken;
    private String accessToken;
    private long expiresIn;
}
