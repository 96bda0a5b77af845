package nuwa;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util2.VipcLog;

/**
 * Puts the nuwa layout of a live data producer where the card engine reads layouts: the asset at
 * the layout path in the producer's package is copied to /data/bbkcore/&lt;layout path&gt; unless a
 * file is already there.
 */
public final class NuwaPathTask implements Runnable {
    private static final String TAG = "NuwaPathTask";
    /** The card engine's layout storage (see NuwaCardManager's resolver options). */
    private static final String STORAGE_PATH = "/data/bbkcore";

    private final Context mContext;
    private final String mNuwaPath;

    private NuwaPathTask(Context context, String nuwaPath) {
        mContext = context;
        mNuwaPath = nuwaPath;
    }

    public static NuwaPathTask create(Context context, String nuwaPath) {
        return new NuwaPathTask(context, nuwaPath);
    }

    @Override
    public void run() {
        if (mContext == null || TextUtils.isEmpty(mNuwaPath)) {
            return;
        }
        File target = new File(STORAGE_PATH + File.separator + mNuwaPath);
        // An existing file is never replaced, even when the asset has changed.
        if (target.exists()) {
            VipcLog.debug(TAG, "layout in place: " + target);
            return;
        }
        File parent = target.getParentFile();
        // exists is checked first because mkdirs also returns false for a directory that is
        // already there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            VipcLog.warn(TAG, "cannot create " + parent);
            return;
        }
        // The copy goes to a temporary file and is renamed into place, so the target is either
        // absent or complete. A partial file would pass the exists check on every later run.
        File temp = new File(target.getPath() + ".tmp");
        // A missing asset throws an IOException and lands in the catch.
        try (InputStream in = mContext.getAssets().open(mNuwaPath);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            VipcLog.warn(TAG, "copy layout " + mNuwaPath + " failed", e);
            temp.delete();
            return;
        }
        // On failure the temporary file is removed and the target stays absent, so the next run
        // tries again.
        if (!temp.renameTo(target)) {
            VipcLog.warn(TAG, "cannot move layout to " + target);
            temp.delete();
            return;
        }
        VipcLog.debug(TAG, "layout copied to " + target);
    }
}
