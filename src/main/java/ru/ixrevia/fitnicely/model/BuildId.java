/*
 * Immutable pair of a device ID string and a numeric build ID that can be converted to a two-key
 * JSON object and to an Android Parcel.
 */
package ru.ixrevia.fitnicely.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildId implements Parcelable {
    public final String deviceId;
    public final long buildId;

    public BuildId(String deviceId, long buildId) {
        this.buildId = buildId;
        this.deviceId = deviceId; }

    /**
     * Reads the device ID and then the build ID, the same order in which writeToParcel writes
     * them.
     */
    public BuildId(Parcel in) {
        this.deviceId = in.readString();
        this.buildId = in.readLong(); }

    /**
     * Both keys are required, so a missing "b" or "d" throws JSONException instead of producing a
     * default.
     */
    public BuildId(JSONObject jObj) throws JSONException {
        this.buildId = jObj.getLong("b");
        this.deviceId = jObj.getString("d"); }

    /**
     * The keys BuildId(JSONObject) reads back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("b", this.buildId);
        jObj.put("d", this.deviceId);
        return jObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeLong(this.buildId); }

    public static final Creator<BuildId> CREATOR = new Creator<BuildId>() {
        @Override
        public BuildId createFromParcel(Parcel in) {
            return new BuildId(in);
        }

        @Override
        public BuildId[] newArray(int size) {
            return new BuildId[size]; } };
}
