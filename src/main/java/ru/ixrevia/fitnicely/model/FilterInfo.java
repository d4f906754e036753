/*
 * Immutable description of one video filter template, made of a numeric ID plus name, description,
 * preview and image URLs and a type string, passed between Android components as a Parcel.
 */
package ru.ixrevia.fitnicely.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterInfo implements Parcelable {
    /**
     * FilmingConfig keeps only this ID, so it is the value that links a chosen filter to the
     * recording settings.
     */
    public final int videoFilterTemplateId;
    public final String name;
    public final String description;
    public final String previewUrl;
    public final String imageUrl;
    public final String type;

    public FilterInfo(int videoFilterTemplateId, String name, String description, String previewUrl, String imageUrl, String type) {
        this.videoFilterTemplateId = videoFilterTemplateId;
        this.name = name;
        this.description = description;
        this.previewUrl = previewUrl;
        this.imageUrl = imageUrl;
        this.type = type; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.videoFilterTemplateId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.previewUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.type); }

    /**
     * Reads the ID first and then the five strings in the order writeToParcel writes them.
     * Reordering either side silently swaps string fields.
     */
    public FilterInfo(Parcel in) {
        this.videoFilterTemplateId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.previewUrl = in.readString();
        this.imageUrl = in.readString();
        this.type = in.readString(); }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size]; } };
}
