/*
 * Wraps an OkHttp RequestBody so an upload reports how many bytes have gone out. writeTo sends the
 * delegate's output through a CountingSink, which adds each chunk to a running total. The sink
 * posts onRequestProgress to the main thread, throttled by the shared dontNotifyUntil time.
 */
package ru.ixrevia.fitnicely.transport.base;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class CountingRequestBody extends RequestBody {

  public final OpenableFile file;
  public CountingSink countingSink;
  public RequestBody delegate;
  public UploadProgressListener listener;
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Starts at creation time, so the first chunk written always triggers a report.
   */
  public long dontNotifyUntil = System.currentTimeMillis();

  public interface UploadProgressListener {
    void onRequestProgress(long bytesWritten, long contentLength);
  }

  public final class CountingSink extends ForwardingSink {
    public final CountingRequestBody outer = CountingRequestBody.this;
    public long bytesWritten = 0;

    public CountingSink(Sink delegate) {
      super(delegate);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);
      bytesWritten += byteCount;
      // If the delegate cannot tell its length, this is -1 and the completion check never matches,
      // leaving only the 60 ms throttle.
      final long contentLength = CountingRequestBody.this.contentLength();
      long currentTime = System.currentTimeMillis();
      // notify at most every 60 ms, and always once the body is fully written
      if (currentTime >= dontNotifyUntil || bytesWritten == contentLength) {
        dontNotifyUntil = System.currentTimeMillis() + 60;
        handler.post(() -> listener.onRequestProgress(bytesWritten, contentLength));
      }
    }
  }

  public CountingRequestBody(RequestBody delegate, OpenableFile file, UploadProgressListener listener) {
    this.delegate = delegate;
    this.file = file;
    this.listener = listener;
  }

  @Override
  public long contentLength() {
    try {
      return delegate.contentLength();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public MediaType contentType() {
    return delegate.contentType();
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    // A new sink per writeTo call restarts the byte count at zero if OkHttp writes the body again.
    countingSink = new CountingSink(sink);
    BufferedSink bufferedSink = Okio.buffer(countingSink);
    delegate.writeTo(bufferedSink);
    // Without this flush, the last bytes would stay in the Okio buffer and never reach the
    // counting sink or the network.
    bufferedSink.flush();
  }
}
