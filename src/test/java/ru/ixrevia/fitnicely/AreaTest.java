package ru.ixrevia.fitnicely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AreaTest {
	final AppHost host = new AppHost();

	/** Starts the app, types the code and taps Join, as the user does. */
	void join(String code) {
		host.launch();
		AppHost.idle(1500);
		host.type("areaCodeLayout", code);
		host.tap("button_join");
	}

	String text(String id) {
		return ((TextView)host.find(id)).getText().toString();
	}

	int currentDestination() {
		return Navigation.findNavController(host.activity, R.id.nav_host_fragment).getCurrentDestination().getId();
	}

	@Test
	public void joinOpensTheAreaScreenWithItsCoverAndFilters() {
		join("1234");
		assertTrue(AppHost.waitFor(() -> host.find("areaTitleView") != null, 5000));
		assertEquals(R.id.AreaFragment, currentDestination());
		assertEquals("Riverside Rink", text("areaTitleView"));
		assertEquals("12 River Street", text("addressView"));
		assertTrue(AppHost.waitFor(() -> host.find("Plain") != null && host.find("Slow motion") != null, 5000));
		assertTrue(AppHost.waitFor(() -> ((ImageView)host.find("areaImageView")).getDrawable() != null, 5000));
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
		assertNull(host.find("areaTitleView"));
	}

	@Test
	public void unknownCodeShowsAnErrorAndStays() {
		join("0000");
		assertTrue(AppHost.waitFor(() -> "Error getting area".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
		assertEquals(R.id.SelectAreaFragment, currentDestination());
		assertNotNull(host.find("button_join"));
	}

	@Test
	public void theStoredMaxIntervalIsShownAgain() {
		// Start filming stores the chosen max interval under this key.
		PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
				.edit().putInt("maxIntervalMs", 4000).commit();
		join("1234");
		assertTrue(AppHost.waitFor(() -> host.find("areaTitleView") != null, 5000));
		assertEquals("4 s", ((Spinner)host.find("maxIntervalMillisecondsSpinner")).getSelectedItem());
		assertEquals("30 s", ((Spinner)host.find("durationSpinner")).getSelectedItem());
	}
}
