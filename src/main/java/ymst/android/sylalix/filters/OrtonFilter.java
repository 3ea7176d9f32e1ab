/*
 * Forwards the image size, input and output arrays, dilation and orton unchanged to the native
 * jniProcess method.
 */
package ymst.android.sylalix.filters;

public class OrtonFilter extends BaseFilter {
	public void process(int width, int height, int[] input, int[] output, int dilation, int orton) {
		jniProcess(width, height, input, output, dilation, orton);
	}
	private native void jniProcess(int width, int height, int[] input, int[] output, int dilation, int orton);

}
