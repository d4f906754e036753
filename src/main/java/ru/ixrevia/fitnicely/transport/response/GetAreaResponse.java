/*
 * Turns the data object of an area lookup reply into an Area. Every field is read with a throwing
 * getter, so a missing or mistyped key aborts parsing with a JSONException. The created and
 * updated values must be ISO date-times with an offset or zone, because ZonedDateTime.parse
 * rejects anything else.
 */
package ru.ixrevia.fitnicely.transport.response;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;

import ru.ixrevia.fitnicely.model.Area;

public class GetAreaResponse {
    public final Area area;

    public GetAreaResponse(JSONObject result) throws JSONException {
        JSONObject data = result.getJSONObject("data");
        String code = data.getString("code");
        int ownerId = data.getInt("ownerId");
        String name = data.getString("name");
        boolean horizontal = data.getBoolean("horizontal");
        String coverPath = data.getString("coverPath");
        String coverPreviewPath = data.getString("coverPreviewPath");
        String iconPath = data.getString("iconPath");
        long startUnixMilliseconds = data.getLong("startUnixMilliseconds");
        long endUnixMilliseconds = data.getLong("endUnixMilliseconds");
        double latitude = data.getDouble("latitude");
        double longitude = data.getDouble("longitude");
        String locale = data.getString("locale");
        boolean deleted = data.getBoolean("deleted");
        String url = data.getString("url");
        long id = data.getInt("id");
        String fullAddress = data.getString("fullAddress");

        ZonedDateTime created = ZonedDateTime.parse(data.getString("created"));
        ZonedDateTime updated = ZonedDateTime.parse(data.getString("updated"));
        String timeZoneStr = data.getString("timeZone");
        // Numeric offsets are mapped to the Etc/GMT zone ids, whose sign is the opposite (hours
        // ahead of UTC are Etc/GMT-N)
        try {
            // For example, 3 becomes Etc/GMT-3, -5 becomes Etc/GMT+5 by dropping the minus sign,
            // and 0 becomes GMT. A non-numeric value such as a zone id fails parseInt and is left
            // as it is.
            int time = Integer.parseInt(timeZoneStr);
            if (time == 0) {
                timeZoneStr = "GMT";
            } else if (time > 0) {
                timeZoneStr = "Etc/GMT-" + Integer.toString(time);
            } else {
                timeZoneStr = "Etc/GMT+" + Integer.toString(time).substring(1);
            }
        } catch (NumberFormatException ignored) {
        }
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown
        // zone string does not cause an error.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
        area = new Area(code, ownerId, name, null, null, horizontal,
                coverPath, coverPreviewPath, iconPath, startUnixMilliseconds,
                endUnixMilliseconds, fullAddress, latitude, longitude, null, null, locale, timeZone,
                deleted, url,
                id, created, updated
        );
    }
}
