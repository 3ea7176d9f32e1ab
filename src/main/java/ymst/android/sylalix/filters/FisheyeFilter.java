/*
 * Forwards the image size, input and output arrays, fishcx, fishcy, buff and strength unchanged to
 * native jniProcess; unlike the other filters it does not extend BaseFilter.
 */
package ymst.android.sylalix.filters;

public class FisheyeFilter {

	public void process(int width, int height, int[] input, int[] output,
			int fishcx, int fishcy, int[] buff, int strength) {

		this.jniProcess(width, height, input,
     			output, fishcx, fishcy, buff, strength);
	}
	private native void jniProcess(int width, int height, int[] input,
		int[] output, int fishcx, int fishcy, int[] buff, int strength);

}
