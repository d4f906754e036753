/*
 * Describes a finished recording: its file, frame size, start and end times, and duration. Two
 * instances are equal when all five fields match. An instance can be carried across a Parcel or
 * stored as JSON, and each form restores the same values through a matching constructor.
 */
package io.prover.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.prover.cameralib.camera2.Size;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFile implements Parcelable {
    public final Size size;
    public final long startMs;
    public final long endMs;
    public final long durationMs;
    public final File file;

    public VideoFile(File outputFile, Size videoSize, long startMs, long endMs, long durationMs) {
        super();
        file = outputFile;
        this.size = videoSize;
        this.startMs = startMs;
        this.endMs = endMs;
        this.durationMs = durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFile)) return false;

        VideoFile videoFile = (VideoFile) o;

        if (startMs != videoFile.startMs) return false;
        if (endMs != videoFile.endMs) return false;
        if (durationMs != videoFile.durationMs) return false;
        if (!size.equals(videoFile.size)) return false;
        return file.equals(videoFile.file);

    }

    @Override
    public int hashCode() {
        int result = size.hashCode();
        // Folds each long into an int by XOR of its two halves, the same way Long.hashCode does.
        result = 31 * result + (int) (startMs ^ (startMs >>> 32));
        result = 31 * result + (int) (endMs ^ (endMs >>> 32));
        result = 31 * result + (int) (durationMs ^ (durationMs >>> 32));
        result = 31 * result + file.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, which reads the
        // fields back by position.
        dest.writeParcelable(size, flags);
        dest.writeLong(startMs);
        dest.writeLong(endMs);
        dest.writeLong(durationMs);
        // The absolute path is stored, so a relative file comes back as an absolute one.
        dest.writeString(file.getAbsolutePath());
    }

    /**
     * Every key must be present; getString, getInt and getLong throw JSONException for a missing
     * or unconvertible value.
     */
    public VideoFile(JSONObject jFile) throws JSONException {
        file = new File(jFile.getString("p"));
        int w = jFile.getInt("w");
        int h = jFile.getInt("h");
        size = new Size(w, h);
        startMs = jFile.getLong("s");
        endMs = jFile.getLong("e");
        durationMs = jFile.getLong("d");
    }

    /**
     * The keys the JSON constructor reads back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("p", file.getAbsolutePath());
        json.put("w", size.width);
        json.put("h", size.height);
        json.put("s", startMs);
        json.put("e", endMs);
        json.put("d", durationMs);
        return json;
    }

    /**
     * The Parcelable contract requires this static CREATOR field for unparceling.
     */
    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };

    public VideoFile(Parcel in) {
        // Size's class loader is passed so the nested Parcelable can be resolved.
        size = in.readParcelable(Size.class.getClassLoader());
        startMs = in.readLong();
        endMs = in.readLong();
        durationMs = in.readLong();
        final String path = in.readString();
        file = new File(path);
    }
}
