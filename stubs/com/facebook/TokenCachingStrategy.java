// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: a token cache. It only
// types a parameter of Session.restoreSession, which the app passes as null (the stand-in Session
// keeps its own cache).
package com.facebook;

/**
 * None of the SDK's abstract load, save and clear methods is declared here.
 */
public abstract class TokenCachingStrategy {
}
