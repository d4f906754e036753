/*
 * Uploads a recorded video clip to the target's upload endpoint and parses the JSON reply into an
 * UploadFileResult for the new build. The constructor does all the work: it adds the file as a
 * part named file, with a MIME type guessed from its extension. It then fills string parameters
 * with the clip's name, size, time range, dimensions, orientation, location, device id and filming
 * options. The device id is kept because parse needs it to form the build id.
 */
package ru.ixrevia.fitnicely.transport.request;

import android.location.Location;
import android.webkit.MimeTypeMap;

import io.prover.cameralib.camera2.Orientation;
import io.prover.cameralib.model.VideoFile;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.OpenableFile;
import ru.ixrevia.fitnicely.transport.base.ServerException;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class UploadFileRequest extends ru.ixrevia.fitnicely.transport.base.UploadFileRequest<UploadFileResult> {
    public final String deviceId;


    public UploadFileRequest(OkHttpClient client,
                             ApiTarget target,
                             VideoFile videoFile,
                             Location lastKnownLocation,
                             String deviceId,
                             FilmingConfig filmingConfig,
                             INetworkRequestListener<UploadFileResult> listener){
        super(client, target.url + "/Builds/UploadVideo", listener);
        this.deviceId = deviceId;
        isMultipart = false;

        OpenableFile file = new OpenableFile(videoFile.file);
        String ext = "";
        String fileName = file.file.getName();
        // This extension is only for the MIME lookup and has no dot: clip.mp4 gives mp4, while
        // clip. (dot last) or a name with no dot leaves it empty.
        int i = fileName.lastIndexOf('.');
        if (i >= 0 && i != fileName.length() - 1) {
            ext = fileName.substring(i + 1);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        if (mime == null || "application/octet-stream".equals(mime)) {
            mime = "*/*";
        }


        files.add(new MultipartFile(file, mime, "file"));
        parameters.put("Name", file.file.getName());
        String pathname = file.file.getName();
        i = pathname.lastIndexOf('.');
        // Ext is worked out differently from the extension above: it keeps the dot and needs the
        // dot past position 0. So clip.mp4 gives .mp4, clip. gives a lone dot, and .mp4 or clip
        // give the string 0.
        parameters.put("Ext", (i > 0) ? pathname.substring(i) : "0");
        parameters.put("Size", Long.toString(file.file.length()));
        parameters.put("StartMilliseconds", Long.toString(videoFile.startMs));
        parameters.put("EndMilliseconds", Long.toString(videoFile.endMs));
        parameters.put("Width", Integer.toString(videoFile.size.width));
        parameters.put("Height", Integer.toString(videoFile.size.height));
        parameters.put("Version", "1.1.13");
        parameters.put("Platform", "Android");
        // The device's last known fix is preferred; without one the target's own coordinates are
        // sent, so both keys are always present.
        if (lastKnownLocation != null) {
            parameters.put("Latitude", Double.toString(lastKnownLocation.getLatitude()));
            parameters.put("Longitude", Double.toString(lastKnownLocation.getLongitude()));
        }
        else {
            parameters.put("Latitude", Double.toString(target.latitude));
            parameters.put("Longitude", Double.toString(target.longitude));
        }
        parameters.put("Horizontal", Boolean.toString(videoFile.size.getOrientation() == Orientation.Landscape));
        parameters.put("DeviceId", deviceId);
        parameters.put("UseStreamSound", Boolean.toString(!filmingConfig.mySound));
        parameters.put("MaxIntervalMilliseconds", Integer.toString(filmingConfig.maxIntervalMilliseconds));
        // A filterId of -1 leaves VideoFilterTemplateId out of the request entirely.
        if (filmingConfig.filterId != -1){
            parameters.put("VideoFilterTemplateId", Integer.toString(filmingConfig.filterId));
        }
    }

    @Override
    public UploadFileResult parse(String serverResponse, int responseCode) throws IOException, JSONException {
        return new UploadFileResult(new JSONObject(serverResponse), deviceId);
    }

    @Override
    public Exception parseException(String serverError, int responseCode) {
        return new ServerException(responseCode, serverError);
    }

}
