/*
 * Output target for recorded media: opened as a stream, finished with onDone, and identified by a
 * Uri and a name.
 */
package io.prover.cameralib.util;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public interface IWriteable {
    Uri getUri();

    String getName();

    void onDone();

    OutputStream open() throws IOException;
}
