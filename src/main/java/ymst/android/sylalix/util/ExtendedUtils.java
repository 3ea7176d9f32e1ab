package ymst.android.sylalix.util;

import android.annotation.TargetApi;

/**
 * Level 14 and up. Adds nothing to the Gingerbread behavior.
 */
@TargetApi(14)
class ExtendedUtils extends BaseUtils {

}
