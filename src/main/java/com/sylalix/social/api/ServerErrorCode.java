/*
 * Maps 5xx error names to message string resources for FileUploadRequest.handleError. fromName
 * compares case-insensitively with the lower-case form, so "Backend_Exception" finds
 * BACKEND_EXCEPTION, and returns null for null or unknown names.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum ServerErrorCode {
  // 500 internal_server_error
  INTERNAL_ERROR(R.string.social_api_common_error_500_internal_server_error),
  BACKEND_EXCEPTION(R.string.social_api_files_error_500_backend_exception);

  private int messageResId;

  private ServerErrorCode(int resid) {
    messageResId = resid;
  }

  public static ServerErrorCode fromName(String name) {
    // Enum.valueOf()は例外を返しうるので
    // toString()と大文字小文字を無視して比較する
    if (name != null) {
      for (ServerErrorCode v : values()) {
        if (name.equalsIgnoreCase(v.toString())) {
          return v;
        }
      }
    }
    return null;
  }

  public int getMessageResId() {
    return messageResId;
  }

  @Override
  public String toString() {
    return name().toLowerCase(Locale.US);
  }

}
