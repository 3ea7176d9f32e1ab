package ymst.android.sylalix;

/**
 * Contract for a component that can be told to refresh itself.
 */
public interface Refreshable {
    public void refresh();
}
