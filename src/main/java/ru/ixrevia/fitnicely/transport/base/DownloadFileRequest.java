package ru.ixrevia.fitnicely.transport.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.prover.cameralib.util.IWriteable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Streams a response body into an IWriteable and reports progress. On success execRequest returns
 * "{}", so parse gets a non-empty body.
 */
public abstract class DownloadFileRequest<Result> extends SwaggerRequestBase<Result> {
  public final IWriteable target;
  public volatile DownloadProgressListener downloadProgressListener;
  public final Handler handler = new Handler(Looper.getMainLooper());
  public long dontNotifyUntil = System.currentTimeMillis();

  public interface DownloadProgressListener {
    void onProgress(long downloaded, long total);
  }

  public DownloadFileRequest(OkHttpClient client, RequestType type, String siteUrl, String path, IWriteable target, INetworkRequestListener<Result> listener) {
    super(client, type, siteUrl, path, listener);
    this.target = target;
  }

  @Override
  public String execRequest(Request request) throws IOException {
    Call call = this.networkCall = client.newCall(request);
    try (Response response = call.execute()) {
      status = response.code();
      // A failed answer is the server's error text, not the video: it goes to parseException and
      // nothing is written into the target.
      if (!isResponseOk("", status))
        return response.body().string();
      // Without a Content-Length header, total is 0, and progress can never equal the total.
      String strLen = response.header("Content-Length", "0");
      long length = 0;
      try {
        length = Long.parseLong(strLen);
      } catch (Exception e) {
        Log.e("NetRequest", "execFileRequest: ", e);
      }
      InputStream is = response.body().byteStream();
      OutputStream fos = target.open();
      int len;
      // 32 KiB copy buffer; each read triggers a throttled progress check.
      byte[] buff = new byte[32768];
      long totalBytesCopied = 0;
      while ((len = is.read(buff)) != -1) {
        fos.write(buff, 0, len);
        totalBytesCopied += len;
        onDownloadProgress(totalBytesCopied, length);
      }
      return "{}";
    } finally {
      // onDone runs even when the copy fails or is cancelled, so target cleanup happens on every
      // path.
      target.onDone();
      networkCall = null;
    }
  }

  /**
   * May be called from the worker thread; the listener is read once so a concurrent change to null
   * cannot crash here.
   */
  public void onDownloadProgress(long downloaded, long total) {
    final DownloadProgressListener listener = this.downloadProgressListener;
    if (listener == null)
      return;
    long currentTime = System.currentTimeMillis();
    // notify at most every 60 ms, and always once the download is complete
    if (currentTime >= dontNotifyUntil || downloaded == total) {
      dontNotifyUntil = System.currentTimeMillis() + 60;
      handler.post(() -> listener.onProgress(downloaded, total));
    }
  }
}
