/*
 * Receives ACTION_SEND shares from other apps and forwards the shared stream URI to
 * GalleryPickerActivity, marked as coming from another app. If no social service id is saved, it
 * sends the user to SylaLixTopActivity instead; an invalid share shows a toast. The activity
 * finishes in every case.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.ToastUtils;

public class IntentReceiverActivity extends FxBaseActivity {
    
    /**
     * Set to 1 only when a stream URI was found; it is checked together with intent_invalid.
     */
    private int fileUriFound = 0;
    private Uri fileUri = null;
    private SharedPreferences prefs;
    
    private void openGalleryPicker(){
    	FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "intentreceiver", "launchCamera-SNS", 0);
    	Intent i = new Intent(IntentReceiverActivity.this, GalleryPickerActivity.class);
    	i.putExtra("is_from_otherapps", true);
    	// Passed as a Parcelable extra and read back by GalleryPickerActivity under the same key.
    	i.putExtra("uri_from_otherapps", fileUri);
		startActivity(i);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = this.getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        //SNS未設定の場合メインアクティビティに遷移
		String sevice_id = prefs.getString("social_service_id", null);
		// A null id and an empty id both count as unset.
		if(sevice_id == null || sevice_id.length() <= 0){
			Intent i = new Intent(IntentReceiverActivity.this, SylaLixTopActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
        	finish();
		}else{
	        //他アプリからのものを引数を取得
	        Intent received_intent = getIntent();
	        boolean intent_invalid = true;
	        
	        if (Intent.ACTION_SEND.equals(received_intent.getAction())) {
	            Bundle extras = received_intent.getExtras();
	            
	            if(extras != null) {
	                // EXTRA_STREAM may arrive as a Uri or as a String that is parsed; any other
	                // type leaves fileUri null and the intent invalid.
	                Object getStream = extras.get(Intent.EXTRA_STREAM);
	                if(getStream instanceof Uri){
	                    fileUri = (Uri)getStream;
	                }else if(getStream instanceof String){
	                    fileUri = Uri.parse((String)getStream);
	                }
	                
	                if (fileUri != null) {
	                	AppLog.logInfo("fileUri: " + fileUri.toString());
	                    fileUriFound = 1;
	                    intent_invalid = false;
	                }
	            }
	        }
	        
	        if (intent_invalid || fileUriFound == 0){
	        	//不正なインテントを受け取ったので、失敗メッセージ表示後終了
	        	AppLog.logWarning("invalid intent");
	        	ToastUtils.showToast(getApplicationContext(), R.string.toast_intent_handle_failed, Toast.LENGTH_SHORT);
	        	finish();
	        	return;
	        }
		    
	        openGalleryPicker();
	        finish();
		}
    }
}
