/*
 * Lets a fragment report whether its scrolling content is at the top.
 */
package ymst.android.sylalix.fragment;

public interface FragmentScrollInfo {
	public boolean isFragmentScrollTop();
}
