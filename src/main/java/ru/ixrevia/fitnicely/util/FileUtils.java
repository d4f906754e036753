package ru.ixrevia.fitnicely.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	/**
	 * App-specific directory for raw recordings; needs no storage permission. It may not exist yet.
	 */
	public static File getDefaultVideoFilesDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files dir takes over.
		return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
	}

	/**
	 * Returns the file itself if it does not exist, otherwise the first free "name_N.ext" beside it.
	 */
	public static File findSuitableFileName(File file) {
		if(!file.exists())
			return file;

		String name = file.getName();
		// The last dot counts: "clip.v1.mp4" gives "clip.v1" and ".mp4". A name with no dot gets
		// the suffix at its end.
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		String ext = dot < 0 ? "" : name.substring(dot);
		for(int i = 1; ; i++) {
			// For a bare name getParentFile is null, and new File(null, child) is relative like
			// the name itself. "clip.mp4" tries "clip_1.mp4", then "clip_2.mp4".
			File candidate = new File(file.getParentFile(), base + "_" + i + ext);
			if(!candidate.exists())
				return candidate;
		}
	}
}
