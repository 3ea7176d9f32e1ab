/*
 * Keeps one process-wide, size-bounded map from URL to a cached file and deletes the file from
 * disk whenever its entry leaves the map. Each static accessor locks the shared cache object, so
 * concurrent callers see a consistent map. init does not touch the map; it hands the Context's
 * cache directory to Photos, Users and ExternalImages.
 */
package com.sylalix.api.v2.model.task;

import android.content.Context;

import com.sylalix.api.v2.model.ExternalImages;
import com.sylalix.api.v2.model.Photos;
import com.sylalix.api.v2.model.Users;

import java.io.File;

import ymst.android.sylalix.util.Log;
import ymst.android.sylalix.util.SizedCache;

public final class FileCacheManager
{
    private FileCacheManager()
    {
    }

    /**
     * The limit 15 * 1024 is in the units sizeOf returns, whole KiB, so the cap is 15 MiB of file
     * data; a file under 1 KiB counts as 0 and a 2,560-byte file as 2.
     */
    private static SizedCache<String, File> mFileCache = new SizedCache<String, File>(
            15 * 1024)
    {
        @Override
        protected int sizeOf(String key, File value) {
            return (int) (value.length() / 1024);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, File oldFile,
                File newFile)
        {
            boolean done = false;
            if (oldFile != null && oldFile.exists())
            {
                // When put stores the same path again, the file on disk already holds the new
                // content, so deleting it would lose the new entry's data.
                if (newFile != null && newFile.toString().equals(oldFile.toString()))
                {
                    Log.d("new file was overwritten to the old file.");
                }
                else
                {
                    done = oldFile.delete();
                    Log.d("\nDelete " + (done ? "success " : "failure ")
                            + oldFile.toString());
                    if (!done)
                    {
                        // When the immediate delete fails, the file is queued for removal at VM
                        // exit instead.
                        oldFile.deleteOnExit();
                    }
                }
            }
            else
            {
                // A missing old file means the map no longer matches the disk, so the cache is
                // asked to trim to -1, a size below any possible total.
                Log.e("old file is missing. try to initialize cache");
                synchronized (FileCacheManager.mFileCache)
                {
                    FileCacheManager.mFileCache.trimToSize(-1);
                }
            }
        }
    };

    public static boolean init(Context context)
    {
        if (context != null)
        {
            Photos.setPhotoFileCacheDirectory(context.getCacheDir());
            Users.setUserAssetsFileCacheDirectory(context.getCacheDir());
            ExternalImages.setPhotoFileCacheDirectory(context.getCacheDir());
            return true;
        }
        Log.e("init failed");

        return false;
    }

    public static void put(String url, File file)
    {

        synchronized (mFileCache)
        {
            log("put");

            mFileCache.put(url, file);
        }
    }

    public static File get(String url)
    {
        synchronized (mFileCache)
        {
            log("get");

            return mFileCache.get(url);
        }
    }

    public static void remove(String url)
    {
        if (url != null)
        {
            synchronized (mFileCache)
            {
                log("remove");
                mFileCache.remove(url);
            }
        }
    }

    public static void clear()
    {

        synchronized (mFileCache)
        {
            log("clear");
            mFileCache.evictAll();
        }
    }

    /**
     * Empty body, so every log call in the methods above produces no output.
     */
    private static void log(String msg)
    {
    }

}
