// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: where an AccessToken came
// from. It only types a parameter of AccessToken.createFromExistingAccessToken, which the app passes
// as null.
package com.facebook;

/**
 * Has no constants here, unlike the SDK's enum.
 */
public enum AccessTokenSource {
}
