/*
 * Forwards the image size, input and output arrays and pstc unchanged to native jniProcess, which
 * is package-visible here.
 */
package ymst.android.sylalix.filters;

public class ToonFilter extends BaseFilter {

	public void process(int width, int height, int[] input, int[] output, int pstc) {
		jniProcess(width, height, input, output, pstc);
	}
	native void jniProcess(int width, int height, int[] input, int[] output, int pstc);

}
