package ru.ixrevia.fitnicely.transport.response;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;

import ru.ixrevia.fitnicely.model.Area;

/**
 * Builds an Area from the "data" object of the area response. Every field read with a get call is
 * required.
 */
public class GetAreaResponse {
    public final Area area;

    public GetAreaResponse(JSONObject result) throws JSONException {
        JSONObject arr = result.getJSONObject("data");
        String code = arr.getString("code");
        int ownerId = arr.getInt("ownerId");
        String name = arr.getString("name");
        boolean horizontal = arr.getBoolean("horizontal");
        String coverPath = arr.getString("coverPath");
        String coverPreviewPath = arr.getString("coverPreviewPath");
        String iconPath = arr.getString("iconPath");
        long startUnixMilliseconds = arr.getLong("startUnixMilliseconds");
        long endUnixMilliseconds = arr.getLong("endUnixMilliseconds");
        double latitude = arr.getDouble("latitude");
        double longitude = arr.getDouble("longitude");
        String locale = arr.getString("locale");
        boolean deleted = arr.getBoolean("deleted");
        String url = arr.getString("url");
        // The id is read as an int, so values beyond the int range cannot be read into this long.
        long id = arr.getInt("id");
        String fullAddress = arr.getString("fullAddress");

        ZonedDateTime created = ZonedDateTime.parse(arr.getString("created"));
        ZonedDateTime updated = ZonedDateTime.parse(arr.getString("updated"));
        String timeZoneStr = arr.getString("timeZone");
        // Numeric offsets are mapped to the Etc/GMT zone ids, whose sign is the opposite (hours
        // ahead of UTC are Etc/GMT-N)
        try {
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
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
        Area _area = new Area(code, ownerId, name, null, null, horizontal,
                coverPath, coverPreviewPath, iconPath, startUnixMilliseconds,
                endUnixMilliseconds, fullAddress, latitude, longitude, null, null, locale, timeZone,
                deleted, url,
                id, created, updated
        );
        area = _area;
    }
}
