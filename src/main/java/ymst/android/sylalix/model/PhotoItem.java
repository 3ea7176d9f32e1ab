/*
 * Holds one photo's id, thumbnail and full-size Uris, taken time and description, together with
 * list-view bookkeeping: the bound View, its position and a loaded flag. Callers set that
 * bookkeeping after construction as the list binds the item. Every field has a getter and setter
 * except the description, which is fixed at construction.
 */
package ymst.android.sylalix.model;

import android.net.Uri;
import android.view.View;

/**
 * Represents an element of the photo list view.
 */
public class PhotoItem {
  
  private long mPhotoId;
  private Uri mThumbnailUri;
  private Uri mOriginalUri;
  
  /** この項目に対応する画像View */
  private View mView;
  /** この項目の位置 */
  private int mPosition;
  /** viewがロードされたかどうかを表す */
  private boolean mViewLoaded;
  
  private long mTakenAt;
  private String mDescription;
  
  /**
   * A new item always starts with no View, position 0 and mViewLoaded false, so the list code must
   * set all three when it binds the item.
   */
  public PhotoItem(long photoId, Uri thumbnailUri, Uri originalUri,
      long takenTime, String description) {
    mPhotoId = photoId;
    mThumbnailUri = thumbnailUri;
    mOriginalUri = originalUri;
    mTakenAt = takenTime;
    mViewLoaded = false;
    mDescription = description;
  }
  
  public long getPhotoId() {
    return mPhotoId;
  }
  public void setPhotoId(long photoId) {
    mPhotoId = photoId;
  }
  public Uri getThumbnailUri() {
    return mThumbnailUri;
  }
  public void setThumbnailUri(Uri thumbnailUri) {
    mThumbnailUri = thumbnailUri;
  }
  public long getTakenAt() {
    return mTakenAt;
  }
  public void setTakenAt(long takenAt) {
    mTakenAt = takenAt;
  }
  public Uri getOriginalUri() {
    return mOriginalUri;
  }
  public void setOriginalUri(Uri originalUri) {
    mOriginalUri = originalUri;
  }
  
  public View getView() {
    return mView;
  }
  
  public void setView(View view) {
    mView = view;
  }
  
  public int getPosition() {
    return mPosition;
  }
  
  public void setPosition(int position) {
    mPosition = position;
  }
  
  public boolean isViewLoaded() {
    return mViewLoaded;
  }
  
  public void setViewLoaded(boolean value) {
    mViewLoaded = value;
  }
  
  public String getDescription() {
    return mDescription;
  }

}
