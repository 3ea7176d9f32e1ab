// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: a token the app already
// holds, with the permissions it grants, to open a Session with.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AccessToken {
    private final String token;
    private final List<String> permissions;

    private AccessToken(String token, List<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    /**
     * Expiration, refresh time and source are dropped in this stub, unlike the SDK, which keeps
     * them.
     */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken,
                permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
    }

    String getToken() {
        return token;
    }

    List<String> getPermissions() {
        return permissions;
    }
}
