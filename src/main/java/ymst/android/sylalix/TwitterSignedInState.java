/*
 * Maps the Twitter helper's state to a LoginState: signed out when not logged in, otherwise signed
 * in with or without a user name, depending on whether getUserName returns null. A login whose
 * name is still null gives SIGNEDIN_WITHOUT_USER_NAME.
 */
package ymst.android.sylalix;

class TwitterSignedInState extends SignInStatusView {
    final Config config;

    TwitterSignedInState(Config config) {
        super(config);
        this.config = config;
    }

    @Override
    LoginState getState() {
        return config.twitterHelper.isLoggedIn() ?
                (config.twitterHelper.getUserName() == null ? LoginState.SIGNEDIN_WITHOUT_USER_NAME
                        : LoginState.SIGNEDIN_WITH_USER_NAME) : LoginState.SIGNEDOUT;
    }
}
