/*
 * Where an uploaded file came from, with NULL for an undefined source; toString gives lower-case
 * names such as "internal_image_picker".
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum UploadSource {
  CAMERA,                 // カメラで撮影
  INTERNAL_IMAGE_PICKER,  // 内部ピッカー
  EXTERNAL_IMAGE_PICKER, // その他ピッカー
  NULL;       // 未定義

  @Override
  public String toString() {
    return name().toLowerCase(Locale.US);
  }

}
