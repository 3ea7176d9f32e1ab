/*
 * Parses a push message delivered as an Intent whose extras are all strings, filling typed fields
 * in one constructor pass and exposing them read-only. Numeric extras become the action and dialog
 * type constants. When those extras are absent or unrecognised, the action falls back to no
 * operation and the dialog to close-only. The protocol version decides which dialog image field is
 * filled: older messages give an image name, newer ones an image Uri.
 */
package ymst.android.sylalix.model;

import android.content.Intent;
import android.net.Uri;

public class PushMessage {
  
  /**
   * The action codes equal the numeric values accepted in the "action_type" extra, and the dialog
   * codes equal those of "dialog_type".
   */
  static public final int ACTION_TYPE_NO_OPERATION = 0;
  static public final int ACTION_TYPE_OPEN_DIALOG = 1;
  static public final int ACTION_TYPE_OPEN_URI = 2;
  
  static public final int DIALOG_TYPE_CLOSE_ONLY = 1;
  static public final int DIALOG_TYPE_ACTION_AND_CLOSE = 2;
  
  /** Protocol version field. */
  private int mProtocolVersion;
  
  private String mIssueLabel;
  private String mNotificationTicker;
  private String mNotificationTitle;
  private String mNotificationBody;
  
  private int mActionType;
  
  private int mDialogType;
  private String mDialogTitle;
  private String mDialogBody;
  private String mDialogActionButtonLabel;
  private String mDialogImageName;
  
  private Uri mActionUri;
  private Uri mDialogImageUri;
  
  public PushMessage(Intent messageIntent) {
    // The protocol version extra is required: Integer.parseInt throws NumberFormatException on a
    // null or non-numeric string, so construction fails for a message without it.
    mProtocolVersion = Integer.parseInt(messageIntent.getStringExtra("protocol_version"));
    
    mIssueLabel = messageIntent.getStringExtra("issue_label");
    mNotificationTicker = messageIntent.getStringExtra("notification_ticker");
    mNotificationTitle = messageIntent.getStringExtra("notification_title");
    mNotificationBody = messageIntent.getStringExtra("notification_body");
    
    // A value outside 0 to 2, such as "7", maps to no operation. A non-numeric value still throws
    // from parseInt.
    if (messageIntent.getStringExtra("action_type") != null) {
      switch (Integer.parseInt(messageIntent.getStringExtra("action_type"))) {
      case 0:
        mActionType = ACTION_TYPE_NO_OPERATION;
        break;
      case 1:
        mActionType = ACTION_TYPE_OPEN_DIALOG;
        break;
      case 2:
        mActionType = ACTION_TYPE_OPEN_URI;
        break;
        
      default:
        mActionType = ACTION_TYPE_NO_OPERATION;
        break;
      }
    } else {
      mActionType = ACTION_TYPE_NO_OPERATION;
    }
    
    // An unknown dialog code, such as "0", maps to close-only, the same as an absent one.
    if (messageIntent.getStringExtra("dialog_type") != null) {
      switch (Integer.parseInt(messageIntent.getStringExtra("dialog_type"))) {
      case 1:
        mDialogType = DIALOG_TYPE_CLOSE_ONLY;
        break;
      case 2:
        mDialogType = DIALOG_TYPE_ACTION_AND_CLOSE;
        break;
        
      default:
        mDialogType = DIALOG_TYPE_CLOSE_ONLY;
        break;
      }
    } else {
      mDialogType = DIALOG_TYPE_CLOSE_ONLY;
    }
    
    mDialogTitle = messageIntent.getStringExtra("dialog_title");
    
    String dialogBodyOrig = messageIntent.getStringExtra("dialog_body");
    if (dialogBodyOrig != null) {
      // Turns each literal "<br/>" marker into a newline, so "Hi<br/>there" becomes two lines; the
      // pattern has no regex metacharacters, so replaceAll matches it literally.
      mDialogBody = dialogBodyOrig.replaceAll("<br/>", "\n");
    } else {
      mDialogBody = null;
    }
    
    mDialogActionButtonLabel = messageIntent.getStringExtra("dialog_action_btn_label"); 
    
    // Versions below 3 fill only mDialogImageName and leave mDialogImageUri null; version 3 and
    // above do the reverse. Callers must therefore check the protocol version, or test both
    // getters for null.
    if (mProtocolVersion < 3) {
      // version 2まで
      mDialogImageName = messageIntent.getStringExtra("dialog_img_name");
    } else {
      // version 3以降
      
      String resourceUri = messageIntent.getStringExtra("dialog_img_webview_url");
      if (resourceUri == null) {
        mDialogImageUri = null;
      } else {
        mDialogImageUri = Uri.parse(resourceUri);
      }
    }
    
    // A missing action_url leaves mActionUri null even when the action type is open Uri.
    String actionUrl = messageIntent.getStringExtra("action_url");
    mActionUri = (actionUrl != null) ? Uri.parse(actionUrl) : null;
  }
  
  public String getIssueLabel() {
    return mIssueLabel;
  }

  public String getNotificationTicker() {
    return mNotificationTicker;
  }

  public String getNotificationTitle() {
    return mNotificationTitle;
  }

  public String getNotificationBody() {
    return mNotificationBody;
  }

  public int getActionType() {
    return mActionType;
  }
  
  public int getDialogType() {
    return mDialogType;
  }
  
  public String getDialogTitle() {
    return mDialogTitle;
  }

  public String getDialogBody() {
    return mDialogBody;
  }

  public String getDialogActionButtonLabel() {
    return mDialogActionButtonLabel;
  }
  
  public String getDialogImageName() {
    return mDialogImageName;
  }
  
  public Uri getDialogImageUri() {
    return mDialogImageUri;
  }

  public Uri getActionUri() {
    return mActionUri;
  }

  public int getProtocolVersion() {
    return mProtocolVersion;
  }
}
