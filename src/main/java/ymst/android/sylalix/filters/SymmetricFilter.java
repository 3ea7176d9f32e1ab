/*
 * Forwards the image size, input and output arrays and the flip value unchanged to the native
 * jniProcess method.
 */
package ymst.android.sylalix.filters;

public class SymmetricFilter extends BaseFilter {

	public void process(int width, int height, int[] input, int[] output, int flip) {
		jniProcess(width, height, input, output, flip);
	}

	private native void jniProcess(int width, int height, int[] input, int[] output, int flip);

}
