/*
 * Hosts the app's navigation graph, keeps the navigation back stack across recreation by saving
 * and restoring it under the "navFrag" key, and locks or frees screen orientation to suit
 * whichever destination the user is on. A main-launch intent arriving at the running activity
 * returns the user to the area selection screen.
 */
package ru.ixrevia.fitnicely;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import ru.ixrevia.fitnicely.util.ntp.TimeSync;

public class MainActivity extends AppCompatActivity {
	public NavHostFragment navHostFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The host must be found before the saved state is restored and before the listener below
		// is attached, since both go through it.
		navHostFragment = (NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		TimeSync.getInstance().getReady(null, null);

		if(savedInstanceState != null && savedInstanceState.containsKey("navFrag"))
		{
			Bundle navState = savedInstanceState.getBundle("navFrag");
			navHostFragment.getNavController().restoreState(navState);
		}

		// Fires on each change to the host's child back stack. Filming and processing screens let
		// the system choose orientation, while the area screens are held to portrait. Any other
		// destination keeps whatever orientation was last requested.
		navHostFragment.getChildFragmentManager().addOnBackStackChangedListener(() -> {
			NavDestination currentDestination = navHostFragment.getNavController().getCurrentDestination();
			if(currentDestination == null)
				return;

			switch(currentDestination.getId()) {
				case R.id.FilmingFragment:
				case R.id.ProcessingFragment:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				case R.id.SelectAreaFragment:
				case R.id.AreaFragment:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					break;
				default:
					break;
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try {
			// Pops back to the area selection screen with inclusive set to false, so that screen
			// stays and everything above it is removed.
			if(Intent.ACTION_MAIN.equals(intent.getAction()))
				navHostFragment.getNavController().popBackStack(R.id.SelectAreaFragment, false);
		} catch(Exception ex) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBundle("navFrag", navHostFragment.getNavController().saveState());
	}
}
