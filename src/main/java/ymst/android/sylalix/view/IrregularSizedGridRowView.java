/*
 * Lays out one row of photo tiles so each tile's width is proportional to its photo's aspect
 * ratio, and all tiles share one height that fills the row's width. addPhotos inflates a tile for
 * each Photo, tags the tile with it, sums the ratios and calls doLayout. doLayout gives each child
 * a zero-width weighted LayoutParams and sets the weight sum. A global-layout listener reruns
 * doLayout when width, height, child count or weight sum change. onDraw requests another layout if
 * a tile's rounded ratio, overlay height or height disagree.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sylalix.social.api.Photo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ymst.android.sylalix.R;

/**
 * グリッドの一行を構成するビューです。
 *
 */
public class IrregularSizedGridRowView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Index i matches child i; doLayout reads the photo for each child by position, and
     * removeAllViews clears both together.
     */
    List<Photo> mPhotoList = new ArrayList<Photo>();
    private final ViewTreeObserver mObserver;
    /**
     * Sum of the width/height ratios of the photos from the latest addPhotos call; it becomes the
     * weight sum.
     */
    private double mAspectSum;
    private int mBaseHeight;
    private int mBaseWidth;
    private int mChildCount;
    int mPhotoCountInThisRow;
    private Set<Integer> mTempIntSet = new HashSet<Integer>();

    public IrregularSizedGridRowView(Context context) {
        super(context);
        mObserver = getViewTreeObserver();
        mObserver.addOnGlobalLayoutListener(this);
    }

    public IrregularSizedGridRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mObserver = getViewTreeObserver();
        mObserver.addOnGlobalLayoutListener(this);
    }

    public IrregularSizedGridRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mObserver = getViewTreeObserver();
        mObserver.addOnGlobalLayoutListener(this);
    }

    private void doLayout() {

        // 子Viewの左右パディングを除いた幅と、上下パディングによる間隔を測定する。
        mBaseWidth = getWidth();
        mChildCount = getChildCount();
        // The available width starts at the row width and loses each child's horizontal padding.
        // gap ends up holding the last child's vertical padding.
        int gap = 0, archivedHeight = mBaseWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            archivedHeight -= (v.getPaddingLeft() + v.getPaddingRight());
            gap = (v.getPaddingTop() + v.getPaddingBottom());
        }

        // 見積もられたViewの高さを計算する。
        int approximatedHeight = (int) Math.ceil((double) (archivedHeight - (getPaddingLeft() + getPaddingRight())) / mAspectSum) + gap;
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            Photo p = mPhotoList.get(i);

            float aspect = (float) p.getAspectRatio();
            v.setLayoutParams(new LinearLayout.LayoutParams(0, approximatedHeight, aspect));
            childHeight = approximatedHeight;
        }
        setWeightSum((float) mAspectSum);

        // 再計算の判定ロジックの処理ようにViewのトータルの高さを保持させる。
        mBaseHeight = childHeight + (getPaddingTop() + getPaddingBottom());

        // 最後にレイアウトのリクエストを投げる。
        requestLayout();
    }

    /**
     * グリッドの行へ写真を設定します。
     */
    public void addPhotos(Photo... photos) {
        // The sum is reset on every call, so it covers only the photos passed this time.
        mAspectSum = 0d;
        for (Photo p : photos) {
            mPhotoList.add(p);
            FrameLayout v = (FrameLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.social_irregular_sized_grid_single_img_item, this, false);
            v.setTag(p);
            addView(v);
            mAspectSum += p.getAspectRatio();
        }

        setBackgroundColor(getResources().getColor(android.R.color.white));

        doLayout();
    }

    /**
     * 見積もられた高さを取得します。
     */
    public int getApproximatedHeight() {
        return mBaseHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 実写真のアスペクト比とviewのアスペクト比の誤差や、子Viewの高さの不一致が一つでもあれば、レイアウトを再要求する。
        mTempIntSet.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int height = v.getHeight();
            // Both ratios are rounded to whole numbers before comparing, so only coarse mismatches
            // trigger a new layout.
            long aspect = Math.round((float) v.getWidth() / (float) height);
            mTempIntSet.add(height);

            Photo p = (Photo) v.getTag();
            int overlayHeight = v.findViewById(R.id.social_irregular_sized_grid_single_overlay_selected).getHeight();
            if ((p != null && aspect != Math.round(p.getAspectRatio())) || overlayHeight != height || mTempIntSet.size() > 1) {
                requestLayout();
                break;
            }
        }
    }

    @Override
    public void onGlobalLayout() {

        // サイズや子Viewの数が前回の計算時から変わっていれば再計算する。
        if (getWidth() != mBaseWidth || getHeight() != mBaseHeight || getChildCount() != mChildCount || getWeightSum() != (float) mAspectSum) {

            // これを基準として、Viewの各要素の幅と高さを算出する。
            doLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        // Removing before adding keeps a single registration when the view is attached more than
        // once.
        observer.removeGlobalOnLayoutListener(this);
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mPhotoList.clear();
    }

    /**
     * 指定された写真IDを持つViewを取得します。
     *
     * @param selectedId
     *            写真ID
     * @return 該当するView。見つからない場合はnull。
     */
    public View setSelected(String selectedId) {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            View v = getChildAt(i);
            Photo p = (Photo) v.getTag();
            // Returns the first child whose tagged photo's id equals selectedId; a null id or no
            // match gives null. No view state is changed.
            if (selectedId != null && selectedId.equals(p.getId())) {
                return v;
            }
        }
        return null;
    }

}
