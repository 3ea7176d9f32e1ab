/*
 * Declares an empty package-private class; the body has no members.
 */
package ymst.android.sylalix.service;

class ServiceUtils {
}
