/*
 * Streams a file from disk as an okhttp request body; each writeTo call opens a new input stream,
 * so the body can be written more than once.
 */
package ru.ixrevia.fitnicely.transport.base;

import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OpenableRequestBody extends RequestBody {

    public final MediaType contentType;
    public final OpenableFile src;

    public OpenableRequestBody(MediaType contentType, OpenableFile src) {
        this.contentType = contentType;
        this.src = src;
    }

    @Override
    public long contentLength() {
        // File.length returns 0 for a missing file, so the declared length is read fresh on each
        // call and reflects the file as it is at that moment.
        return src.file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        Source source = null;
        try {
            source = Okio.source(new FileInputStream(src.file));
            sink.writeAll(source);
        } finally {
            // Closes the file even when writing to the sink throws, so a failed upload does not
            // leave the stream open.
            Util.closeQuietly(source);
        }
    }
}
