/*
 * Stores one JSON string per video file in the private SharedPreferences file "processingPersist".
 * findJson returns the parsed object, or null when the entry is missing or cannot be parsed.
 */
package ru.ixrevia.fitnicely.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.prover.cameralib.model.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessingPersister {
        public final Context context;

        public ProcessingPersister(Context context) {
            this.context = context;
        }

        public final String key(VideoFile videoFile) {
            // File name followed by the path's hashCode: a file "a.mp4" whose path hashes to -123
            // gets the key "a.mp4-123".
            return videoFile.file.getName() + videoFile.file.getAbsolutePath().hashCode();
        }

        public final SharedPreferences prefs() {
            return context.getSharedPreferences("processingPersist", Context.MODE_PRIVATE);
        }

        public final JSONObject findJson(VideoFile videoFile) {
            final var jsonStr = prefs().getString(key(videoFile), null);
            if (jsonStr != null) {
                try {
                    return new JSONObject(jsonStr);
                } catch (JSONException e) {
                    Log.e("pp", "findJson: ", e);
                    return null;
                }
            }
            return null;
        }
    }
