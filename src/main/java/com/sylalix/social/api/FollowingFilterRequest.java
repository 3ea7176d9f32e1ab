/*
 * Fetches connected-account users through the parent request, then removes every user whose
 * relationship status is FOLLOWING, so only users not yet followed remain.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONObject;

import ymst.android.sylalix.facebook.AuthProvider;

class FollowingFilterRequest extends AccountConnectionsRequest {

    final MeRequest user;

    FollowingFilterRequest(MeRequest user, Context context, String userId,
            String screenName,
            int limit, int offset, AuthProvider auth,
            boolean isCloseFriend, MeRequest closeFriendFilterUser) {
        super(context, userId, screenName, limit, offset, auth, isCloseFriend,
                closeFriendFilterUser);
        this.user = user;
    }

    @Override
    public MeRequest parseResponse(int stausCode, JSONObject relationships) {
        MeRequest following_users = super.parseResponse(stausCode, relationships);

        // Entries are removed through the iterator, because removing from the list inside a
        // for-each loop would raise ConcurrentModificationException.
        Iterator<User> it = following_users.getUsers().iterator();
        while (it.hasNext()) {
            User ul = it.next();
            // Any status other than FOLLOWING keeps the user; a null status throws
            // NullPointerException at this enum switch.
            switch (ul.getRelationshipStatus()) {
                case FOLLOWING:
                    it.remove();
                    break;
                default:
                    break;
            }
        }

        return following_users;
    }

}
