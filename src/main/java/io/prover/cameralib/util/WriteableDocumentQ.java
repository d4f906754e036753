/*
 * Writes a video into the shared MediaStore video collection under Movies/Camera. open inserts an
 * mp4 row marked pending, opens that row's file descriptor for writing and returns a stream on it;
 * onDone closes the stream and descriptor, then clears the pending flag so the entry is published.
 * getUri returns the inserted row, which is null until open has run. A second open fails while a
 * descriptor is held, but works again after onDone and then inserts a new row.
 */
package io.prover.cameralib.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WriteableDocumentQ implements IWriteable {
    public final Context context;
    public final String name;

    /**
     * Set by open to the row the content resolver inserted; onDone leaves it set.
     */
    public Uri uriSavedVideoUri;

    /**
     * This field and stream are non-null only between open and onDone; onDone nulls both.
     */
    public ParcelFileDescriptor pfd;
    public FileOutputStream stream;

    /**
     * @param dir unused
     * @param description unused
     * @param dateAdded in seconds since the Epoch
     * @param dateTaken in ms since the Epoch
     */
    public WriteableDocumentQ(final Context context, String name, String dir, String description, long dateAdded, long dateTaken) {
        this.context = context;
        this.name = name;
        this.dateAddedSecs = dateAdded;
        this.dateTakenMs = dateTaken;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getUri() {
        return uriSavedVideoUri;
    }

    @Override
    public void onDone() {
        // The stream is closed before the descriptor it wraps; a close failure is only logged, so
        // the remaining steps of onDone still run.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                Log.e("WD", "onDone: ", e);
            }
        }

        if (pfd != null) {
            try {
                pfd.close();
            } catch (Exception e) {
                Log.e("WD", "onDone: ", e);
            }
        }

        // Setting IS_PENDING back to 0 publishes the entry that open hid while it was being
        // written.
        if (null != uriSavedVideoUri) {
            ContentValues values = new ContentValues();
            values.put(android.provider.MediaStore.Video.VideoColumns.IS_PENDING, 0);
            context.getContentResolver().update(uriSavedVideoUri, values, null, null);
        }

        stream = null;
        pfd = null;
    }

    /**
     * Written unchanged into the DATE_ADDED and DATE_TAKEN columns by open.
     */
    public final long dateAddedSecs;
    public final long dateTakenMs;

    @Override
    public OutputStream open() throws IOException {
        // Guards against opening twice while a descriptor is still held.
        if (pfd != null) {
            throw new IOException("File already open");
        }

        ContentValues contentValues = new ContentValues();

        // RELATIVE_PATH puts the file under Movies/Camera on shared storage; "primary_directory"
        // is a raw column name set next to it.
        contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, "Movies/Camera");
        contentValues.put("primary_directory", "Movies/Camera");

        contentValues.put(MediaStore.Video.Media.TITLE, name);
        contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);

        contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.Video.VideoColumns.DATE_ADDED, dateAddedSecs);
        contentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTakenMs);

        // Pending entries stay hidden from other apps until onDone clears this flag.
        contentValues.put(android.provider.MediaStore.Video.VideoColumns.IS_PENDING, 1);

        Uri videoCollection;
        // Targets the video collection of the primary external volume.
        videoCollection = MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
        );
        uriSavedVideoUri = context
                .getContentResolver()
                .insert(videoCollection, contentValues);

        // Mode "w" opens the row's file for writing; the FileOutputStream only wraps this
        // descriptor, so onDone closes both.
        pfd = context.getContentResolver().openFileDescriptor(uriSavedVideoUri, "w");
        stream = new FileOutputStream(pfd.getFileDescriptor());

        return stream;
    }
}
