/*
 * Builds a POST upload for files. In multipart mode each parameter becomes a form field and each
 * file a part under its fieldName and file name; otherwise the first file is sent as the raw body
 * and parameters go into the query string. When uploadProgressListener is set, each file body is
 * wrapped in a CountingRequestBody that reports bytes written.
 */
package ru.ixrevia.fitnicely.transport.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class UploadFileRequest<Result> extends NetworkRequest<Result> {

    /**
     * Pairs a file with the content type of its part and the form field it is sent under.
     */
    public static class MultipartFile {

        public final OpenableFile source;

        public final String mimeType;

        public final String fieldName;

        public MultipartFile(OpenableFile source, String mimeType, String fieldName) {

            this.source = source;
            this.mimeType = mimeType;
            this.fieldName = fieldName;
        }
    }

    public final List<MultipartFile> files = new ArrayList<>();

    public final HashMap<String, String> parameters = new HashMap<>();

    /**
     * Defaults to true; setting it to false switches to the single raw-body upload below.
     */
    public boolean isMultipart = true;

    /**
     * Read only when createRequest builds the body, so it must be set before that call to take
     * effect.
     */
    public CountingRequestBody.UploadProgressListener uploadProgressListener;

    public UploadFileRequest(OkHttpClient client,
                             String siteUrl,
                             INetworkRequestListener<Result> networkRequestListener) {
        super(client, siteUrl, networkRequestListener);
    }

    @Override
    public Request createRequest() {

        if (isMultipart) {

            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // HashMap gives the fields no fixed order, and each entry becomes one text part.
            for (String name : parameters.keySet()) {
                String value = parameters.get(name);
                body.addFormDataPart(name, value);
            }

            for (MultipartFile file : files) {
                RequestBody part = new OpenableRequestBody(MediaType.parse(file.mimeType), file.source);

                if (uploadProgressListener != null) {
                    part = new CountingRequestBody(part, file.source, uploadProgressListener);
                }

                // The file's own name is sent as the part's filename, so photo.jpg under field
                // "image" becomes a part named image with filename photo.jpg.
                body.addFormDataPart(file.fieldName, file.source.file.getName(), part);
            }

            // The URL is siteUrl unchanged, since parameters travel inside the multipart body.
            return new Request.Builder()
                .url(siteUrl)
                .post(body.build())
                .build();
        } else {

            // Only the first file is sent and any others are ignored; an empty list throws
            // IndexOutOfBoundsException here.
            MultipartFile file = files.get(0);

            // Without a multipart body, parameters are encoded into the URL query instead.
            Uri.Builder uriBuilder = Uri.parse(siteUrl).buildUpon();

            for (Map.Entry<String, String> param : parameters.entrySet()) {
                uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            }

            RequestBody body = new OpenableRequestBody(MediaType.parse(file.mimeType), file.source);

            if (uploadProgressListener != null) {
                body = new CountingRequestBody(body, file.source, uploadProgressListener);
            }

            return new Request.Builder()
                .url(uriBuilder.build().toString())
                .post(body)
                .build();

        }
    }
}
