/*
 * Shows a bitmap scaled to fit and centred in the view, rotatable in 90-degree steps, with a
 * draggable selection rectangle over it, and maps that selection back into bitmap pixels.
 * updateWindowSize derives the scale and centring offsets from the view size. updateSelectRect
 * builds mSelectRect from those values. onDraw paints the image, a dark mask outside the selection
 * and edge handles. On ACTION_DOWN a touch picks a Target; each ACTION_MOVE then shifts or resizes
 * mSelectRect by the finger delta, and changeAspectMode re-imposes the current ratio.
 * getSelectedRealRect undoes offset and scale to give the crop rectangle.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ymst.android.sylalix.R;
import ymst.android.sylalix.model.ResizableRectAdapter;
import ymst.android.sylalix.model.ResizableRectAdapter.EdgeType;

public class ImageCropView extends View {

    /** Width:height of the selection; FREE leaves it unconstrained. */
    public enum AspectMode {
        SQUARE, RECTANGLE_4_3, RECTANGLE_3_4, FREE
    }

    /**
     * What a drag moves. Edges come first, so a touch in an edge's band inside the body grabs the
     * edge.
     */
    enum Target {
        EDGE_LEFT, EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM, BODY
    }

    public ImageCropView(Context context) {
        super(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bitmap mImageBitmap;
    /**
     * Degrees of rotation, kept a multiple of 90 by both setters; odd quarter turns make the
     * selection code swap the displayed width and height.
     */
    private int mOrientation;
    /**
     * On-screen pixels per bitmap pixel, set by updateWindowSize; getSelectedRealRect divides by
     * it to return to bitmap units.
     */
    private float mScale;
    /**
     * Top-left corner of the unrotated scaled image inside the view, chosen so the image is
     * centred.
     */
    private int mOffsetX, mOffsetY;
    private int mScaledWidth, mScaledHeight;
    /**
     * Selection in view coordinates; null until updateSelectRect runs, which happens on the first
     * draw or on an orientation change.
     */
    private ResizableRectAdapter mSelectRect;
    private AspectMode mAspectMode = AspectMode.SQUARE;
    /**
     * What the current gesture drags; null when no gesture is active, and drawHandle uses it to
     * pick the highlighted handle.
     */
    private Target mTarget;
    /**
     * Position of the previous touch event; each move applies only the distance from this point.
     */
    private PointF mBeforePoint;

    public AspectMode getAspectMode() {
        return mAspectMode;
    }

    /**
     * changeAspectMode reshapes the existing selection immediately, so this needs mSelectRect to
     * exist already unless the mode is FREE.
     */
    public void setAspectMode(AspectMode aMode) {
        mAspectMode = aMode;
        changeAspectMode(aMode);
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * 紙きりウィンドウに読み込むBitmapを設定します。
     *
     * @param pBitmap
     *            紙きり画像
     */
    public void setImageBitmap(Bitmap pBitmap) {
        // Picks the mode from the bitmap's shape: 300x400 gives RECTANGLE_3_4, 400x300 gives
        // RECTANGLE_4_3, 300x300 gives SQUARE. The selection is not rebuilt here; a null bitmap
        // skips the mode change and invalidate, and onDraw then draws nothing.
        mImageBitmap = pBitmap;
        if (mImageBitmap != null) {
            int width = mImageBitmap.getWidth();
            int height = mImageBitmap.getHeight();

            if (width == height) {
                mAspectMode = AspectMode.SQUARE;
            } else if (width < height) {
                mAspectMode = AspectMode.RECTANGLE_3_4;
            } else {
                mAspectMode = AspectMode.RECTANGLE_4_3;
            }

            invalidate();
        }
    }

    public void setOrientation(int pOrientation) {
        mOrientation = pOrientation;
        // Truncates to a multiple of 90, then wraps: 200 becomes 180, and 450 becomes 450 and then
        // 90.
        mOrientation = (mOrientation / 90) * 90;
        mOrientation = mOrientation % 360;

        // Sizes must be recomputed first, because updateSelectRect reads the scale and offsets.
        // The new selection replaces the old one, so any user adjustment is lost on rotation.
        updateWindowSize();
        updateSelectRect();
        changeAspectMode(getAspectMode());

        invalidate();
    }

    public void addOrientation(int pOrientation) {
        // Only whole quarter turns of the delta count: from 270, adding 90 gives 360, which wraps
        // to 0, and adding 100 also adds just 90.
        mOrientation += (pOrientation / 90) * 90;
        mOrientation = mOrientation % 360;

        updateWindowSize();
        updateSelectRect();
        changeAspectMode(getAspectMode());

        invalidate();
    }

    /**
     * 切り抜く部分を示す矩形を取得します．
     *
     * @return 切り抜き範囲を示す矩形
     */
    public Rect getSelectedRealRect() {
        // Before the first draw there is no selection, so callers get null.
        if (mSelectRect == null) {
            return null;
        }

        int offsetX = mOffsetX;
        int offsetY = mOffsetY;
        // After a quarter turn the image appears mScaledHeight wide and mScaledWidth tall, so the
        // offsets are recomputed from the swapped sizes, as in drawSelectRect.
        if (mOrientation % 180 != 0) {
            offsetX = Math.round((this.getWidth() - mScaledHeight) / 2);
            offsetY = Math.round((this.getHeight() - mScaledWidth) / 2);
        }

        Rect rect = new Rect(mSelectRect.getRect());
        // Removes the offset and then the scale: with offset 40 and scale 0.5, a left edge at 140
        // maps to 200. No rotation is undone here, so for 90 and 270 degrees the values follow the
        // screen's axes.
        rect.left = Math.round((rect.left - offsetX) / mScale);
        rect.top = Math.round((rect.top - offsetY) / mScale);
        rect.right = Math.round((rect.right - offsetX) / mScale);
        rect.bottom = Math.round((rect.bottom - offsetY) / mScale);

        // Rounding can break the exact ratio, so the result is trimmed once more.
        return getFormattedAspectRect(rect);
    }

    /**
     * アスペクト比を適用した矩形を取得します．
     *
     * @param rect
     *            指定した矩形
     * @return アスペクト比を適用した矩形
     */
    private Rect getFormattedAspectRect(Rect rect) {
        // Only the right or bottom side is changed, and it is capped at the bitmap's width or
        // height. SQUARE: 100x120 becomes 100x100. RECTANGLE_4_3: width 400 sets bottom to top +
        // 300. RECTANGLE_3_4: height 400 sets right to left + 300. FREE returns an unchanged copy.
        Rect ret = new Rect(rect);
        int width = rect.width();
        int height = rect.height();

        switch (mAspectMode) {
        case SQUARE:
            if (width != height) {
                int value = Math.min(width, height);
                ret.right = Math.min(mImageBitmap.getWidth(), rect.left + value);
                ret.bottom = Math.min(mImageBitmap.getHeight(), rect.top + value);
            }
            break;

        case RECTANGLE_4_3:
            if (width != height * 0.75) {
                ret.bottom = Math.min(mImageBitmap.getHeight(), rect.top + (int) Math.round(width * 0.75));
            }
            break;

        case RECTANGLE_3_4:
            if (width * 0.75 != height) {
                ret.right = Math.min(mImageBitmap.getWidth(), rect.left + (int) Math.round(height * 0.75));
            }
            break;
        }

        return ret;
    }

    /**
     * 写真が用意されていれば切り抜きに使用する矩形を描写します。
     */
    @Override
    protected void onDraw(Canvas pCanvas) {
        // Order matters: the image goes first, then the mask and border over it, then the handles
        // on top. drawSelectRect creates the selection on the first pass, before drawHandle needs
        // it.
        super.onDraw(pCanvas);

        if (mImageBitmap != null) {
            drawBitmap(pCanvas);
            drawSelectRect(pCanvas);
            drawHandle(pCanvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        boolean result = false;
        // Returning false before a selection exists leaves the gesture to other views.
        if (pEvent == null || mSelectRect == null) {
            return result;
        }

        PointF touchPoint = new PointF();
        touchPoint.set(pEvent.getX(), pEvent.getY());

        switch (pEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Targets are tried in declaration order and the first match wins. The four edges are
            // tested with isOnEdge; BODY, whose edge type is null, is tested with contains.
            for (Target target : Target.values()) {
                EdgeType edgeType = getEdgeTypeWithMoveTarget(target);

                if (edgeType == null && mSelectRect.contains(touchPoint) || mSelectRect.isOnEdge(touchPoint, edgeType)) {
                    // A press that matches nothing leaves mTarget null, so the moves that follow
                    // are ignored.
                    mBeforePoint = touchPoint;
                    mTarget = target;
                    invalidate();
                    break;
                }
            }

            break;

        case MotionEvent.ACTION_MOVE:
            if (mBeforePoint != null && mTarget != null) {
                // Deltas are taken against the previous event and mBeforePoint is then advanced.
                // For x going 100, 104, 110, the moves are 4 and then 6, not 4 and 10.
                float moveY = touchPoint.y - mBeforePoint.y;
                float moveX = touchPoint.x - mBeforePoint.x;
                moveSelectRectWithTarget(mTarget, moveX, moveY);
                invalidate();

                mBeforePoint = touchPoint;
            }

            break;

        default:
            // Up, cancel and any other action end the gesture and clear the handle highlight.
            mBeforePoint = null;
            mTarget = null;
            invalidate();
            break;
        }

        // Every event is claimed once a selection exists, so the rest of the gesture keeps coming
        // to this view.
        result = true;
        return result;
    }

    /**
     * BODY maps to null, which onTouchEvent uses to choose the contains test over the edge test.
     */
    private EdgeType getEdgeTypeWithMoveTarget(Target target) {
        switch (target) {
        case EDGE_LEFT:
            return EdgeType.LEFT;
        case EDGE_TOP:
            return EdgeType.TOP;
        case EDGE_RIGHT:
            return EdgeType.RIGHT;
        case EDGE_BOTTOM:
            return EdgeType.BOTTOM;
        default:
            return null;
        }
    }

    private void moveSelectRectWithTarget(Target target, float moveX, float moveY) {
        if (target == Target.BODY) {
            mSelectRect.move(moveX, moveY);

        } else {
            switch (mAspectMode) {
            case SQUARE:
                moveSelectRectWithTargetAtSquareMode(target, moveX, moveY);
                break;
            case RECTANGLE_3_4:
                moveSelectRectWithTargetAtRectangle34Mode(target, moveX, moveY);
                break;
            case RECTANGLE_4_3:
                moveSelectRectWithTargetAtRectangle43Mode(target, moveX, moveY);
                break;
            case FREE:
                moveSelectRectWithTargetAtFreeMode(target, moveX, moveY);
                break;
            }
        }
    }

    /**
     * Each edge drag passes one delta to opposite sides with opposite signs, so the box changes
     * about its centre. For EDGE_LEFT with moveX -10, top and left receive -10 and bottom and
     * right receive +10. changeAspectMode then squares the result.
     */
    private void moveSelectRectWithTargetAtSquareMode(Target target, float moveX, float moveY) {
        switch (target) {
        case EDGE_LEFT:
            mSelectRect.moveTop(moveX);
            mSelectRect.moveBottom(-moveX);
            mSelectRect.moveLeft(moveX);
            mSelectRect.moveRight(-moveX);
            break;

        case EDGE_TOP:
            mSelectRect.moveTop(moveY);
            mSelectRect.moveBottom(-moveY);
            mSelectRect.moveLeft(moveY);
            mSelectRect.moveRight(-moveY);
            break;

        case EDGE_RIGHT:
            mSelectRect.moveTop(-moveX);
            mSelectRect.moveBottom(moveX);
            mSelectRect.moveLeft(-moveX);
            mSelectRect.moveRight(moveX);
            break;

        case EDGE_BOTTOM:
            mSelectRect.moveTop(-moveY);
            mSelectRect.moveBottom(moveY);
            mSelectRect.moveLeft(-moveY);
            mSelectRect.moveRight(moveY);
            break;
        }

        changeAspectMode(AspectMode.SQUARE);
    }

    /**
     * Horizontal drags pass 1.33 times the delta to top and bottom, and vertical drags pass 0.75
     * times the delta to left and right, to keep width near 3/4 of height. For moveX 3, top gets
     * 3.99. The final changeAspectMode removes the drift.
     */
    private void moveSelectRectWithTargetAtRectangle34Mode(Target target, float moveX, float moveY) {
        switch (target) {
        case EDGE_LEFT:
            mSelectRect.moveTop(1.33f * moveX);
            mSelectRect.moveBottom(-1.33f * moveX);
            mSelectRect.moveLeft(moveX);
            mSelectRect.moveRight(-moveX);
            break;

        case EDGE_TOP:
            mSelectRect.moveTop(moveY);
            mSelectRect.moveBottom(-moveY);
            mSelectRect.moveLeft(0.75f * moveY);
            mSelectRect.moveRight(-0.75f * moveY);
            break;

        case EDGE_RIGHT:
            mSelectRect.moveTop(-1.33f * moveX);
            mSelectRect.moveBottom(1.33f * moveX);
            mSelectRect.moveLeft(-moveX);
            mSelectRect.moveRight(moveX);
            break;

        case EDGE_BOTTOM:
            mSelectRect.moveTop(-moveY);
            mSelectRect.moveBottom(moveY);
            mSelectRect.moveLeft(-0.75f * moveY);
            mSelectRect.moveRight(0.75f * moveY);
            break;
        }

        changeAspectMode(AspectMode.RECTANGLE_3_4);
    }

    /**
     * The same as the 3:4 case with the factors swapped: horizontal drags pass 0.75 times the
     * delta to top and bottom, and vertical drags pass 1.33 times it to left and right.
     */
    private void moveSelectRectWithTargetAtRectangle43Mode(Target target, float moveX, float moveY) {
        switch (target) {
        case EDGE_LEFT:
            mSelectRect.moveTop(0.75f * moveX);
            mSelectRect.moveBottom(-0.75f * moveX);
            mSelectRect.moveLeft(moveX);
            mSelectRect.moveRight(-moveX);
            break;

        case EDGE_TOP:
            mSelectRect.moveTop(moveY);
            mSelectRect.moveBottom(-moveY);
            mSelectRect.moveLeft(1.33f * moveY);
            mSelectRect.moveRight(-1.33f * moveY);
            break;

        case EDGE_RIGHT:
            mSelectRect.moveTop(-0.75f * moveX);
            mSelectRect.moveBottom(0.75f * moveX);
            mSelectRect.moveLeft(-moveX);
            mSelectRect.moveRight(moveX);
            break;

        case EDGE_BOTTOM:
            mSelectRect.moveTop(-moveY);
            mSelectRect.moveBottom(moveY);
            mSelectRect.moveLeft(-1.33f * moveY);
            mSelectRect.moveRight(1.33f * moveY);
            break;
        }

        changeAspectMode(AspectMode.RECTANGLE_4_3);
    }

    /**
     * Only the grabbed side moves, and no ratio step follows.
     */
    private void moveSelectRectWithTargetAtFreeMode(Target target, float moveX, float moveY) {
        switch (target) {
        case EDGE_LEFT:
            mSelectRect.moveLeft(moveX);
            break;

        case EDGE_TOP:
            mSelectRect.moveTop(moveY);
            break;

        case EDGE_RIGHT:
            mSelectRect.moveRight(moveX);
            break;

        case EDGE_BOTTOM:
            mSelectRect.moveBottom(moveY);
            break;
        }
    }

    /**
     * FREE returns before touching mSelectRect; any other mode needs the selection to exist. Each
     * case sets one side from the other and then recomputes the first. For RECTANGLE_3_4 with
     * width 300: height becomes round(400.0) = 400, then width becomes round(300.0) = 300. For
     * RECTANGLE_4_3 with height 300: width becomes 400, then height becomes 300.
     */
    private void changeAspectMode(AspectMode aMode) {
        if (aMode == AspectMode.FREE) {
            return;
        }

        switch (aMode) {
        case SQUARE:
            mSelectRect.setHeight(mSelectRect.getWidth());
            mSelectRect.setWidth(mSelectRect.getHeight());
            break;

        case RECTANGLE_3_4:
            mSelectRect.setHeight(Math.round(4 * mSelectRect.getWidth() / 3f));
            mSelectRect.setWidth(Math.round(3 * mSelectRect.getHeight() / 4f));
            break;

        case RECTANGLE_4_3:
            mSelectRect.setWidth(Math.round(4 * mSelectRect.getHeight() / 3f));
            mSelectRect.setHeight(Math.round(3 * mSelectRect.getWidth() / 4f));
            break;

        default:
            break;
        }

        invalidate();
    }

    /**
     * ウィンドウ内に描写する画像の大きさを再計算します。
     */
    private void updateWindowSize() {
        // Fits inside the view while keeping the ratio, comparing ratios by cross-multiplying. A
        // 1000x500 bitmap in a 400x400 view at 0 degrees fails 1000*400 < 500*400, so scale =
        // 400/1000 = 0.4. That gives 400x200 drawn at offset (0, 100). For quarter turns the
        // bitmap's height is fitted to the view's width, or its width to the view's height.
        if (mImageBitmap != null) {
            int imageWidth = mImageBitmap.getWidth();
            int imageHeight = mImageBitmap.getHeight();

            int orientWidth = getWidth();
            int orientHeight = getHeight();

            // 拡大率の計算
            if (mOrientation % 180 == 0) {
                if (imageWidth * orientHeight < imageHeight * orientWidth) {
                    mScale = (float) orientHeight / imageHeight;
                } else {
                    mScale = (float) orientWidth / imageWidth;
                }
            } else {
                if (imageWidth * orientWidth < imageHeight * orientHeight) {
                    mScale = (float) orientWidth / imageHeight;
                } else {
                    mScale = (float) orientHeight / imageWidth;
                }
            }

            // These offsets centre the unrotated image; drawBitmap rotates about the view's
            // centre, so the rotated image stays centred.
            mOffsetX = Math.round((orientWidth - imageWidth * mScale) / 2);
            mOffsetY = Math.round((orientHeight - imageHeight * mScale) / 2);

            mScaledWidth = Math.round(mImageBitmap.getWidth() * mScale);
            mScaledHeight = Math.round(mImageBitmap.getHeight() * mScale);
        }
    }

    private void drawSelectRect(Canvas pCanvas) {
        if (mImageBitmap == null) {
            return;
        }

        // The selection is built on the first draw, after drawBitmap has refreshed the scale and
        // offsets it depends on.
        if (mSelectRect == null) {
            updateSelectRect();
        }
        int offsetX = mOffsetX;
        int offsetY = mOffsetY;
        int scaledWidth = mScaledWidth;
        int scaledHeight = mScaledHeight;
        if (mOrientation % 180 != 0) {
            offsetX = Math.round((this.getWidth() - mScaledHeight) / 2);
            offsetY = Math.round((this.getHeight() - mScaledWidth) / 2);
            scaledWidth = mScaledHeight;
            scaledHeight = mScaledWidth;
        }

        Paint bgPaint = new Paint();
        // Four bands cover the displayed image outside the selection: above it, below it, and to
        // its left and right between its top and bottom.
        bgPaint.setColor(Color.argb(85, 38, 38, 38));
        pCanvas.drawRect(offsetX, offsetY, offsetX + scaledWidth, mSelectRect.getTop(), bgPaint);
        pCanvas.drawRect(offsetX, mSelectRect.getBottom(), offsetX + scaledWidth, offsetY + scaledHeight, bgPaint);
        pCanvas.drawRect(offsetX, mSelectRect.getTop(), mSelectRect.getLeft(), mSelectRect.getBottom(), bgPaint);
        pCanvas.drawRect(mSelectRect.getRight(), mSelectRect.getTop(), offsetX + scaledWidth, mSelectRect.getBottom(), bgPaint);

        // A 7-pixel black stroke under a 5-pixel white one leaves a white border with a 1-pixel
        // black outline on each side.
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(7f);
        borderPaint.setColor(Color.BLACK);
        pCanvas.drawRect(mSelectRect.getRect(), borderPaint);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5f);
        borderPaint.setColor(Color.WHITE);
        pCanvas.drawRect(mSelectRect.getRect(), borderPaint);
    }

    private void updateSelectRect() {
        // The offsets and sizes are swapped for quarter turns so the selection matches the image
        // as it appears on screen.
        int offsetX = mOffsetX;
        int offsetY = mOffsetY;
        int scaledWidth = mScaledWidth;
        int scaledHeight = mScaledHeight;
        if (mOrientation % 180 != 0) {
            offsetX = Math.round((this.getWidth() - mScaledHeight) / 2);
            offsetY = Math.round((this.getHeight() - mScaledWidth) / 2);
            scaledWidth = mScaledHeight;
            scaledHeight = mScaledWidth;
        }

        int width, height;
        // The 4:3 and 3:4 modes start from the whole displayed image and let changeAspectMode cut
        // it down. SQUARE and FREE start from a square on the shorter side; that minimum does not
        // depend on the swap.
        switch (mAspectMode) {
        case RECTANGLE_3_4:
        case RECTANGLE_4_3:
            width = scaledWidth;
            height = scaledHeight;
            break;

        default:
            if (mScaledWidth < mScaledHeight) {
                width = mScaledWidth;
                height = width;
            } else {
                height = mScaledHeight;
                width = height;
            }

            break;
        }
        // The second rectangle is the displayed image's bounds, given to the adapter together with
        // the selection.
        mSelectRect = new ResizableRectAdapter(new Rect(offsetX, offsetY, offsetX + width, offsetY + height), new Rect(offsetX, offsetY, offsetX
                + scaledWidth, offsetY + scaledHeight));

        changeAspectMode(mAspectMode);
    }

    private void drawBitmap(Canvas pCanvas) {
        if (mImageBitmap == null) {
            return;
        }

        // This runs on every frame, so the scale and offsets follow the view's current size.
        updateWindowSize();

        int imageWidth = mImageBitmap.getWidth();
        int imageHeight = mImageBitmap.getHeight();

        int orientWidth = getWidth();
        int orientHeight = getHeight();

        Rect src = new Rect(0, 0, imageWidth, imageHeight);
        // The rotation stays inside save and restore, so only the bitmap turns and the selection
        // is drawn in plain screen coordinates.
        pCanvas.save();

        Rect dst = new Rect(mOffsetX, mOffsetY, mOffsetX + mScaledWidth, mOffsetY + mScaledHeight);

        pCanvas.rotate(mOrientation, orientWidth / 2, orientHeight / 2);
        pCanvas.drawBitmap(mImageBitmap, src, dst, null);
        pCanvas.restore();
    }

    private void drawHandle(Canvas pCanvas) {
        if (mImageBitmap == null || mSelectRect == null) {
            return;
        }

        Rect select = mSelectRect.getRect();
        // All four handle images are decoded on every draw. If any of them fails to decode, no
        // handles are drawn.
        Bitmap horizontalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_horizontal);
        Bitmap verticalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_vertical);
        Bitmap pressedHorizontalBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.cropper_handle_horizontal_highlighted);
        Bitmap pressedVerticalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_vertical_highlighted);

        if (horizontalBitmap == null || verticalBitmap == null || pressedHorizontalBitmap == null || pressedVerticalBitmap == null) {
            return;
        }

        // The size and source rectangle of the vertical image are used for all four handles, so
        // every handle is drawn into a box of the same size.
        Rect src = new Rect(0, 0, verticalBitmap.getWidth(), verticalBitmap.getHeight());

        // 各画像のサイズを取得します．
        int handleWidth = verticalBitmap.getWidth();
        int handleHeight = verticalBitmap.getHeight();

        // センタリングのために画像サイズを整えます．
        int halfWidth = handleWidth / 2;
        int halfHeight = handleHeight / 2;
        // Handles are centred on each side and straddle it. With a selection 200 wide and a handle
        // 40 wide, widthBalance is 80, so the top handle spans left+80 to left+120.
        int widthBalance = (select.width() - handleWidth) / 2;
        int heightBalance = (select.height() - handleHeight) / 2;

        // ウィンドウ辺にそろえて矩形を設定
        Rect left = new Rect(select.left - halfWidth, select.top + heightBalance, select.left - halfWidth + handleWidth, select.top
                + heightBalance + handleHeight);
        Rect top = new Rect(select.left + widthBalance, select.top - halfHeight, select.left + widthBalance + handleWidth, select.top
                - halfHeight + handleHeight);
        Rect right = new Rect(select.right - halfWidth, select.top + heightBalance, select.right - halfWidth + handleWidth, heightBalance
                + select.top + handleHeight);
        Rect bottom = new Rect(select.left + widthBalance, select.bottom - halfHeight, handleWidth + widthBalance + select.left, select.bottom
                - halfHeight + handleHeight);

        // 上下左右の辺にハンドル画像を描画します．（上下：縦軸用の画像，左右：横軸用の画像）
        pCanvas.drawBitmap(horizontalBitmap, src, left, null);
        pCanvas.drawBitmap(verticalBitmap, src, top, null);
        pCanvas.drawBitmap(horizontalBitmap, src, right, null);
        pCanvas.drawBitmap(verticalBitmap, src, bottom, null);

        // 操作中の辺のハンドルを強調表示します．
        if (mTarget != null) {
            switch (mTarget) {
            case EDGE_LEFT:
                pCanvas.drawBitmap(pressedHorizontalBitmap, src, left, null);
                break;

            case EDGE_TOP:
                pCanvas.drawBitmap(pressedVerticalBitmap, src, top, null);
                break;

            case EDGE_RIGHT:
                pCanvas.drawBitmap(pressedHorizontalBitmap, src, right, null);
                break;

            case EDGE_BOTTOM:
                pCanvas.drawBitmap(pressedVerticalBitmap, src, bottom, null);
                break;
            }
        }
    }
}
