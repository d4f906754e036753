/*
 * Immutable record of a failed run: the step number, video file, API target, filming config and
 * optional build id. That is enough for ProcessingModel to rebuild and restart the failed step. It
 * converts to and from JSON with the short keys s, f, t, c and b, and to and from a Parcel in the
 * order writeToParcel uses.
 */
package ru.ixrevia.fitnicely.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.prover.cameralib.model.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

/**
 * Компактное представление данных об ошибке и возможности ретрая
 */
public class RetryData implements Parcelable {
    /**
     * The Parcelable factory Android uses to recreate instances and arrays of this class from a
     * Parcel.
     */
    public static final Creator<RetryData> CREATOR = new Creator<RetryData>() {
        @Override
        public RetryData createFromParcel(Parcel in) {
            return new RetryData(in);
        }

        @Override
        public RetryData[] newArray(int size) {
            return new RetryData[size];
        }
    };
    public final int currentStep;
    public final VideoFile videoFile;
    public final ApiTarget target;
    public final FilmingConfig filmingConfig;
    public final BuildId buildId;

    public RetryData(int currentStep,
                     VideoFile videoFile,
                     ApiTarget target,
                     FilmingConfig filmingConfig,
                     BuildId buildId) {
        this.currentStep = currentStep;
        this.videoFile = videoFile;
        this.target = target;
        this.filmingConfig = filmingConfig;
        this.buildId = buildId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject res = new JSONObject();
        // getRetryData checks for these keys before parsing. b is written only when a build id
        // exists.
        res.put("s", currentStep);
        res.put("f", videoFile.toJson());
        res.put("t", target.toJson());
        res.put("c", filmingConfig.toJson());
        if (buildId != null) {
            res.put("b", buildId.toJson());
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentStep);
        dest.writeParcelable(videoFile, flags);
        dest.writeParcelable(target, flags);
        dest.writeParcelable(filmingConfig, flags);
        // Written even when null; writeParcelable records a null marker, and readParcelable
        // returns null for it.
        dest.writeParcelable(buildId, flags);
    }

    /**
     * Must read in exactly the order writeToParcel writes: the int first, then the four
     * parcelables.
     */
    public RetryData(Parcel in) {
        currentStep = in.readInt();
        videoFile = in.readParcelable(VideoFile.class.getClassLoader());
        // The class loader only needs to see the class actually written; for target and buildId it
        // is taken from Area and UploadFileResult.
        target = in.readParcelable(Area.class.getClassLoader());
        filmingConfig = in.readParcelable(FilmingConfig.class.getClassLoader());
        buildId = in.readParcelable(UploadFileResult.class.getClassLoader());
    }

    public RetryData(JSONObject retry) throws JSONException {
        // getInt and getJSONObject throw JSONException when a key is missing, and getRetryData
        // logs that exception and returns null.
        currentStep = retry.getInt("s");
        videoFile = new VideoFile(retry.getJSONObject("f"));
        target = new ApiTarget(retry.getJSONObject("t"));
        filmingConfig = new FilmingConfig(retry.getJSONObject("c"));
        // isNull is true both for a missing key and for a JSON null, so either one gives a null
        // buildId.
        if (!retry.isNull("b")) {
            buildId = new BuildId(retry.getJSONObject("b"));
        } else {
            buildId = null;
        }
    }
}
