package ymst.android.sylalix;

class ScrollState
{
    final SocialDiscoverActivity activity;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;

    /**
     * Starting values, replaced by the first onScroll call.
     */
    ScrollState(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
        firstVisibleItem = 0;
        visibleItemCount = 8;
        totalItemCount = 0;
    }
}
