/*
 * Declares an empty final utility class that has no members.
 */
package ymst.android.sylalix.util;

public final class Utils {
}
