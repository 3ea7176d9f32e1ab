/*
 * Base Activity holding helpers that screens call: launchGallery walks a chain of gallery intents,
 * checkSdCard and checkLowMemory show non-cancelable dialogs and return false when storage is
 * missing or short, and checkNativeLibs reports whether the expected native library file is the
 * one present. The lifecycle overrides forward create, start, stop and destroy to EventTracker in
 * a fixed order around the super calls, and finish is guarded against a repeat call.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.EventTracker;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.StorageUtil;

public class BaseActivity extends Activity {
    /**
     * Holds the runtime subclass's simple name, since getClass() is evaluated on the actual
     * instance.
     */
    protected final String simpleClassName = getClass().getSimpleName();

    protected void launchGallery() {
        EventTracker.trackEvent(this, "Clicks", "Button", "top-launchGallery", 0);

        String ext_strPath = Environment.getExternalStorageDirectory().toString();
        // Folder under external storage whose bucket id selects the app's pictures.
        String currentDir = ext_strPath + "/SylaLix/";
        // The bucket id of the SylaLix folder on external storage goes into the first URI as a
        // query parameter.
        String bucketId = StorageUtil.getBucketId(currentDir);
        // Only the generic ACTION_VIEW fallback uses this bucket-filtered URI; the component-based
        // gallery intents carry no data.
        Uri uri_view = Uri.parse("content://media/external/images/media?bucketId=" + bucketId);
        Uri uri_external = Uri.parse("content://media/external/images/media");

        Intent newIntent = new Intent();
        Boolean showAction = true;

        // Check gallery and fork
        Boolean installedCooliris = true;
        // getApplicationInfo throws NameNotFoundException when the package is absent, which is how
        // each install check turns false.
        try {
            getPackageManager().getApplicationInfo("com.cooliris.media", 0);
        } catch (PackageManager.NameNotFoundException e) {
            installedCooliris = false;
        }
        Boolean installedGoogleGallery = true;
        try {
            getPackageManager().getApplicationInfo("com.google.android.gallery3d", 0);
        } catch (PackageManager.NameNotFoundException e) {
            installedGoogleGallery = false;
        }

        // Cooliris wins over the Google 3D gallery, and the generic viewer is used only when
        // neither package is installed.
        if (installedCooliris) {
            newIntent.setComponent(new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery"));
            Logger.log("SylaLix", "intent for gallery3D(cooliris)");
        } else { // If we haven't Cooliris, use Google Gallery
            if (installedGoogleGallery) {
                newIntent.setComponent(new ComponentName("com.google.android.gallery3d", "com.cooliris.media.Gallery"));
                Logger.log("SylaLix", "intent for gallery3D(google)");
            } else { // If we haven't Gallery3D either, go generic gallery
                newIntent = new Intent(Intent.ACTION_VIEW, uri_view);
                Logger.log("SylaLix", "intent for generic");
            }
        }
        // Every launch attempt in this method adds FLAG_ACTIVITY_CLEAR_TOP.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Try launching gallery with bucket id
        try {
            // startActivity throws when no activity matches the intent, which moves the method on
            // to the next fallback.
            startActivity(newIntent);
        } catch (Exception e) {
            Logger.log("SylaLix", "onCreateOptionsMenu: cannot launch Gallery, trying to launch without bucket id");
            showAction = false;
        }

        // Try launching gallery without bucket id
        if (!showAction) {
            // Same media URI as before but without the bucketId query, so the viewer is not
            // limited to the app's folder.
            Intent extIntent = new Intent(Intent.ACTION_VIEW, uri_external);
            extIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(extIntent);
                showAction = true;
            } catch (Exception e) {
                Logger.log("SylaLix", "onCreateOptionsMenu: cannot launch Gallery without bucket id, trying to launch htc Album");
                showAction = false;
            }
        }

        // Try launching HTC album
        if (!showAction) {
            // Each HTC attempt sets the flag first and clears it in the catch, so a later step
            // runs only if this one threw.
            showAction = true;
            try {
                Intent fxIntent = new Intent();
                fxIntent.setComponent(new ComponentName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainDropList"));
                fxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(fxIntent);
            } catch (Exception e) {
                showAction = false;
                Logger.log("SylaLix", "onCreateOptionsMenu: cannot launch htc Gallery , trying to launch 001HT specific Album");
            }
        }

        // Try launching the 001HT specific album
        if (!showAction) {
            showAction = true;
            try {
                Intent fxIntent = new Intent();
                fxIntent.setComponent(new ComponentName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainCarousel"));
                fxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(fxIntent);
            } catch (Exception e) {
                showAction = false;
                Logger.log("SylaLix", "onCreateOptionsMenu: cannot launch htc Gallery , trying to launch Hero specific Album");
            }
        }

        // Try launching the HTC Hero specific album
        if (!showAction) {
            showAction = true;
            try {
                Intent fxIntent = new Intent();
                fxIntent.setComponent(new ComponentName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity"));
                fxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(fxIntent);
            } catch (Exception e) {
                showAction = false;
                Logger.log("SylaLix", "onCreateOptionsMenu: cannot launch Gallery for HTC Hero, trying to launch generic action_view");
            }
        }

        // Let system find a correct app for ACTION_VIEW
        if (!showAction) {
            try {
                Intent extIntentFile = new Intent(Intent.ACTION_VIEW);
                extIntentFile.setType("image/*");
                extIntentFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(extIntentFile);
            } catch (Exception e) {
                showAction = false;
            }
        }
        if (!showAction) {
            Toast.makeText(this, getString(R.string.toast_galleryfailed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when storage is mounted; otherwise it shows a dialog that cannot be dismissed
     * by back, whose OK goes to NoSdCardListener, and returns false.
     */
    protected Boolean checkSdCard() {
        Boolean result = true;
        Boolean mExternalStorageAvailable = DeviceInfo.isSdCardMounted();
        if(!mExternalStorageAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_no_sccard_title);
            builder.setMessage(R.string.dialog_no_sccard_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_no_sccard_ok, new NoSdCardListener(this));
            // Create the AlertDialog
            builder.create().show();
            result = false;
        }
        return result;
    }

    /**
     * Checks external space first and returns early, so at most one dialog appears per call and
     * the internal check is skipped when the card is short.
     */
    protected Boolean checkLowMemory() {
        if(DeviceInfo.isSdCardMounted()) {
            long sdRightSize = DeviceInfo.getSdCardAvailableKb();
            // Sizes are in KB: between 1 and 4095 KB free on the card counts as low; 0 or a
            // negative value is not treated as low.
            if (sdRightSize > 0 && sdRightSize < 4096) {
                EventTracker.trackEvent(this, "Dialog", "Show", "lowmem-ext", 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_memory_warning_title);
                builder.setMessage(R.string.dialog_memory_warning_message_sd);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_memory_warning_ok, new LowInternalMemoryListener(this));
                // Create the AlertDialog
                builder.create().show();
                return false;
            }
        }
        Boolean isMemoryEnabled;
        long nRightSize = DeviceInfo.getInternalAvailableKb();
        // Internal storage has the lower 2048 KB threshold, e.g. 1500 KB shows the dialog and
        // returns false while 0 returns true.
        if (nRightSize > 0 && nRightSize < 2048) {
            isMemoryEnabled = false;
            EventTracker.trackEvent(this, "Dialog", "Show", "lowmem-int", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_memory_warning_title);
            builder.setMessage(R.string.dialog_memory_warning_message_internal);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_memory_warning_ok, new LowMemoryListener(this));
            // Create the AlertDialog
            builder.create().show();
        } else {
            isMemoryEnabled = true;
        }
        return isMemoryEnabled;
    }

    /**
     * True only when libfxcam.so exists and libnative_filters.so does not; each of the other three
     * combinations logs its own error event and returns false.
     */
    protected Boolean checkNativeLibs() {
        // Fixed paths under the app's data directory are checked directly rather than asked from
        // the package manager.
        File libfxcam = new File("/data/data/ymst.android.sylalix/lib/libfxcam.so");
        File libnative_filters = new File("/data/data/ymst.android.sylalix/lib/libnative_filters.so");
        if (libnative_filters.exists()) {
            if (libfxcam.exists()) {
                EventTracker.trackEvent(this, "Error", "NativeLib", "exists_both_libs", 0);
                return false;
            } else {
                EventTracker.trackEvent(this, "Error", "NativeLib", "exists_libnative_filters", 0);
                return false;
            }
        } else {
            if (libfxcam.exists()) {
                return true;
            } else {
                EventTracker.trackEvent(this, "Error", "NativeLib", "not_exists_libfxcam", 0);
                return false;
            }
        }
    }

    public void finish() {
        // Skips super.finish when the activity is already finishing, so a second call does
        // nothing.
        if (!isFinishing()) {
            super.finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate; both tracker calls come after it, in the order on then
        // after.
        Logger.logMethod("SylaLix", getClass(), "#onCreate(Bundle)");
        super.onCreate(savedInstanceState);

        EventTracker.onActivityCreate(this);
        EventTracker.afterActivityCreate(this);
    }

    protected void onDestroy() {
        // The tracker is told after super.onDestroy returns.
        super.onDestroy();
        EventTracker.onActivityDestroy(this);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        // Start hooks run after super.onStart, mirroring the create pair.
        EventTracker.onActivityStart(this);
        EventTracker.afterActivityStart(this);
    }

    protected void onStop() {
        super.onStop();
        // Stop is reported to the tracker after the framework's own stop handling.
        EventTracker.onActivityStop(this);
    }
}
