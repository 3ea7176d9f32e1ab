/*
 * Declares an empty class annotated for API level 9.
 */
package ymst.android.sylalix.util;

import android.annotation.TargetApi;

@TargetApi(9)
class CameraSupport {
}
