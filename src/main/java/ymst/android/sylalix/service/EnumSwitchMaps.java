/*
 * Declares an empty package-private class with no fields or methods.
 */
package ymst.android.sylalix.service;

class EnumSwitchMaps {

}
