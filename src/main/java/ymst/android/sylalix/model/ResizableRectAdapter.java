/*
 * Edits a rectangle kept inside a bounding container in response to touch input. Callers hit-test
 * a point against the body or one of its four edges, then either move the whole rectangle or drag
 * a single edge. Every change is written straight into the Rect given to the constructor, so the
 * caller's object is mutated in place. Edge drags refuse to shrink once the minimum size is
 * reached, and edits are clamped to the container.
 */
package ymst.android.sylalix.model;

import android.graphics.PointF;
import android.graphics.Rect;

public class ResizableRectAdapter {
  
  static public enum EdgeType {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
  }
  
  private static final int TAP_AREA = 30; // 辺の周囲でタップ可能とみなす領域の幅
  
  /**
   * 四角形の最小幅
   * if <the rect width> <= <this value>, cannot shrink the rect horizontally.
   */
  private static final int MINIMUM_RECT_WIDTH = 200;
  
  /**
   * 四角形の最小高さ
   * if <the rect height> <= <this value>, cannot shrink the rect vertically.
   */
  private static final int MINIMUM_RECT_HEIGHT = 200;
  
  private Rect mRect;
  private Rect mContainer;
  
  /**
   * Both Rects are kept by reference, so outside changes to either take effect here immediately.
   */
  public ResizableRectAdapter(Rect rectToAdapt, Rect containerRect) {
    mRect = rectToAdapt;
    mContainer = containerRect;
  }
  
  public Rect getRect() {
    return mRect;
  }
  
  public int getWidth() {
    return mRect.width();
  }
  
  /**
   * Grows or shrinks symmetrically by half the difference on each side, and each side is clamped
   * to the container. Integer division drops odd remainders: going from width 201 to 300 gives
   * diff 99, each side moves 49, and the width ends at 299. No minimum-size check applies here.
   */
  public void setWidth(int value) {
    int diff = value - mRect.width();
    
    setLeft(getLeft() - diff/2);
    setRight(getRight() + diff/2);
  }
  
  public int getHeight() {
    return mRect.height();
  }
  
  /**
   * Works like setWidth on the vertical axis, with the same rounding and container clamping and no
   * minimum-height check.
   */
  public void setHeight(int value) {
    int diff = value - mRect.height();
    
    setTop(getTop() - diff/2);
    setBottom(getBottom() + diff/2);
  }
  
  public int getTop() {
    return mRect.top;
  }
  
  /**
   * The single-edge setters clamp only against the container; they do not keep top above bottom or
   * enforce the minimum size.
   */
  public void setTop(int value) {
    mRect.top = value;
    if (mContainer.top > mRect.top) {
      mRect.top = mContainer.top;
    }
  }
  
  public int getBottom() {
    return mRect.bottom;
  }
  
  public void setBottom(int value) {
    mRect.bottom = value;
    if (mContainer.bottom < mRect.bottom) {
      mRect.bottom = mContainer.bottom;
    }
  }
  
  public int getLeft() {
    return mRect.left;
  }
  
  public void setLeft(int value) {
    mRect.left = value;
    if (mContainer.left > mRect.left) {
      mRect.left = mContainer.left;
    }
  }
  
  public int getRight() {
    return mRect.right;
  }
  
  public void setRight(int value) {
    mRect.right = value;
    if (mContainer.right < mRect.right) {
      mRect.right = mContainer.right;
    }
  }
  
  /**
   * ドラッグ操作で四角形を移動する。
   * @param dx 増分x
   * @param dy 増分y
   */
  public void move(float dx, float dy) {
    float top = mRect.top + dy;
    float bottom = mRect.bottom + dy;
    float left = mRect.left + dx;
    float right = mRect.right + dx;
    
    // Each clamp shifts the opposite edge by the same amount, so the size is kept while the
    // rectangle slides back inside. For example, top 10 and bottom 110 with dy -30 gives -20 and
    // 80; with container top 0 this becomes 0 and 100.
    if (top < mContainer.top) {
      bottom += (mContainer.top - top);
      top = mContainer.top;
    }
    if (bottom > mContainer.bottom) {
      top += (mContainer.bottom - bottom);
      bottom = mContainer.bottom;
    }
    if (left < mContainer.left) {
      right += (mContainer.left - left);
      left = mContainer.left;
    }
    if (right > mContainer.right) {
      left += (mContainer.right - right);
      right = mContainer.right;
    }
    
    // Edges are computed as floats and rounded only at the end, so fractional drag deltas are not
    // lost before clamping.
    mRect.top = Math.round(top);
    mRect.bottom = Math.round(bottom);
    mRect.left = Math.round(left);
    mRect.right = Math.round(right);
  }
  
  /**
   * Refuses, returning false and changing nothing, only when dy is positive (shrinking) and the
   * height is already at or below the minimum. Otherwise it applies the rounded dy, clamps to the
   * container and returns true, even if clamping cancelled the move. The check uses the height
   * before the move, so height 250 with dy 100 ends at 150.
   */
  public boolean moveTop(float dy) {
    // 最小高さのときは縮める方向に上辺を動かさない
    if (dy > 0F && isMinHeight()) {
      return false;
    }
    
    mRect.top += Math.round(dy);
    
    // 上辺がコンテナの上辺を越えないようにする
    if (mRect.top < mContainer.top) {
      mRect.top = mContainer.top;
    }
    
    return true;
  }
  
  /**
   * Mirrors moveTop, except that a negative dy is the shrinking direction for the bottom edge.
   */
  public boolean moveBottom(float dy) {
    // 最小高さのときは縮める方向に下辺を動かさない
    if (dy < 0F && isMinHeight()) {
      return false;
    }
    
    mRect.bottom += Math.round(dy);
    
    // 下辺がコンテナの下辺を越えないようにする
    if (mRect.bottom > mContainer.bottom) {
      mRect.bottom = mContainer.bottom;
    }
    
    return true;
  }
  
  /**
   * Mirrors moveTop on the horizontal axis: a positive dx pushes the left edge inward.
   */
  public boolean moveLeft(float dx) {
    // 最小幅のときは縮める方向に左辺を動かさない
    if (dx > 0F && isMinWidth()) {
      return false;
    }
    
    mRect.left += Math.round(dx);
    
    // 左辺がコンテナの左辺を越えないようにする
    if (mRect.left < mContainer.left) {
      mRect.left = mContainer.left;
    }
    
    return true;
  }
  
  /**
   * Mirrors moveLeft, except that a negative dx shrinks from the right.
   */
  public boolean moveRight(float dx) {
    // 最小幅のときは縮める方向に右辺を動かさない
    if (dx < 0F && isMinWidth()) {
      return false;
    }
    
    mRect.right += Math.round(dx);
    
    // 右辺がコンテナの右辺を越えないようにする
    if (mRect.right > mContainer.right) {
      mRect.right = mContainer.right;
    }
    
    return true;
  }
  
  /**
   * ターゲットのポイントが四角形の内側にあるかどうかをチェックする。
   * @param p ターゲットのポイント
   * @return ポイントが四角形の内側にあるならtrue
   */
  public boolean contains(PointF p) {
    // The casts truncate the float coordinates toward zero, and Rect.contains counts the left and
    // top edges as inside but not the right and bottom.
    return mRect.contains((int)p.x, (int)p.y);
  }
  
  /**
   * ターゲットのポイントが四角形の各辺とその周辺（タップ領域として許容されている）にあるかどうかをチェックする。
   * @param p ターゲットのポイント
   * @param edgeType チェック対象の辺
   * @return ポイントが辺にあるならtrue
   */
  public boolean isOnEdge(PointF p, EdgeType edgeType) {
    boolean result = false;
    
    // A null edge type never matches, so callers can pass an unset edge safely.
    if (edgeType == null) {
      return result;
    }
    
    Rect r;
    switch (edgeType) {
    case TOP:
      r = makeRectWithRectAndEdgeType(mRect, EdgeType.TOP);
      result = r.contains((int)p.x, (int)p.y);
      break;
    case BOTTOM:
      r = makeRectWithRectAndEdgeType(mRect, EdgeType.BOTTOM);
      result = r.contains((int)p.x, (int)p.y);
      break;
    case LEFT:
      r = makeRectWithRectAndEdgeType(mRect, EdgeType.LEFT);
      result = r.contains((int)p.x, (int)p.y);
      break;
    case RIGHT:
      r = makeRectWithRectAndEdgeType(mRect, EdgeType.RIGHT);
      result = r.contains((int)p.x, (int)p.y);
      break;
    default:
      // 何もしない
    }
    
    return result;
  }
  
  private boolean isMinWidth() {
    return (mRect.width() <= MINIMUM_RECT_WIDTH);
  }
  
  private boolean isMinHeight() {
    return (mRect.height() <= MINIMUM_RECT_HEIGHT);
  }
  
  /**
   * Builds the hit band for one edge. The copy collapses onto the chosen edge line and then grows
   * by TAP_AREA on every side. For example, rect (100,100)-(400,300) with TOP gives left 70, top
   * 70, right 430 and bottom 130, so the band reaches 30 past each corner.
   */
  private Rect makeRectWithRectAndEdgeType(Rect orig, EdgeType edgeType) {
    Rect result = new Rect();
    result.top = orig.top;
    result.bottom = orig.bottom;
    result.left = orig.left;
    result.right = orig.right;
    
    switch (edgeType) {
    case TOP:
      result.bottom = orig.top;
      break;
    case BOTTOM:
      result.top = orig.bottom;
      break;
    case LEFT:
      result.right = orig.left;
      break;
    case RIGHT:
      result.left = orig.right;
      break;
      
    default:
      // 何もしない
      return null;
    }
    
    result.top -= TAP_AREA;
    result.bottom += TAP_AREA;
    result.left -= TAP_AREA;
    result.right += TAP_AREA;
  
    return result;
  }
}
