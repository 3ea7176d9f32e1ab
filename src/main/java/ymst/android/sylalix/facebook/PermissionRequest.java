/*
 * Maps each request kind to the Facebook permission names it needs. READ_AND_PUBLISH_REQUEST is
 * publish_actions plus the READ_REQUEST list.
 */
package ymst.android.sylalix.facebook;

import java.util.Arrays;
import java.util.List;

public enum PermissionRequest {
    /**
     * 読み込みと書き込みを要求
     */
    READ_AND_PUBLISH_REQUEST,

    /**
     * 書き込みのみを要求
     */
    PUBLISH_REQUEST,

    /**
     * 読み込みのみを要求
     */
    READ_REQUEST;

    /**
     * Each call returns a new fixed-size list from Arrays.asList, so callers can read it but
     * cannot add to it.
     */
    public List<String> getPermissions() {
        switch (this) {
            case PUBLISH_REQUEST:
                return Arrays.asList("publish_actions");
            case READ_REQUEST:
                return Arrays.asList("email", "user_about_me");
            case READ_AND_PUBLISH_REQUEST:
                return Arrays.asList("publish_actions", "email", "user_about_me");
            default:
                return null;
        }
    }
}
