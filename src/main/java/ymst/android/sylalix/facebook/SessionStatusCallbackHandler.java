/*
 * Reacts to each Facebook session status change for one FacebookAuth. A missing request defaults
 * to read-and-publish, and when the session is open it asks for any permissions still missing. It
 * maps the SDK state to a FacebookSessionState and stores it directly on the auth object. Last,
 * when a listener is set, it posts a StateNotifier to the UI thread, so the listener sees the
 * stage set here.
 */
package ymst.android.sylalix.facebook;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

import ymst.android.sylalix.util.AppLog;

class SessionStatusCallbackHandler implements Session.StatusCallback {
    final FacebookAuth auth;
    /**
     * True while a publish request made for READ_AND_PUBLISH_REQUEST is pending, so the read
     * request is sent only after publish is granted.
     */
    private boolean awaitingPublish;

    SessionStatusCallbackHandler(FacebookAuth auth) {
        this.auth = auth;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        AppLog.logInfo("status callback state = " + state.toString() + " " + auth.permissionRequest);
        if (exception != null) AppLog.logError(exception);
        // Without this default, the getPermissions calls below would be made on null.
        if (auth.permissionRequest == null) {
            auth.permissionRequest = PermissionRequest.READ_AND_PUBLISH_REQUEST;
        }
        // session is open
        if (session.isOpened()) {
            // Only an open session can be granted more permissions; this branch runs when any
            // requested permission is still missing.
            if (!auth.hasAllPermissions(session, auth.permissionRequest.getPermissions())) {
                // While SESSION_OPENING is set, later callbacks only ask for read once publish
                // has been granted, so each missing set is asked for once.
                if (auth.sessionState != FacebookSessionState.SESSION_OPENING) {
                    if (exception == null) {
                        AppLog.logInfo("request publish permission");
                        auth.sessionState = FacebookSessionState.SESSION_OPENING;
                        awaitingPublish = false;

                        List<String> permissions = auth.permissionRequest.getPermissions();

                        // The combined request asks for publish first and for read later, one
                        // dialog per callback. For example, with only email granted,
                        // publish_actions is requested now, and the read set follows on a later
                        // callback once publish shows as granted.
                        switch (auth.permissionRequest) {
                            case PUBLISH_REQUEST:
                                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(auth.activity, permissions));
                                break;
                            case READ_REQUEST:
                                session.requestNewReadPermissions(new Session.NewPermissionsRequest(auth.activity, permissions));
                                break;
                            case READ_AND_PUBLISH_REQUEST:
                                List<String> read = PermissionRequest.READ_REQUEST.getPermissions();
                                List<String> publish = PermissionRequest.PUBLISH_REQUEST.getPermissions();
                                if (!auth.hasAllPermissions(session, publish)) {
                                    awaitingPublish = true;
                                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(auth.activity, publish));
                                } else if (!auth.hasAllPermissions(session, read)) {
                                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(auth.activity, read));
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        AppLog.logInfo("requested error " + exception.toString());
                        auth.logout();
                    }
                } else if (awaitingPublish && exception == null
                        && auth.permissionRequest == PermissionRequest.READ_AND_PUBLISH_REQUEST
                        && auth.hasAllPermissions(session, PermissionRequest.PUBLISH_REQUEST.getPermissions())) {
                    // Cleared before the request, so another callback during the read dialog does
                    // not ask again.
                    awaitingPublish = false;
                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(auth.activity, PermissionRequest.READ_REQUEST.getPermissions()));
                }
            } else {
                // The only place the stage becomes SESSION_OPENED: every requested permission is
                // present.
                auth.sessionState = FacebookSessionState.SESSION_OPENED;
            }
        } else if (state == SessionState.CREATED_TOKEN_LOADED) {
            // A cached token that has not been opened yet.
            auth.sessionState = FacebookSessionState.SESSION_CACHED;
        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
            // A failed login clears the session and the cached profile before the stage drops to
            // NO_SESSION.
            auth.logout();
            auth.sessionState = FacebookSessionState.NO_SESSION;
        } else {
            auth.sessionState = FacebookSessionState.NO_SESSION;
        }

        // The listener is notified on every callback, even when the stage did not change.
        if (auth.stateListener != null) {
            auth.activity.runOnUiThread(new StateNotifier(this));
        }
    }
}
