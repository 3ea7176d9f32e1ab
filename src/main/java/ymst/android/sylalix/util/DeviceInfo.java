/*
 * Static helpers that read device facts: screen height, free space on external and internal
 * storage in kilobytes, the app's version name and code, and whether external storage is mounted.
 * Two further values are kept in the private sylalix_pref preferences: a daily check stamp and a
 * generated id. The storage and package lookups log their failures and return fallback values
 * instead: 0 KB, "unknown", -1 or an empty string.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.WindowManager;

import java.util.UUID;

public final class DeviceInfo {

    public static int getScreenHeight(final WindowManager windowManager) {
        // Display.getHeight gives the height in pixels for the current orientation.
        return windowManager.getDefaultDisplay().getHeight();
    }
    
    /**
     * SDカードの空き容量を取得する
     * @return 空き容量(KB)
     */
    public static long getSdCardAvailableKb() {
        long availableSize;
        try {
            final StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The block count is widened to long before multiplying so that large volumes can't
            // overflow int. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
            // which is 4,000,000 KB.
            availableSize = ((long) fs.getAvailableBlocks() * fs.getBlockSize()) / 1024l;
            AppLog.logInfo("sd card: available blocks= " + Long.toString(fs.getAvailableBlocks()));
            AppLog.logInfo("sd card: block size= " + Long.toString(fs.getBlockSize()));
            AppLog.logInfo("sd card = " + Long.toString(availableSize));
        }
        catch (Exception e) {
            // Any exception, such as storage that can't be statted, is logged and reported as 0
            // KB.
            AppLog.logError(e);
            availableSize = 0;
        }
        return availableSize;
    }

    public static String getAppVersion(final Context context) {
        String result;
        try {
            // Looks up the package by this fixed name rather than context.getPackageName(), unlike
            // getVersionCode. The result reads like "1.2 (12)".
            PackageInfo pckManager = context.getPackageManager().getPackageInfo("ymst.android.sylalix", PackageManager.GET_META_DATA);
            final int versionCode = pckManager.versionCode;
            result = pckManager.versionName + " (" + Integer.toString(versionCode) + ")";
        }
        catch (PackageManager.NameNotFoundException e) {
            result = "unknown";
            AppLog.logError(e);
        }
        return result;
    }

    /**
     * 内部空き容量を取得する
     * @return 空き容量(KB)
     */
    public static long getInternalAvailableKb() {
        long availableSize;
        try {
            // Same calculation as the external-storage method, applied to the data directory.
            final StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            availableSize = ((long) fs.getAvailableBlocks() * fs.getBlockSize()) / 1024l;
            AppLog.logInfo("internal memory: available blocks= " + Long.toString(fs.getAvailableBlocks()));
            AppLog.logInfo("internal memory: block size= " + Long.toString(fs.getBlockSize()));
            AppLog.logInfo("internal memory = " + Long.toString(availableSize));
        }
        catch (Exception e) {
            AppLog.logError(e);
            availableSize = 0;
        }
        return availableSize;
    }

    public static String getVersionCodeString(final Context context) {
        final int versionCode = getVersionCode(context);
        // Maps the -1 failure value from getVersionCode to an empty string.
        if (versionCode < 0)
            return "";
        else
            return Integer.toString(versionCode);
    }

    /**
     * アプリのバージョンコードを取得する
     * @param context コンテキスト
     * @return バージョンコード、取得できない場合は-1を返す
     */
    public static int getVersionCode(final Context context) {
        int versionCode;
        try {
            PackageInfo pckManager = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionCode = pckManager.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
            AppLog.logError(e);
        }
        return versionCode;
    }

    public static boolean isSdCardMounted() {
        // The state is compared case-insensitively with MEDIA_MOUNTED, so a read-only mount
        // reports a different state and gives false.
        return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }

    /**
     * Stores now only when due, so true comes back at most once per 24-hour window. On the first
     * call the default is exactly 24 hours ago, so it returns true.
     */
    public static boolean isDailyConfirmationDue(final Context context) {
        long currentTime = System.currentTimeMillis();
        final SharedPreferences prefs = context.getSharedPreferences(
                "sylalix_pref", Context.MODE_PRIVATE);
        // Example: if the stamp was stored at 09:00 and the method is called at 08:59 the next
        // day, less than 86,400,000 ms has passed, so it returns false and writes nothing. At
        // 09:00 it returns true and stores the new time.
        final long last = prefs.getLong("last_confirmation_date", currentTime - 86400000L);
        final boolean due = currentTime - last >= 86400000L; // daily
        // commit writes synchronously, so the new stamp is saved before the method returns.
        if (due)
            prefs.edit().putLong("last_confirmation_date", currentTime).commit();
        return due;
    }

    public static String getOrCreateUuid(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "sylalix_pref", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", "");
        // A stored value shorter than two characters, including the empty default, counts as no
        // id. A random UUID is then generated and stored, and later calls return that same value.
        if (uuid.length() < 2) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
