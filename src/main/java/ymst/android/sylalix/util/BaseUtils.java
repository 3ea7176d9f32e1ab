package ymst.android.sylalix.util;

import android.annotation.TargetApi;

/**
 * Level 11 to 13. Adds nothing to the Gingerbread behavior.
 */
@TargetApi(11)
class BaseUtils extends CameraCompatGingerbread {

}
