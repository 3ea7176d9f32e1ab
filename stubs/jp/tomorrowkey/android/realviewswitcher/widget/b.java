// Stand-in for the RealViewSwitcher widget library (jp.tomorrowkey), which no registry serves here:
// what RealViewSwitcher tells of a page switch (the library's shrunk name, as its user calls it).
// view is the index of the child shown, page the count of switches forward less those back.
package jp.tomorrowkey.android.realviewswitcher.widget;

public interface b {

    /** A switch to view is asked for; it is about to be shown. */
    void a(int view, int page);

    /** view is shown. */
    void b(int view, int page);
}
