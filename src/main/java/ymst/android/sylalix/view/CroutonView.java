/*
 * Turns a layout into a swipe-to-dismiss banner: a GestureDetector fed from onTouchEvent tracks a
 * horizontal drag, moving the view with layout and fading it as it goes. The touch methods share
 * state through mCurrentX, mOffsetX and mOriginalLeft, which onDown initialises. A rightward fling
 * past MIN_MOVEMENT_UNIT, or a release beyond half the width, runs animateRemove. A
 * near-stationary release clicks the text child, and any other release slides the view back.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.ViewAnimations;

public class CroutonView extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Horizontal offset of the view from where the drag started, in pixels; onScroll builds it up,
     * and it is reset to 0 after each animation and on a tap.
     */
    int mCurrentX;
    private int mOffsetX;

    private boolean mActivated = false;
    private int mOriginalLeft;
    private GestureDetector mGestureDectector;

    /**
     * Pixel thresholds derived from the horizontal screen density: half an inch of travel for a
     * dismissing fling and a tenth of an inch for a touch to count as a tap, e.g. 160 and 32
     * pixels at 320 dpi.
     */
    private final float MIN_MOVEMENT_UNIT = getResources().getDisplayMetrics().xdpi / 2f;
    private final float CLICKABLE_SPAN = getResources().getDisplayMetrics().xdpi / 10f;

    public CroutonView(Context context) {
        super(context);
        mGestureDectector = new GestureDetector(getContext(), this);
    }

    public CroutonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDectector = new GestureDetector(getContext(), this);
    }

    public CroutonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDectector = new GestureDetector(getContext(), this);
    }

    private void animateRemove() {
        AnimatorSet animator = ViewAnimations.slideAcross(this);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the slide ends, the content child is hidden and the close image child is
                // clicked, so the dismissal continues in whatever click listener that child has.
                ImageView dismiss = (ImageView) findViewById(R.id.social_timeline_single_crouton_close);
                LinearLayout content = (LinearLayout) findViewById(R.id.social_timeline_single_crouton_item);
                mCurrentX = 0;

                if (content != null) {
                    content.setVisibility(View.INVISIBLE);
                }
                if (dismiss != null) {
                    dismiss.performClick();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animator.start();
    }

    private void animateRollBack() {
        // Skipped when the view is still at the left edge recorded by onDown, so nothing animates
        // if it never moved.
        if (this.getLeft() != mOriginalLeft) {
            AnimatorSet animator = ViewAnimations.slideOutAndFadeIn(this);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCurrentX = 0;
                    clearAnimation();

                    // Before API 11 the view is put back by laying it out at the parent's left
                    // padding; later versions clear the translation and request a fresh layout.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        View parent = (View) getParent();
                        int left = 0;
                        if (parent != null) {
                            left = parent.getPaddingLeft();
                        }

                        CroutonView.this.layout(left, CroutonView.this.getTop(), left + CroutonView.this.getWidth(),
                                CroutonView.this.getTop() + CroutonView.this.getHeight());
                    } else {
                        CroutonView.this.setTranslationX(0);
                        requestLayout();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        }
    }

    public boolean isActive() {
        return mActivated;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Records the start of a gesture; returning true makes the detector consume ACTION_DOWN,
        // so this view keeps receiving the events that follow.
        mOffsetX = (int) e.getRawX();
        mActivated = true;
        mOriginalLeft = this.getLeft();

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float span = Math.abs(e1.getRawX() - e2.getRawX());
        // Only a rightward fling covering more than MIN_MOVEMENT_UNIT dismisses; returning false
        // for other flings leaves the release to the ACTION_UP branch of onTouchEvent.
        if (velocityX > 0 && span > MIN_MOVEMENT_UNIT) {
            animateRemove();
            return true;
        } else {
            animateRollBack();
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        float span = Math.abs(e1.getRawX() - e2.getRawX());
        // The view moves only while the horizontal distance from the down point is at least the
        // left edge recorded in onDown.
        if (!(span < mOriginalLeft)) {
            int offset_x = (int) e2.getRawX();
            // Adds the movement since the last event: moving from raw x 100 to 130 grows mCurrentX
            // by 30, and in a 300-pixel-wide view the alpha becomes 1 - 30/300 = 0.9.
            mCurrentX -= mOffsetX - offset_x;
            layout(mCurrentX, getTop(), mCurrentX + getWidth(), getTop() + getHeight());
            mOffsetX = offset_x;

            ViewHelper.setAlpha(this, 1 - (float)mCurrentX/(float)getWidth());
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getId();
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TextView content = (TextView) findViewById(R.id.social_timeline_single_crouton_text);
        // Read before the detector runs, so it reflects the offset as it stood before this event's
        // scroll.
        int span = Math.abs(mCurrentX);

        boolean gesture_fired = false;
        if (mGestureDectector != null) {
            gesture_fired = mGestureDectector.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:

            if (content != null) {
                content.setSelected(true);
            }
            break;
        case MotionEvent.ACTION_UP:
            mActivated = false;

            if (content != null) {
                content.setSelected(false);
            }

            // A release the detector did not consume is decided by position. Past half the width
            // it dismisses, and within CLICKABLE_SPAN in either direction it counts as a tap on
            // the text. Anything else springs back.
            if (!gesture_fired) {
                if (mCurrentX > getWidth() / 2) {
                    animateRemove();
                } else if (span < CLICKABLE_SPAN) {
                    mCurrentX = 0;
                    if (content != null) {
                        content.performClick();
                        animateRollBack();
                    }
                } else {
                    animateRollBack();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if(null == content){
                break;
            }

            // The text stays selected only while the drag remains within the tap threshold.
            if(span < CLICKABLE_SPAN) {
                if(!content.isSelected()) {
                    content.setSelected(true);
                }
            }else{
                content.setSelected(false);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            animateRollBack();
            mActivated = false;
            break;
        }

        // Events the detector did not consume fall through to the RelativeLayout handling.
        if (gesture_fired) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
