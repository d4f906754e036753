/*
 * Immutable base record of a code, URL and coordinates that can be written to and rebuilt from a
 * compact JSON object and from an Android Parcel. The JSON form uses one-letter keys. The Parcel
 * form writes the four fields in a fixed order, and the Parcel constructor reads them back in that
 * same order; subclasses append their own fields after this sequence.
 */
package ru.ixrevia.fitnicely.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTarget implements Parcelable {
    public final String code;
    public final String url;
    public final double latitude;
    public final double longitude;

    public ApiTarget(String code, String url, double latitude, double longitude) {
        this.code = code;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("c", this.code);
        jObj.put("u", this.url);
        jObj.put("a", this.latitude);
        jObj.put("o", this.longitude);
        return jObj;
    }

    /**
     * Reverses toJson. Only the code key may be missing; a missing URL or coordinate throws
     * JSONException.
     */
    public ApiTarget(JSONObject jObj) throws JSONException {
        this.code = jObj.optString("c", "");
        this.url = jObj.getString("u");
        this.latitude = jObj.getDouble("a");
        this.longitude = jObj.getDouble("o");
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them, so changing one order without the
     * other shifts every later field.
     */
    public ApiTarget(Parcel in) {
        this.code = in.readString();
        this.url = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.url);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public static final Creator<ApiTarget> CREATOR = new Creator<ApiTarget>() {
        @Override
        public ApiTarget createFromParcel(Parcel source) {
            return new ApiTarget(source);
        }

        @Override
        public ApiTarget[] newArray(int size) {
            return new ApiTarget[size]; } };
}
