/*
 * Immutable area record that adds owner, descriptive text, image paths, a time window, address,
 * status, locale, time zone, flags, id and created/updated times to the code, URL and coordinates
 * of its base. It travels between Android components as a Parcel. writeToParcel emits the four
 * base fields first and the area fields after them, and the Parcel constructor reads the base
 * fields through super(in) before reading the rest in the same order. The time zone and timestamps
 * are carried as strings and rebuilt on read.
 */
package ru.ixrevia.fitnicely.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TimeZone;

import org.threeten.bp.ZonedDateTime;

public class Area extends ApiTarget implements Parcelable {
    public final int ownerId;
    public final String name;
    public final String description;
    public final String email;
    public final boolean horizontal;
    public final String coverPath;
    public final String coverPreviewPath;
    public final String iconPath;
    public final long startUnixMilliseconds;
    public final long endUnixMilliseconds;
    public final String fullAddress;
    public final String site;
    public final String status;
    public final String locale;
    public final TimeZone timeZone;
    public final boolean deleted;
    public final long id;
    public final ZonedDateTime created;
    public final ZonedDateTime updated;

    /**
     * Parameter order differs from both the field order and the Parcel order, so callers must pass
     * url near the end, after deleted, not next to code.
     */
    public Area(
            String code, int ownerId, String name, String description, String email, boolean horizontal,
            String coverPath, String coverPreviewPath, String iconPath,
            long startUnixMilliseconds, long endUnixMilliseconds, String fullAddress,
            double latitude, double longitude, String site, String status, String locale,
            TimeZone timeZone, boolean deleted, String url, long id, ZonedDateTime created, ZonedDateTime updated) {
        super(code, url, latitude, longitude);
        this.timeZone = timeZone;
        this.ownerId = ownerId;
        this.name = name;
        this.description = description;
        this.email = email;
        this.horizontal = horizontal;
        this.coverPath = coverPath;
        this.coverPreviewPath = coverPreviewPath;
        this.iconPath = iconPath;
        this.startUnixMilliseconds = startUnixMilliseconds;
        this.endUnixMilliseconds = endUnixMilliseconds;
        this.fullAddress = fullAddress;
        this.site = site;
        this.status = status;
        this.locale = locale;
        this.deleted = deleted;
        this.id = id;
        this.created = created;
        this.updated = updated; }

    /**
     * Depends on super(in) consuming exactly the four base fields that writeToParcel writes first.
     * Any field added to either class must be added at the same position on both sides.
     */
    public Area(Parcel in) {
        super(in);
        this.ownerId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.email = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, so any non-zero byte reads as
        // true.
        this.horizontal = in.readByte() != 0;
        this.coverPath = in.readString();
        this.coverPreviewPath = in.readString();
        this.iconPath = in.readString();
        this.startUnixMilliseconds = in.readLong();
        this.endUnixMilliseconds = in.readLong();
        this.fullAddress = in.readString();
        this.site = in.readString();
        this.status = in.readString();
        this.locale = in.readString();
        this.deleted = in.readByte() != 0;
        this.id = in.readLong();
        // The time zone is restored from its ID string, and TimeZone.getTimeZone yields GMT when
        // it does not recognise the ID.
        this.timeZone = TimeZone.getTimeZone(in.readString());
        // ZonedDateTime.toString on write and parse on read round-trip the ISO text, which keeps
        // both the offset and the zone.
        this.created = ZonedDateTime.parse(in.readString());
        this.updated = ZonedDateTime.parse(in.readString()); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Repeats the base class layout by hand instead of calling super.writeToParcel, so it must
        // stay in step with ApiTarget.writeToParcel.
        dest.writeString(this.code);
        dest.writeString(this.url);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.ownerId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.email);
        dest.writeByte((byte) (this.horizontal ? 1 : 0));
        dest.writeString(this.coverPath);
        dest.writeString(this.coverPreviewPath);
        dest.writeString(this.iconPath);
        dest.writeLong(this.startUnixMilliseconds);
        dest.writeLong(this.endUnixMilliseconds);
        dest.writeString(this.fullAddress);
        dest.writeString(this.site);
        dest.writeString(this.status);
        dest.writeString(this.locale);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeLong(this.id);
        // Writes the time zone and timestamps last, as strings, to match the final three reads in
        // the Parcel constructor.
        dest.writeString(this.timeZone.getID());
        dest.writeString(this.created.toString());
        dest.writeString(this.updated.toString()); }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in); }

        @Override
        public Area[] newArray(int size) {
            return new Area[size]; } };
}
