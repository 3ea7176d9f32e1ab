/*
 * Maps the Facebook sharer's state to a LoginState: signed out when not logged in, otherwise
 * signed in with or without a user name, depending on whether a saved user name exists. For
 * example, a login whose saved name is still null gives SIGNEDIN_WITHOUT_USER_NAME.
 */
package ymst.android.sylalix;

class FacebookSignedInState extends SignInStatusView {
    final Config config;

    FacebookSignedInState(Config config) {
        super(config);
        this.config = config;
    }

    @Override
    LoginState getState() {
        return config.sharer.isLoggedIn() ?
                (config.sharer.getSavedUserName() == null ? LoginState.SIGNEDIN_WITHOUT_USER_NAME
                        : LoginState.SIGNEDIN_WITH_USER_NAME) : LoginState.SIGNEDOUT;
    }
}
