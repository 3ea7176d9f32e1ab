package com.sylalix.social.api;

import java.util.Locale;

public enum UploadFileType {
  SYLALIX_PHOTO,
  SYLALIX_AUDIO,
  SYLALIX_PROFILE_ICON,
  SYLALIX_COVER_PICTURE;

  /**
   * The lower-case name becomes the upload path, e.g. SYLALIX_PHOTO gives
   * "/upload/sylalix_photo".
   */
  @Override
  public String toString() {
    return name().toLowerCase(Locale.US);
  }
}
