/*
 * Holds the server's view of one build, returned after an upload and by status polls. The build id
 * comes from the reply and the device id from the caller, both kept in the BuildId base. The
 * status text, progress, time left and queue place are read alongside. The Status value is always
 * derived from the raw text and never stored on its own.
 */
package ru.ixrevia.fitnicely.transport.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.BuildId;

public class UploadFileResult extends BuildId implements Parcelable {
    public enum Status{
        Waiting,
        VideoGathering,
        Splitting,
        Merging,
        Error,
        Done,
        Unknown;
        /**
         * Matching ignores case, so VideoGathering and VIDEOGATHERING both map to VideoGathering,
         * while null or any unlisted text yields Unknown.
         */
        public static Status ofServerString(String statusStr) {
            Status st = Unknown;
            if (statusStr == null)
                return st;
            switch (statusStr.toLowerCase()){
                case "waiting":
                    st = Waiting;
                    break;
                case "videogathering":
                    st = VideoGathering;
                    break;
                case "splitting":
                    st = Splitting;
                    break;
                case "merging":
                    st = Merging;
                    break;
                case "error":
                    st = Error;
                    break;
                case "done":
                    st = Done;
                    break;
            }
            return st;
        }
    }

    public final String statusStr;
    public final double progress;
    public final String timeLeft;
    public final Status status;
    public final int queuePlace;

    public UploadFileResult(JSONObject jsonResponse, String deviceId) throws JSONException {
        super(deviceId, jsonResponse.getJSONObject("data").getLong("buildId"));

        JSONObject data = jsonResponse.getJSONObject("data");
        statusStr = data.getString("status");
        progress = data.getDouble("progress");
        timeLeft = data.getString("timeLeft");
        // Unlike the other keys, queuePlace is optional and defaults to 0 when it is absent.
        queuePlace = data.optInt("queuePlace", 0);
        status = Status.ofServerString(statusStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first two writes must match what the BuildId Parcel constructor reads, since the
        // remaining fields are read straight after it in this order.
        dest.writeString(deviceId);
        dest.writeLong(buildId);
        dest.writeString(statusStr);
        dest.writeDouble(progress);
        dest.writeString(timeLeft);
        dest.writeInt(queuePlace);
    }

    public UploadFileResult(Parcel in) {
        super(in);
        this.statusStr = in.readString();
        this.progress = in.readDouble();
        this.timeLeft = in.readString();
        this.queuePlace = in.readInt();
        // status is not written to the parcel, so it is recomputed here from statusStr.
        status = Status.ofServerString(statusStr);
    }

    public static final Parcelable.Creator<UploadFileResult> CREATOR = new Parcelable.Creator<UploadFileResult>() {
        @Override
        public UploadFileResult createFromParcel(Parcel source) {
            return new UploadFileResult(source);
        }

        @Override
        public UploadFileResult[] newArray(int size) {
            return new UploadFileResult[size];
        }
    };
}
