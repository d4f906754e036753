/*
 * Parses the data array of a filter templates reply into FilterInfo objects, kept in array order
 * and tagged with the ApiTarget they belong to.
 */
package ru.ixrevia.fitnicely.transport.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilterInfo;

public class GetFiltersResult {
    public final List<FilterInfo> filters;
    public final ApiTarget target;

    public GetFiltersResult(ApiTarget target, JSONObject response) throws JSONException {
        this.target = target;
        JSONArray arr = response.getJSONArray("data");
        ArrayList<FilterInfo> filter = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            // All six keys are required for each element, so one incomplete entry throws and no
            // result is built. An empty array yields an empty list.
            JSONObject obj = arr.getJSONObject(i);
            int id = obj.getInt("videoFilterTemplateId");
            String name = obj.getString("name");
            String description = obj.getString("description");
            String preview = obj.getString("previewMinioPath");
            String full = obj.getString("imageMinioPath");
            String type = obj.getString("type");
            filter.add(new FilterInfo(id, name, description, preview, full, type));
        }
        // Wrapped as a read-only view so that holders of the result cannot change the filters.
        filters = Collections.unmodifiableList(filter);
    }
}
