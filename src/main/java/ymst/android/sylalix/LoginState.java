package ymst.android.sylalix;

/**
 * Three sign-in states: signed in with a user name, signed in without one, or signed out.
 */
enum LoginState {
    SIGNEDIN_WITH_USER_NAME, SIGNEDIN_WITHOUT_USER_NAME, SIGNEDOUT
}
