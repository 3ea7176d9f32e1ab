/*
 * Forwards width, height, the input and output arrays, scale and type unchanged to the native
 * jniProcess method.
 */
package ymst.android.sylalix.filters;

public class ClearFilter extends BaseFilter {
	public void process(int width, int height, int[] input, int[] output, float scale, int type) {
		jniProcess(width, height, input, output, scale, type);
	}

	private native void jniProcess(int width, int height, int[] input, int[] output, float scale, int type);

}
