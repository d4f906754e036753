/*
 * Base for one asynchronous HTTP request. execute runs createRequest and execRequest on
 * AsyncTask's thread pool and checks the answer with isResponseOk. It then builds a result with
 * parse or an exception with parseException, and posts start, done or error to the listener on the
 * main thread. cancel sets a flag that each posted step checks and aborts the live OkHttp call
 * through networkCall. It notifies the listener once, guarded by finish.
 */
package ru.ixrevia.fitnicely.transport.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public abstract class NetworkRequest<Result> {
  public final INetworkRequestListener<Result> listener;
  public volatile boolean cancelled;
  public volatile boolean finished;
  public final OkHttpClient client;
  public final String siteUrl;

  /**
   * Set only while execRequest blocks, so a cancel from another thread can abort the call in
   * flight.
   */
  public Call networkCall;

  public int status;

  public abstract Request createRequest();

  public abstract Result parse(String response, int status) throws IOException, JSONException;

  public boolean isResponseOk(String response, int status) {
    // Only 200 counts; a 201 or 204 goes to parseException even when a body is present.
    return status == 200;
  }

  public abstract Exception parseException(String response, int status);

  public NetworkRequest(OkHttpClient client, String siteUrl, INetworkRequestListener<Result> listener) {
    this.listener = listener;
    this.client = client;
    this.siteUrl = siteUrl;
  }

  /***
   * @return `true` if this call finished the request, `false` if it was already finished.
   */
  public boolean finish() {
    // Synchronized so the read and the set happen together and only the first caller gets true.
    synchronized (this) {
      boolean wasFinished = this.finished;
      this.finished = true;
      return !wasFinished;
    }
  }

  /***
   * Cancels network request.
   * If request is already cancelled or finished then the listener is not notified again.
   * After call to this function listener.onNetworkRequestDone() or onNetworkRequestError() will never be called.
   */
  public void cancel() {
    this.cancelled = true;
    Call networkCall = this.networkCall;
    if (networkCall != null) {
      networkCall.cancel();
    }
    if (finish()) {
      if (this.listener != null)
        this.listener.onNetworkRequestCancel(this);
    }
  }

  public String execRequest(Request request) throws IOException {
    Call call = networkCall = client.newCall(request);
    try (Response response = call.execute()) {
      this.status = response.code();
      return response.body().string();
    } finally {
      networkCall = null;
    }
  }

  public NetworkRequest<Result> execute() {
    try {
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      executor.execute(() -> {
        // A request cancelled before the pool reaches it does no network work and reports nothing
        // further.
        if (cancelled)
          return;
        if (listener != null)
          new Handler(Looper.getMainLooper()).post(() -> {
            if (cancelled)
              return;
            listener.onNetworkRequestStart(NetworkRequest.this);
          });
        String response = "";
        Result result = null;
        Exception exception = null;

        // The timeout and connection catches below must precede IOException, their supertype, or
        // Java rejects them as unreachable; each maps to a fixed user-facing message.
        try {
          Request request = createRequest();
          response = execRequest(request);
          if (isResponseOk(response, status)) {
            // An accepted status with an empty body is still treated as a failure.
            if (response.isEmpty()) {
              exception = parseException(response, status);
            } else {
              result = parse(response, status);
            }
          } else {
            exception = parseException(response, status);
          }
        } catch (SocketTimeoutException e) {
          exception = new Exception("Время ожидания соединения с сервером истекло. Пожалуйста, проверьте подключение к Интернету. Если это не помогает, то проблемы на стороне сервера, и мы уже разбираемся с ними, простите.");
        } catch (ConnectException e) {
          exception = new Exception("Сервер недоступен. Пожалуйста, проверьте подключение к Интернету. Если это не помогает, то проблемы на стороне сервера, и мы уже разбираемся с ними, простите.");
        } catch (IOException e) {
          // An unknown host gets its own message; any other IOException, including the one a
          // cancelled OkHttp call throws, keeps its own text.
          if (e instanceof UnknownHostException) {
            exception = new Exception("В данный момент сервер FitNicely недоступен. Пожалуйста, попробуйте позже.");
          } else {
            exception = new Exception("Внутренняя ошибка сервера: " + e.getMessage());
          }
        } catch (JSONException e) {
          // The trimmed body is placed in the message so the bad data is visible to the user.
          exception = new Exception("Ошибка данных от сервера: " + response.trim() + "\n\nПожалуйста, сообщите нам о проблеме, нажав \"Помощь\"->\"Связь с разработчиками\". Спасибо.");
        }
        if (exception != null) {
          exception.printStackTrace();
        }
        Result finalResult = result;
        Exception finalException = exception;
        // The cancelled flag is read again here on the main thread, because cancel may have run
        // while the request was in flight.
        new Handler(Looper.getMainLooper()).post(() -> {
          if (this.cancelled || listener == null)
            return;
          // A non-null result means done; otherwise the exception collected above goes to the
          // error callback.
          if (finalResult != null)
            listener.onNetworkRequestDone(NetworkRequest.this, finalResult);
          else
            listener.onNetworkRequestError(NetworkRequest.this, finalException);
        });
      });
    } catch (RejectedExecutionException e) {
      // If the pool refuses the task, the rejection itself is posted as the error.
      if (listener != null)
        new Handler(Looper.getMainLooper()).post(() -> listener.onNetworkRequestError(NetworkRequest.this, e));
    }
    return this;
  }
}
