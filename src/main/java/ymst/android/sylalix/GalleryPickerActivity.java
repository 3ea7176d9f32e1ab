/*
 * Lets the user pick an image from the gallery and resolves it to a file path. It checks the image
 * type by extension, then either saves the file straight away with a SavePictureTask or first
 * sends it through an external square crop activity. onCreate starts the gallery pick with request
 * code 0, unless the activity was launched from another app, and binds the thumbnail service.
 * onActivityResult handles code 0 for the pick and code 1 for the crop. A failure at either step
 * opens GalleryPickerErrorDialogActivity with an error type number, while a cancel or the Back key
 * returns to TakePictureMain.
 */
package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import java.io.File;
import java.util.List;
import java.util.Locale;

import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.storage.EditState;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.util.AppLog;

/**
 * ギャラリーから画像を取り込むアクティビティ
 */
public class GalleryPickerActivity extends FxBaseActivity {

	/**
	 * Progress bar from the gallery_picker layout, looked up in onCreate; package-private so other
	 * classes in the package can reach it.
	 */
	ProgressBar loadingView;
	private SharedPreferences prefs;
    /**
     * Not assigned by this class's own methods, so requestThumbnail needs this field to have been
     * set from outside before it runs.
     */
    ThumbnailManagerService thumbnailService;
    /**
     * Created once per activity instance, so the bindService call in onCreate and the
     * unbindService call in onDestroy use the same object, which unbinding requires.
     */
    private ServiceConnection thumbnailConnection = new GalleryServiceConnection(this);
    //他アプリからの起動かどうか
    boolean isFromOtherApps;
    /**
     * Set in onCreate only when launched from another app, and it carries the shared URI as its
     * data when one was given.
     */
    Intent returnIntent = null;
    
    /**
     * Crop output file, set just before the crop activity is launched; its location must match the
     * path rebuilt in the request code 1 branch of onActivityResult.
     */
    private File croppedFile;
    
    /**
     * サムネイルサービスに設定を渡してタスクを開始する
     * @param file 出力ファイル
     */
    void requestThumbnail(File file){
        // Rebuilds the edit settings from the saved preferences into a fresh EditState and points
        // it at the output file, then hands it to the service before starting task 0, so the
        // settings are in place when the task starts.
        FilterPrefs filter_song = new FilterPrefs();
        EditState editstate = new EditState();
        editstate.restoreFromPrefs(prefs, filter_song);
        editstate.setOutputFile(file);
        thumbnailService.setSettings(editstate);
        thumbnailService.startTask(0);
    }
    
    /**
     * CLEAR_TOP removes activities stacked above an existing TakePictureMain, NEW_TASK lets it
     * start in its own task, and finish drops this picker so it is not left on the stack.
     */
    private void returnToCamera(){
    	Intent i = new Intent(GalleryPickerActivity.this, TakePictureMain.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }

	/**
	 * Walks the installed applications in the order the package manager returns them and builds an
	 * explicit intent for the crop activity of the first known gallery package it meets, so list
	 * order decides which cropper wins, not the order of the checks. Returns null when none of the
	 * packages is installed, which the caller treats as having no cropper.
	 */
	private Intent buildCropIntent() {
		Intent intent = new Intent();
		List<ApplicationInfo> installed_apps = getPackageManager().getInstalledApplications(0);
		for(ApplicationInfo app : installed_apps){
			String packagename = app.packageName;
			if(packagename.equals("com.android.gallery")){
				intent.setClassName("com.android.gallery", "com.android.camera.CropImage");
				return intent;
			}
			if(packagename.equals("com.cooliris.media")){
				intent.setClassName("com.cooliris.media", "com.cooliris.media.CropImage");
				return intent;
			}
			if(packagename.equals("com.google.android.gallery3d")){
				intent.setClassName("com.google.android.gallery3d", "com.android.gallery3d.app.CropImage");
				return intent;
			}
			if(packagename.equals("com.sonyericsson.gallery")){
				intent.setClassName("com.sonyericsson.gallery", "com.sonyericsson.gallery.CropImage");
				return intent;
			}
			if(packagename.equals("com.htc.album")){
				intent.setClassName("com.htc.album", "com.htc.album.TabPluginDevice.CropImage");
				return intent;
			}
		}
		return null;
    }
    
	/**
	 * Error type 0 gives the generic failure message; the other-apps flag is passed on so the
	 * dialog knows where to return. Each of the three dialog helpers finishes this activity after
	 * starting the dialog.
	 */
	final void showPickerFailedDialog(){
    	Intent i = new Intent(GalleryPickerActivity.this, GalleryPickerErrorDialogActivity.class);
    	i.putExtra("picker_error_type", 0);
    	i.putExtra("is_from_otherapps", isFromOtherApps);
    	startActivity(i);
    	finish();
    }
    
	/**
	 * Type 2 selects the image-too-small message in the dialog.
	 */
	final void showTooSmallDialog(){
    	Intent i = new Intent(GalleryPickerActivity.this, GalleryPickerErrorDialogActivity.class);
    	i.putExtra("picker_error_type", 2);
    	i.putExtra("is_from_otherapps", isFromOtherApps);
    	startActivity(i);
    	finish();
    }
    
    /**
     * Type 1 selects the unsupported-format message in the dialog.
     */
    private void showUnsupportedFormatDialog(){
    	Intent i = new Intent(GalleryPickerActivity.this, GalleryPickerErrorDialogActivity.class);
    	i.putExtra("picker_error_type", 1);
    	i.putExtra("is_from_otherapps", isFromOtherApps);
    	startActivity(i);
    	finish();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// ギャラリーからの復帰
        if (requestCode == 0){
        	// Request code 0 is the gallery pick. A non-OK result counts as a cancel; an OK result
        	// with no data or no URI leaves uri null, which leads to the failure dialog rather
        	// than back to the camera.
        	Uri uri = null;
        	boolean isCanceled = false;
        	// process failed or canceled
            if( resultCode != RESULT_OK ){
            	AppLog.logInfo("onActivityResult:not RESULT_OK");
            	isCanceled = true;
            }else{
            // process succeeded
            	if( data != null ){
            		uri = data.getData();
    		        if (uri != null) {
                        AppLog.logInfo("url = " + uri.toString());
                    }else{
                    	AppLog.logInfo("uri is NULL!");
                    }
    	        }else{
    	            AppLog.logInfo("data is NULL!");
    	        }
            }
            // Three outcomes follow: a usable URI goes on, a cancel returns to the camera, and
            // anything else shows the failure dialog.
            boolean ok = (uri != null);
            if(ok){
            	String path = null;
            	//content scheme handling
                if ("content".equals(uri.getScheme())) {
                	// A content URI is resolved to a file path through the MediaStore DATA column.
                	// A null resolver, null cursor, empty cursor, null path or any exception ends
                	// in the failure dialog.
                	ContentResolver cr = getContentResolver();
                	if(cr == null){
                		AppLog.logWarning("ContentResolver is null");
                		showPickerFailedDialog();
                		return;
                	}
        	    	// Declared outside the try so that the finally block can close it, even after
        	    	// the early returns inside.
        	    	Cursor c = null;
					try{
	                	String[] cols = {MediaStore.Images.Media.DATA};
	                	c = cr.query(uri, cols, null, null, null);
	            	    if(c == null){
	            	    	AppLog.logWarning("cursor is null");
	            	    	showPickerFailedDialog();
	            	    	return;
	                	}
	            	    String _path = null;
                	    // Only the first row of the single requested column is read; with no rows,
                	    // _path stays null.
                	    if(c.moveToFirst() && c.getCount() > 0)
                	    	_path = c.getString(0);
                	    
	            		if(_path == null){
	            			AppLog.logWarning("path is null");
	            			showPickerFailedDialog();
	            			return;
	            		}
	                	path = _path;
	                	AppLog.logInfo("this is a content: convert to " + path);
				    }catch(Exception e){
				    	AppLog.logWarning(uri.toString() + " is not accessible");
                        AppLog.logError(e);
				    	showPickerFailedDialog();
				    	return;
				    } finally {
						if(c != null)c.close();
				    }
                } else if ("file".equals(uri.getScheme())) {
                	// For a file URI, the path part is used directly.
                	path = uri.getPath();
                	if(path == null){
                		AppLog.logWarning("path is null");
                		showPickerFailedDialog();
                		return;
                	}
			    	AppLog.logInfo("this is a file: " + path);
                } else{
	            	AppLog.logWarning("this is an unknown scheme");
	            	showPickerFailedDialog();
	            	return;
                }
                //拡張子より検査
                String ext = null;
                // The extension is everything after the last dot. For example,
                // /sdcard/DCIM/IMG_1.PNG gives PNG, which is lowercased below to png and maps to
                // image/png. A path with no dot falls back to jpg.
                int pos = path.lastIndexOf(".");
                if (pos >= 0) {
                	ext = path.substring(pos + 1);
                } else {
                    // Default to jpg if filename doesn't have an extension.
                    ext = "jpg";
                }
                
                // getPath of this Uri is what SavePictureTask receives, while the crop intent uses
                // the original uri.
                Uri target_uri = Uri.parse(path);
                
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // Locale.US makes the lowercasing independent of the device locale. An unknown
                // extension gives null and the failure dialog, while a known type other than JPEG
                // or PNG gets the unsupported-format dialog.
                String mime_type = mime.getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
                if(mime_type == null){
					AppLog.logWarning("this is an unknown mime type. ext is " + ext);
					showPickerFailedDialog();
				}else if (mime_type.equals("image/jpeg") ||
		                mime_type.equals("image/jpg") ||
		                mime_type.equals("image/png")) {
        			
        	    	// The square-aspect flag is read from the same preference file that prefs
        	    	// uses.
        	    	boolean is_square_aspect = getSharedPreferences("sylalix_pref", MODE_PRIVATE).getBoolean("is_square_aspect", false);
        	    	
        	    	// Built before the check below, so a null result sends the image down the
        	    	// uncropped path.
        	    	Intent intent = buildCropIntent();
        	    	
        	    	//2.2以前や正方形画像指定でない場合、あるいはクロッパーがない場合はクロップせずに処理する
        	    	if(Build.VERSION.SDK_INT < 8 || !is_square_aspect || intent == null){
        	    		// The task receives the file path, not the original content URI.
        	    		new SavePictureTask(GalleryPickerActivity.this).execute(new String[]{target_uri.getPath()});
        	    	}else{
            	    	//一時ディレクトリを作る
            	    	File sdroot = Environment.getExternalStorageDirectory();
            	    	// mkdir creates only this one folder level, so the external storage root
            	    	// must already exist.
            	    	File dir = new File(sdroot, ".SylaLixTmp");
            	    	boolean isTempDirReady = true;
                    	if(!dir.exists()){
                    		AppLog.logInfo("dir not exist. try to mkdir");
                    		if(!dir.mkdir()){
                    			AppLog.logInfo("fail to mkdir");
                    			isTempDirReady = false;
                    		}
                    	}
                    	//一時ディレクトリが利用可能ならインテントを発行
            	    	if(isTempDirReady){
            	    		// The name is fixed, so each crop overwrites the file from the
            	    		// previous import.
            	    		croppedFile = new File(dir, "imported.jpg");
                            // The cropper reads the original URI and writes a 1:1 JPEG to
                            // croppedFile via EXTRA_OUTPUT; return-data false asks for the file
                            // rather than a bitmap in the result.
                            intent.setData(uri);
                            intent.putExtra("noFaceDetection", true);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("scale", true);
                            intent.putExtra("setWallpaper", false);
                            intent.putExtra("return-data", false);
                            try{
                            	// Request code 1 routes the result to the crop branch of
                            	// onActivityResult.
                            	startActivityForResult(intent, 1);
                            }catch(ActivityNotFoundException e){
                            	AppLog.logInfo("cropper not found");
                            	//クロッパーが起動できない場合はクロップせずに処理する
                        		new SavePictureTask(GalleryPickerActivity.this).execute(new String[]{target_uri.getPath()});
                            }
            	    	//一時ディレクトリが使えない場合エラーダイアログ
            	    	}else{
            	    		AppLog.logVerbose("failed to open tmp directory");
            	    		showPickerFailedDialog();
            	    	}
        	    	}
                }
                else
                	showUnsupportedFormatDialog();
			}
            else if(isCanceled)
            	returnToCamera();
			else
				showPickerFailedDialog();
    	// クロップからの復帰
    	}else if(requestCode == 1){
    		// Request code 1 is the crop. On success, the output path is rebuilt from the same
    		// folder and file name as croppedFile rather than read from that field.
    		boolean isCanceled = false;
        	boolean isOk = false;
        	String path = null;
        	// process failed or canceled
            if( resultCode != RESULT_OK ){
            	isCanceled = true;
            }else{
            // process succeeded
            	isOk = true;
            	path = Environment.getExternalStorageDirectory() + "/" + ".SylaLixTmp" + "/" + "imported.jpg";
    	    }
    		//画像が存在すれば真
			boolean isExist = false;
			// An OK result alone is not enough: the output file must exist, otherwise the failure
			// dialog is shown.
			if(isOk){
				File f = new File(path);
				isExist = f.exists();
			}
            if(isOk && isExist)
            	new SavePictureTask(GalleryPickerActivity.this).execute(new String[]{path});
            //画像が存在しなければエラーダイアログ
			else if(isOk && !isExist){
				AppLog.logVerbose("there are no images");
				showPickerFailedDialog();
			}else if(isCanceled)
            	returnToCamera();
			else{
				AppLog.logVerbose("crop failed");
				showPickerFailedDialog();
			}
    	}else{
    		// Any other request code is treated as a failure.
    		AppLog.logVerbose("unknown request code");
    		showPickerFailedDialog();
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        // prefs must be loaded before any requestThumbnail call, because that method reads the
        // saved edit state from it.
        prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        loadingView = (ProgressBar)findViewById(R.id.gallery_picker_loadingview);
        
        Intent i = getIntent();
        // When launched from another app, no gallery pick starts, so the request code 0 branch
        // does not run; the shared URI is only stored in returnIntent.
        isFromOtherApps = i.getBooleanExtra("is_from_otherapps", false);
        
        if(isFromOtherApps){
        	returnIntent = new Intent();
        	Uri fileUri = i.getParcelableExtra("uri_from_otherapps");
        	if(fileUri != null){
        		AppLog.logInfo("fileUri=" + fileUri.toString());
        		returnIntent.setData(fileUri);
        	}
        }else{
    	    try{
    	    	Intent pick_intent = new Intent();
	        	pick_intent.setType("image/*"); 
	        	pick_intent.setAction(Intent.ACTION_PICK); 
	    	    startActivityForResult(pick_intent, 0);
	    	}catch(ActivityNotFoundException e){
	    		showPickerFailedDialog();
	    	}
        }
        
        //サムネイルサービスをバインド
        bindService(new Intent(GalleryPickerActivity.this, ThumbnailManagerService.class),
                thumbnailConnection,
                Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onDestroy() {
        // Unbinds the connection made in onCreate.
        unbindService(thumbnailConnection);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is consumed on key down so the default handling does not run; the action happens on
        // key up instead.
        case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back goes to the camera screen rather than to the previous activity.
        	returnToCamera();
        	return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
