/*
 * Adds nothing, so API level 8 gets exactly the Eclair behaviour.
 */
package ymst.android.sylalix.util;

class CameraCompatFroyo extends CameraCompatEclair {

}
