// Stand-in for the RealViewSwitcher widget library (jp.tomorrowkey), which no registry serves here:
// a pager that shows its children one at a time, full size, in a ring (after the last comes the
// first). A horizontal swipe of a quarter of its width switches to the next or the previous child,
// and the listener (b) hears of the switch before and after it.
package jp.tomorrowkey.android.realviewswitcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class RealViewSwitcher extends ViewGroup {
    private final int touchSlop;
    private b listener;
    private int currentView;
    private int page;
    private float downX;
    private float downY;
    private boolean dragging;

    public RealViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwitchListener(b listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int width = right - left;
        for (int i = 0; i < count; i++) {
            // Children sit by their distance from the current one around the ring, e.g. with
            // three, the one before is on the left and the one after on the right.
            int offset = ((i - currentView) % count + count) % count;
            if (offset > count / 2) {
                offset -= count;
            }
            getChildAt(i).layout(offset * width, 0, (offset + 1) * width, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(event.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(event.getY() - downY);
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            return getChildCount() > 1;
        case MotionEvent.ACTION_MOVE:
            scrollTo((int) (downX - event.getX()), 0);
            return true;
        case MotionEvent.ACTION_UP:
            float dx = event.getX() - downX;
            scrollTo(0, 0);
            if (Math.abs(dx) > getWidth() / 4) {
                switchBy(dx < 0 ? 1 : -1);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            scrollTo(0, 0);
            return true;
        default:
            return true;
        }
    }

    /**
     * Switches to the child by the shorter way around the ring, as a swipe does; the listener
     * hears of it the same way.
     */
    public void snapToScreen(int whichScreen) {
        int count = getChildCount();
        int distance = ((whichScreen - currentView) % count + count) % count;
        if (distance != 0) {
            switchBy(distance > count / 2 ? distance - count : distance);
        }
    }

    private void switchBy(int direction) {
        int count = getChildCount();
        int view = ((currentView + direction) % count + count) % count;
        page += direction;
        if (listener != null) {
            listener.a(view, page);
        }
        currentView = view;
        requestLayout();
        if (listener != null) {
            listener.b(view, page);
        }
    }
}
