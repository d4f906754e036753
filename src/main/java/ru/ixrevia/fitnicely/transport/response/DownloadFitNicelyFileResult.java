/*
 * Records a completed video download: the API target, the build id, the destination's name and
 * Uri, and a File when the destination is a WriteableFile. It can be rebuilt from a Parcel or from
 * the short-keyed JSON that toJson writes. Those forms must change together when a field is added.
 */
package ru.ixrevia.fitnicely.transport.response;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.prover.cameralib.util.IWriteable;
import io.prover.cameralib.util.WriteableFile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.BuildId;

public class DownloadFitNicelyFileResult implements Parcelable {

    public final ApiTarget target;
    public final String name;

    public final File resultFile;
    public final Uri resultUri;
    public final BuildId buildId;

    public DownloadFitNicelyFileResult(IWriteable target, ApiTarget area, BuildId buildId) {
        this.target = area;
        this.buildId = buildId;
        this.name = target.getName();
        // Only a file-backed writeable yields a File; any other destination keeps just the Uri,
        // and resultFile is null.
        if (target instanceof WriteableFile){
            resultFile = ((WriteableFile)target).file;
            resultUri =  target.getUri();
        }
        else {
            resultUri = target.getUri();
            resultFile = null;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("t", target.toJson());
        JSONObject buildIdJson = new JSONObject();
        buildIdJson.put("b", buildId.buildId);
        buildIdJson.put("d", buildId.deviceId);
        object.put("i", buildIdJson);
        // The f key is omitted for Uri-only results, and the JSON constructor reads its absence
        // back as a null file.
        if (resultFile != null) {
            object.put("f", resultFile.getAbsolutePath());
        }
        object.put("u", resultUri.toString());
        object.put("n", name);
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (target, buildId, uri, name, path) must match the read order in the
        // Parcel constructor.
        dest.writeParcelable(target, flags);
        dest.writeParcelable(buildId, flags);
        dest.writeParcelable(resultUri, flags);
        dest.writeString(name);
        // A null path is written as a null string, so the reader can restore resultFile as null.
        dest.writeString(resultFile == null ? null : resultFile.getAbsolutePath());
    }

    public DownloadFitNicelyFileResult(Parcel in) {
        target = in.readParcelable(Area.class.getClassLoader());
        buildId = in.readParcelable(UploadFileResult.class.getClassLoader());
        resultUri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        String path = in.readString();
        this.resultFile =  path == null ? null : new File(path);
    }

    public DownloadFitNicelyFileResult(JSONObject json) throws JSONException {
        target = new ApiTarget(json.getJSONObject("t"));
        buildId = new BuildId(json.getJSONObject("i"));
        resultUri = Uri.parse(json.getString("u"));
        name = json.getString("n");
        // isNull is true both when f is absent and when it holds JSON null, so either case gives a
        // null file.
        if (json.isNull("f"))
            resultFile = null;
        else
            resultFile = new File(json.getString("f"));
    }

    public static final Parcelable.Creator<DownloadFitNicelyFileResult> CREATOR = new Parcelable.Creator<DownloadFitNicelyFileResult>() {
        @Override
        public DownloadFitNicelyFileResult createFromParcel(Parcel in) {
            return new DownloadFitNicelyFileResult(in);
        }

        @Override
        public DownloadFitNicelyFileResult[] newArray(int size) {
            return new DownloadFitNicelyFileResult[size];
        }
    };
}
