/*
 * The static block runs once, on first use of the class, before any subclass is initialized.
 */
package ymst.android.sylalix.filters;

/**
 * Base of the native pixel filters: loads the library that holds their jniProcess.
 */
public abstract class BaseFilter {

	static {
		System.loadLibrary("fxcam");
	}

}
