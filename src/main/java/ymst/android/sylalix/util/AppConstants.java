/*
 * Holds constants only; the private constructor keeps the class from being instantiated.
 */
package ymst.android.sylalix.util;

/**
 * Identifiers of the app at outside services. The values are placeholders to fill in.
 */
public final class AppConstants {
    /** Facebook application id. */
    public static final String appId = "YOUR_FACEBOOK_APP_ID";
    /** Web page where a user resets a forgotten password. */
    public static final String passwordResetUrl = "https://www.app.example/password_reset";

    private AppConstants() {
    }
}
