/*
 * Robolectric tests of joining an area by its code. Each test drives the app through AppHost as a
 * user would, typing the code and tapping Join. It then checks the navigation destination, the
 * texts and filters shown, and what is stored in the default shared preferences. The area request
 * finishes off the main thread, so results are polled with waitFor rather than read right after a
 * tap.
 */
package ru.ixrevia.fitnicely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.ixrevia.fitnicely.fragment.filming.FilmingFragment;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.FilmingConfig;

@RunWith(RobolectricTestRunner.class)
public class AreaTest {
	/**
	 * JUnit makes a new test instance per test, so each test launches its own activity through a
	 * fresh host.
	 */
	final AppHost host = new AppHost();

	/** Starts the app, types the code and taps Join, as the user does. */
	void join(String code) {
		host.launch();
		AppHost.idle(1500);
		host.type("areaCodeLayout", code);
		host.tap("button_join");
	}

	String text(String id) {
		// A missing view yields null from find, and getText then throws, failing the test.
		return ((TextView)host.find(id)).getText().toString();
	}

	int currentDestination() {
		return Navigation.findNavController(host.activity, R.id.nav_host_fragment).getCurrentDestination().getId();
	}

	@Test
	public void joinOpensTheAreaScreenWithItsCoverAndFilters() {
		join("1234");
		// The title appears only after the join answer arrives, so it signals that the area screen
		// is up.
		assertTrue(AppHost.waitFor(() -> host.find("areaTitleView") != null, 5000));
		assertEquals(R.id.AreaFragment, currentDestination());
		assertEquals("Riverside Rink", text("areaTitleView"));
		assertEquals("12 River Street", text("addressView"));
		assertTrue(AppHost.waitFor(() -> host.find("Plain") != null && host.find("Slow motion") != null, 5000));
		assertTrue(AppHost.waitFor(() -> ((ImageView)host.find("areaImageView")).getDrawable() != null, 5000));
		// the filter row leaves room for the spinners, inside the window
		View spinner = host.find("maxIntervalMillisecondsSpinner");
		int[] at = new int[2];
		spinner.getLocationInWindow(at);
		// at[1] is the spinner's top in window coordinates; adding its height gives its bottom,
		// which must not pass the root's height.
		assertTrue(at[1] + spinner.getHeight() <= host.root().getHeight());
	}

	@Test
	public void oneFilterIsSelectedAtATimeAndLeaveReturnsToTheCode() {
		join("1234");
		assertTrue(AppHost.waitFor(() -> host.find("Slow motion") != null, 5000));
		CheckedTextView plain = (CheckedTextView)host.find("Plain");
		assertTrue(plain.isChecked());
		assertFalse(((CheckedTextView)host.find("Slow motion")).isChecked());

		host.tap("Slow motion");
		assertTrue(((CheckedTextView)host.find("Slow motion")).isChecked());
		assertFalse(((CheckedTextView)host.find("Plain")).isChecked());

		host.tap("leaveButton");
		assertTrue(AppHost.waitFor(() -> host.find("button_join") != null, 5000));
		assertEquals(R.id.SelectAreaFragment, currentDestination());
		// find skips views that are not shown, so null means the area screen is gone.
		assertNull(host.find("areaTitleView"));
	}

	@Test
	public void unknownCodeShowsAnErrorAndStays() {
		join("0000");
		// String.valueOf turns a missing toast into "null", so the comparison never throws.
		assertTrue(AppHost.waitFor(() -> "Error getting area".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
		assertEquals(R.id.SelectAreaFragment, currentDestination());
		assertNotNull(host.find("button_join"));
	}

	@Test
	public void aJoinAnsweredAfterRotationIsLetGo() {
		host.launch();
		AppHost.idle(1500);
		host.type("areaCodeLayout", "1234");
		// The device is rotated while the join request is still on its way.
		host.find("button_join").performClick();
		host.controller.recreate();
		// recreate destroys and rebuilds the activity, so the host must take the new one or find
		// would search the old window.
		host.activity = host.controller.get();
		// The condition is always false, so this simply runs the main looper for about a second of
		// real time, letting the first request's answer come back.
		AppHost.waitFor(() -> false, 1000);
		host.type("areaCodeLayout", "1234");
		host.tap("button_join");
		assertTrue(AppHost.waitFor(() -> host.find("areaTitleView") != null, 5000));
	}

	@Test
	public void theStoredMaxIntervalIsShownAgain() {
		// Start filming stores the chosen max interval under this key.
		PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
				.edit().putInt("maxIntervalMs", 4000).commit();
		join("1234");
		assertTrue(AppHost.waitFor(() -> host.find("areaTitleView") != null, 5000));
		// 4000 stored ms appears as "4 s"; duration has nothing stored here and shows "30 s".
		assertEquals("4 s", ((Spinner)host.find("maxIntervalMillisecondsSpinner")).getSelectedItem());
		assertEquals("30 s", ((Spinner)host.find("durationSpinner")).getSelectedItem());
	}

	@Test
	public void startFilmingHandsTheAreaAndTheChosenSettingsToFilming() {
		join("1234");
		assertTrue(AppHost.waitFor(() -> host.find("Slow motion") != null, 5000));
		host.tap("Slow motion");
		((Spinner)host.find("durationSpinner")).setSelection(2);
		((Spinner)host.find("maxIntervalMillisecondsSpinner")).setSelection(2);
		// Index 2 of each spinner picks the 60000 ms duration and the 4000 ms interval asserted
		// below; the tap navigates within its own idle, so no wait follows.
		host.tap("startFilmingButton");

		assertEquals(R.id.FilmingFragment, currentDestination());
		Fragment shown = ((NavHostFragment)host.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
				.getChildFragmentManager().getPrimaryNavigationFragment();
		assertTrue(shown instanceof FilmingFragment);
		// The area and the config reach FilmingFragment as parcelable arguments under these keys.
		Area area = shown.getArguments().getParcelable("area");
		assertEquals("1234", area.code);
		assertEquals("Riverside Rink", area.name);
		// the area's numeric zone "3" is three hours ahead of UTC
		assertEquals(3 * 3600 * 1000, area.timeZone.getRawOffset());
		FilmingConfig config = shown.getArguments().getParcelable("filmingConfig");
		assertEquals(60000, config.durationMs);
		assertEquals(4000, config.maxIntervalMilliseconds);
		assertFalse(config.mySound);
		assertEquals(8, config.filterId);

		// Each setting is kept under its own key; the max interval is the one shown again next time.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.activity);
		assertEquals(60000, prefs.getInt("duration", 0));
		assertEquals(4000, prefs.getInt("maxIntervalMs", 0));
		assertFalse(prefs.getBoolean("mySound", true));
	}
}
