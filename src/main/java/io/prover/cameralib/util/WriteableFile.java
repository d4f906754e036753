/*
 * Provides an output target backed by a plain File. open returns a FileOutputStream that creates
 * or truncates it. getUri exposes the file through a FileProvider at the authority "<package
 * name>.provider". onDone posts a FileScanRunnable for the file's absolute path to the main thread
 * after a delay.
 */
package io.prover.cameralib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class WriteableFile implements IWriteable {
    public final Context context;
    public final File file;

    public WriteableFile(Context context, File file) {
        this.file = file;
        this.context = context;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public Uri getUri() {
        // getUriForFile fails if no provider is declared with this authority or if the file lies
        // outside that provider's configured paths.
        String authority = context.getPackageName() + ".provider";

        return FileProvider.getUriForFile(context, authority, file);
    }

    @Override
    public void onDone() {
        final String filename = file.getAbsolutePath();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Delay is 2000 ms on the main looper; onDone itself returns at once.
        mainHandler.postDelayed(new FileScanRunnable(context, filename), 2000);
    }

    @Override
    public OutputStream open() throws FileNotFoundException {
        return new FileOutputStream(file);
    }
}
