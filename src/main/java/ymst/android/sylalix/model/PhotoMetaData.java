/*
 * Carries a photo's effect and filter names plus flags about its format, adjustment, source and
 * sharing path. The names are fixed at construction; the flags are changed afterwards through
 * setters and read back later. Frame use is stored only as a flag and exposed as a fixed label.
 */
package ymst.android.sylalix.model;

/**
 * A structure for holding meta data of a photo.
 */
public class PhotoMetaData {
  
  private String mEffectName;
  private String mFilterName;
  /** if the photo uses a frame */
  private boolean mIsUsesFrame;
  /** if the photo is square formatted */
  private boolean mIsSquareFormat;
  /** if the photo is auto adjusted */
  private boolean mIsAutoAdjust;
  /** if the photo is taken with the camera */
  private boolean mIsFromCamera;
  /** if the photo comes from other apps */
  private boolean mIsFromOtherApps;
  /** if the photo should directly go to the sharing flow */
  private boolean mShareDirectly;
  
  /**
   * Only the source and sharing flags are cleared here; the other booleans keep Java's default
   * false. A fresh object therefore reports no frame, no square format, no auto adjust and not
   * from camera.
   */
  public PhotoMetaData(String effectName, String filterName) {
    mIsFromOtherApps = false;
    mShareDirectly = false;
    mEffectName = effectName;
    mFilterName = filterName;
  }
  
  public String getEffectName() {
    return mEffectName;
  }
  
  public void setUsesFrame(boolean isUsesFrame) {
    mIsUsesFrame = isUsesFrame;
  }
  
  /**
   * Turns the frame flag into a label: after setUsesFrame(true) this returns "Alternative",
   * otherwise "None".
   */
  public String getFrameName() {
    return mIsUsesFrame ? "Alternative" : "None";
  }
  
  public String getFilterName() {
    return mFilterName;
  }
  
  public boolean isSquareFormat() {
    return mIsSquareFormat;
  }
  
  public void setSquareFormat(boolean isSquareFormat) {
    mIsSquareFormat = isSquareFormat;
  }
  
  public boolean isAutoAdjust() {
    return mIsAutoAdjust;
  }
  
  public void setAutoAdjust(boolean isAutoAdjust) {
    mIsAutoAdjust = isAutoAdjust;
  }
  
  public boolean isFromCamera() {
    return mIsFromCamera;
  }

  public void setFromCamera(boolean isFromCamera) {
    mIsFromCamera = isFromCamera;
  }

  public boolean isFromOtherApps() {
    return mIsFromOtherApps;
  }

  public void setFromOtherApps(boolean isFromOtherApps) {
    mIsFromOtherApps = isFromOtherApps;
  }
  
  public boolean isShareDirectly() {
    return mShareDirectly;
  }
  
  public void setShareDirectly(boolean shareDirectly) {
    mShareDirectly = shareDirectly;
  }

}
