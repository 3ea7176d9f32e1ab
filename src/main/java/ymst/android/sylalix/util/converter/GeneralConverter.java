/*
 * Converts an image through a native convert method, picking an effect code from the category and
 * variant pair. The context constructor also fixes an output PNG path on external storage and
 * first copies bundled "resource" assets into a temporary folder there. transform maps each known
 * pair to one effect code and returns the native result; unknown pairs give null.
 */
package ymst.android.sylalix.util.converter;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ymst.android.sylalix.util.StreamUtils;
import ymst.android.sylalix.util.Logger;

public class GeneralConverter extends BaseConverter {

    /**
     * Chunk size in bytes for each asset read during the copy.
     */
    private static int BUFFER_SIZE = 4096;

    private int category;
    private int variant;
    private Context context;
    private String outputPath;

    public GeneralConverter(Context context, String sourcePath, int ratio, int category, int variant, String outputApp) {
        super(sourcePath, ratio);
        this.context = context;
        // For example, outputApp "share" gives .SylaLixTmp/share.png on external storage. The
        // folder is created only by copyResourcesToTmp, and only when assets exist.
        File dir = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");
        outputPath = new File(dir, outputApp + ".png").getAbsolutePath();
        // Runs before category and variant are assigned; the copy reads only context.
        copyResourcesToTmp();
        this.category = category;
        this.variant = variant;
    }

    /**
     * Leaves context and outputPath null, so transform passes a null output path to convert.
     */
    public GeneralConverter(String sourcePath, int ratio, int category, int variant) {
        super(sourcePath, ratio);
        this.category = category;
        this.variant = variant;
    }

    private void copyResourcesToTmp() {
        String[] files;
        try {
            // Lists asset names under the "resource" folder; a read failure is logged and treated
            // like an empty list, so nothing is copied.
            files = context.getResources().getAssets().list("resource");
        } catch (IOException e1) {
            Logger.error("SylaLix", e1);
            files = null;
        }

        if (files == null || files.length == 0) {
            return;
        }
        AssetManager am = context.getResources().getAssets();
        File tmpDir = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        for (String file : files) {
            // A same-named file in the app's private files folder is deleted even when the
            // external copy already exists.
            File oldFile = new File("/data/data/ymst.android.sylalix/files", file);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            File copyTo = new File(tmpDir, file);
            // Existing copies are kept as they are, so each asset is copied once and a changed
            // asset is not refreshed.
            if (copyTo.exists()) {
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = am.open("resource/" + file);
                out = new FileOutputStream(copyTo);
                byte[] buffer = new byte[BUFFER_SIZE];
                // Reads until read returns -1 at end of stream; only len bytes are written each
                // time, since a read may fill the buffer partly.
                while (true) {
                    int len;
                    len = in.read(buffer);
                    if (-1 == len) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Logger.error("SylaLix", e);
                StreamUtils.autoClose(out);
                // A partly written copy is deleted so the exists check above does not skip it on
                // the next run.
                copyTo.delete();
            } finally {
                StreamUtils.autoClose(out);
                StreamUtils.autoClose(in);
            }
        }
    }

    /**
     * Receives the effect code chosen in transform and the output path; its string result is
     * returned unchanged.
     */
    private native String convert(String inPath, int ratio, int effect, String outPath);

    @Override
    protected String transform(String inPath, int ratio) {
        // Example: category 0 with variant 2 calls convert with effect 103; category 6 uses 301
        // whatever the variant.
        switch (category) {
        case 0:
            switch (variant) {
            case 0:
                return convert(inPath, ratio, 106, outputPath);
            case 1:
                return convert(inPath, ratio, 101, outputPath);
            case 2:
                return convert(inPath, ratio, 103, outputPath);
            case 3:
                return convert(inPath, ratio, 105, outputPath);
            case 4:
                return convert(inPath, ratio, 104, outputPath);
            case 5:
                return convert(inPath, ratio, 102, outputPath);
            case 6:
                return convert(inPath, ratio, 201, outputPath);
            }
            // A variant outside the listed cases breaks out to the final null return without
            // calling convert.
            break;
        case 1:
            switch (variant) {
            case 0:
                return convert(inPath, ratio, 2, outputPath);
            case 1:
                return convert(inPath, ratio, 1, outputPath);
            case 2:
                return convert(inPath, ratio, 5, outputPath);
            case 3:
                return convert(inPath, ratio, 11, outputPath);
            case 4:
                return convert(inPath, ratio, 7, outputPath);
            case 5:
                return convert(inPath, ratio, 3, outputPath);
            case 6:
                return convert(inPath, ratio, 8, outputPath);
            case 7:
                return convert(inPath, ratio, 9, outputPath);
            case 8:
                return convert(inPath, ratio, 4, outputPath);
            case 9:
                return convert(inPath, ratio, 10, outputPath);
            case 10:
                return convert(inPath, ratio, 201, outputPath);
            }
            break;
        case 5:
            switch (variant) {
            case 0:
                return convert(inPath, ratio, 201, outputPath);
            case 1:
                return convert(inPath, ratio, 202, outputPath);
            case 2:
                return convert(inPath, ratio, 204, outputPath);
            case 3:
                return convert(inPath, ratio, 203, outputPath);
            case 4:
                return convert(inPath, ratio, 205, outputPath);
            case 5:
                return convert(inPath, ratio, 206, outputPath);
            case 6:
                return convert(inPath, ratio, 207, outputPath);
            case 7:
                return convert(inPath, ratio, 208, outputPath);
            case 8:
                return convert(inPath, ratio, 209, outputPath);
            case 9:
                return convert(inPath, ratio, 211, outputPath);
            case 10:
                return convert(inPath, ratio, 210, outputPath);
            }
            break;
        case 6:
            return convert(inPath, ratio, 301, outputPath);
        }
        // Reached for categories other than 0, 1, 5 and 6 and for unmatched variants; no native
        // call is made.
        return null;
    }
}
