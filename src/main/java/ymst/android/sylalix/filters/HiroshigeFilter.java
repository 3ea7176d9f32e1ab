/*
 * Forwards the image size and the input and output arrays unchanged to the native jniProcess
 * method.
 */
package ymst.android.sylalix.filters;

public class HiroshigeFilter extends BaseFilter {

	public void process(int width, int height, int[] input, int[] output) {
		this.jniProcess(width, height, input, output);
	}

	private native void jniProcess(int width, int height, int[] input, int[] output);

}
