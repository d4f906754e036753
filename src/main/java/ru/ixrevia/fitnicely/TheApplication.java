/*
 * Sets up process-wide state at launch. It installs the crash reporter, loads or creates a
 * persistent device id, and restores the test mode flag. On a background thread it deletes small
 * files from the video directory. On Android 8.0 and later it registers the low-importance
 * "Processing" notification channel. The device id is assigned synchronously here, before any
 * activity runs.
 */
package ru.ixrevia.fitnicely;

import static ru.ixrevia.fitnicely.util.FileUtils.getDefaultVideoFilesDir;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.UUID;

import io.prover.cameralib.ErrorReporter;
import ru.ixrevia.fitnicely.model.DeviceIdProvider;
import ru.ixrevia.fitnicely.util.CrashlyticsErrorReporter;

public class TheApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		ErrorReporter.setReporter(new CrashlyticsErrorReporter());

		DeviceIdProvider deviceIdProvider = DeviceIdProvider.INSTANCE;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The first launch generates a random UUID and stores it. Later launches reuse the stored
		// value, so the id stays the same until the app's data is cleared.
		if(preferences.contains("deviceId"))
			deviceIdProvider.deviceId = preferences.getString("deviceId", null);
		else {
			deviceIdProvider.deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("deviceId", deviceIdProvider.deviceId).apply();
		}

		// The preference is read only when the flag is not already true. It is written by the
		// version-label taps in SelectAreaFragment.
		if(!Settings.IS_TEST)
			Settings.IS_TEST = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("testMode", false);

		// The directory scan and deletions run on the shared AsyncTask pool so they do not hold up
		// startup.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			// Remove files smaller than 128 KiB from the video directory
			File videoDir = getDefaultVideoFilesDir(TheApplication.this);

			if(!videoDir.exists())
				return;

			String[] fileNames = videoDir.list();

			// list() returns null when the path is not a directory or cannot be read.
			if(fileNames == null || fileNames.length <= 0)
				return;

			for(String name : fileNames) {
				File file = new File(videoDir, name);

				// The threshold is 128 * 1024 = 131072 bytes. A 100 KB file (102400 bytes) is
				// removed, while a 200 KiB file stays. The result of delete is ignored.
				if(file.length() < 128 * 1024)
					file.delete();
			}
		});

		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = getSystemService(NotificationManager.class);
			String name = getString(R.string.notification_channel_title);
			String description = getString(R.string.notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_LOW;
			// Notifications must use this same "Processing" id to be posted on this channel.
			NotificationChannel channel = new NotificationChannel("Processing", name, importance);
			channel.setDescription(description);

			// Disable notification lights
			channel.enableLights(false);
			// Public visibility lets the notification's full content show on the lock screen.
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			manager.createNotificationChannel(channel);
		}
	}
}
