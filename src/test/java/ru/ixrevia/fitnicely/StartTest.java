package ru.ixrevia.fitnicely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixrevia.fitnicely.model.DeviceIdProvider;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	final AppHost host = new AppHost();

	@After
	public void resetTestMode() {
		Settings.IS_TEST = false;
	}

	/** A new process: static state is gone, the application starts again over the same preferences. */
	static void restartProcess() {
		DeviceIdProvider.INSTANCE.deviceId = null;
		Settings.IS_TEST = false;
		((TheApplication)ApplicationProvider.getApplicationContext()).onCreate();
	}

	@Test
	public void startsToSelectAreaWithJoinEnabledOnlyForACode() {
		String deviceId = DeviceIdProvider.INSTANCE.deviceId;
		assertNotNull(deviceId);

		host.launch();
		assertTrue(host.find("joinImageButton").isShown());
		assertEquals(null, host.find("button_join"));

		AppHost.idle(1500);
		assertEquals(View.GONE, host.activity.findViewById(R.id.joinImageButton).getVisibility());
		assertFalse(host.find("button_join").isEnabled());
		host.type("areaCodeLayout", "1234");
		assertTrue(host.find("button_join").isEnabled());
		host.type("areaCodeLayout", "");
		assertFalse(host.find("button_join").isEnabled());

		restartProcess();
		assertEquals(deviceId, DeviceIdProvider.INSTANCE.deviceId);
	}

	@Test
	public void eightTapsTurnOnTestModeWhichSurvivesARestart() {
		host.launch();
		for(int i = 0; i < 7; i++)
			host.tap("versionLabel");
		assertFalse(Settings.IS_TEST);
		assertEquals("1.1.13 (7)", ((android.widget.TextView)host.find("versionLabel")).getText().toString());

		host.tap("versionLabel");
		assertTrue(Settings.IS_TEST);
		assertEquals("1.1.13 (7)+t", ((android.widget.TextView)host.find("versionLabel")).getText().toString());

		restartProcess();
		assertTrue(Settings.IS_TEST);
		host.launch();
		assertEquals("1.1.13 (7)+t", ((android.widget.TextView)host.find("versionLabel")).getText().toString());
	}
}
