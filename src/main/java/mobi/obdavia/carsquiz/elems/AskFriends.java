/*
 * Shares text through the system chooser, optionally with an image saved in the external cache.
 * SaveBitmapToFile writes that image in the background to the same file name that SendComplex2
 * attaches, so the save has to finish before a share with bFile set. Background work runs on a
 * shared thread pool.
 */
package mobi.obdavia.carsquiz.elems;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.teldebex.gamelib.IO.MyLog;

public class AskFriends {

    /**
     * Android package names of messaging apps.
     */
    public static final String MESSENGERS[] = {
            "com.whatsapp",
            "org.telegram.messenger",
            "com.viber.voip",
            "com.facebook.orca",
            "com.vkontakte.android",
            "ru.ok.android",
    };

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On 4 cores this gives 5 core threads and up to 9 threads in total. Threads beyond the core
     * count start only once the 512-slot queue is full, and they are dropped after 500 ms idle.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final BlockingQueue queue = new ArrayBlockingQueue(512);
    public static final Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 500, TimeUnit.MILLISECONDS,
            queue
    );

    public static void SendComplex2(Activity a, String sText, boolean bFile) {

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sText);

        if (bFile) {
            Uri uri;
            File externalCacheDir = a.getExternalCacheDir();
            File fileToShare = new File(externalCacheDir, "shared_formula.jpg");
            // The authority is the app package plus ".provider". It has to match a FileProvider
            // declared in the manifest, or getUriForFile throws.
            uri = FileProvider.getUriForFile(
                    a, a.getApplicationContext().getPackageName() + ".provider", fileToShare
            );
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // A wildcard type lets the chooser offer apps that accept any attachment, not just
            // images.
            intent.setType("*/*");
        } else {
            intent.setType("text/plain");
        }

        a.startActivity(Intent.createChooser(intent, Texts.TEXT_SHARE_USING));
    }

    public static void SaveBitmapToFile(final Activity activity, final Bitmap bmp) {
        ExecuteTask(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    File externalCacheDir = activity.getExternalCacheDir();
                    File fileToShare = new File(externalCacheDir, "shared_formula.jpg");
                    fileToShare.createNewFile();
                    FileOutputStream f = new FileOutputStream(fileToShare);
                    try {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, f);
                        f.flush();
                    } finally {
                        f.close();
                    }

                    // The bitmap is recycled here, so callers must not use it after passing it in.
                    // If an exception occurs first, it is logged and the bitmap is not recycled.
                    bmp.recycle();

                } catch (Exception e) {
                    MyLog.e("sb2f", "sb2f", e);
                }
                return null;
            }
        }, new Void[0]);
    }

    public static <T> void ExecuteTask(final AsyncTask asyncTask, T... tArg) {
        // Check the android API level
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // serial execution
            asyncTask.execute(tArg);
        } else {
            // parallel execution
            asyncTask.executeOnExecutor(executor, tArg);
        }
    }

}
