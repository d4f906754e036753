/*
 * Immutable recording settings made of a sound flag, a duration, a maximum interval in
 * milliseconds and a filter template ID. It converts to and from a four-key JSON object and an
 * Android Parcel. It stores only the ID of a chosen filter, not the FilterInfo itself.
 */
package ru.ixrevia.fitnicely.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FilmingConfig implements Parcelable {
    public final boolean mySound;
    public final int durationMs;
    public final int maxIntervalMilliseconds;
    /**
     * Set to -1 when no FilterInfo is given and also when the JSON lacks the "f" key, so both
     * paths mark an absent filter the same way.
     */
    public final int filterId;

    public FilmingConfig(boolean mySound, int durationMs, int maxIntervalMilliseconds, FilterInfo filterInfo) {
        this.mySound = mySound;
        this.durationMs = durationMs;
        this.maxIntervalMilliseconds = maxIntervalMilliseconds;
        this.filterId = filterInfo == null ? -1 : filterInfo.videoFilterTemplateId; }

    public FilmingConfig(Parcel in) {
        // The read order must mirror writeToParcel: flag byte, then duration, interval and filter
        // ID.
        this.mySound = in.readByte() != 0;
        this.durationMs = in.readInt();
        this.maxIntervalMilliseconds = in.readInt();
        this.filterId = in.readInt(); }

    public FilmingConfig(JSONObject jObj) throws JSONException {
        this.mySound = jObj.getBoolean("s");
        this.durationMs = jObj.getInt("d");
        this.maxIntervalMilliseconds = jObj.getInt("i");
        // Only "f" is optional; the other three keys throw JSONException when missing.
        this.filterId = jObj.optInt("f", -1); }

    /**
     * The keys FilmingConfig(JSONObject) reads back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("s", this.mySound);
        jObj.put("d", this.durationMs);
        jObj.put("i", this.maxIntervalMilliseconds);
        jObj.put("f", this.filterId);
        return jObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.mySound ? 1 : 0));
        dest.writeInt(this.durationMs);
        dest.writeInt(this.maxIntervalMilliseconds);
        dest.writeInt(this.filterId); }

    public static final Creator<FilmingConfig> CREATOR = new Creator<FilmingConfig>() {
        @Override
        public FilmingConfig createFromParcel(Parcel in) {
            return new FilmingConfig(in);
        }

        @Override
        public FilmingConfig[] newArray(int size) {
            return new FilmingConfig[size]; } };
}
