package ru.ixrevia.fitnicely;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.prover.cameralib.CameraSingletoneBasic;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.VideoFile;
import ru.ixrevia.fitnicely.fragment.processing.ProcessingFragment;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;
import standin.ApiStandIn;
import standin.SntpStandIn;

/**
 * Runs the app in Robolectric the way the device would: starts the stand-ins, points the settings at
 * them, launches MainActivity, and reads and drives what the screen shows. Used by the start and the tests.
 */
public class AppHost {
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public GalleryProvider gallery;

	/** Starts the stand-ins (once per process) and points the settings at them. */
	public static void startStandIns() {
		try {
			Settings.API_BASE = ApiStandIn.get().url + "/";
			Settings.NTP_HOST = SntpStandIn.get().host;
			CameraHost.setUp();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public MainActivity launch() {
		startStandIns();
		// Registered before the activity is built and set up.
		gallery = GalleryProvider.register();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs what the setup posted to the main looper.
		idle(0);
		return activity;
	}

	/** Lets the main looper run for the given virtual time. */
	public static void idle(long ms) {
		// Only the looper's virtual clock moves. Background threads get no real time from this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, giving background threads real time (bounded). */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// The timeout is wall-clock time. The condition is checked after each idle, so one that
		// already holds returns at once.
		long end = System.currentTimeMillis() + timeoutMs;
		while(true) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return true;
			if(System.currentTimeMillis() > end)
				return false;
			try {
				// The 10 ms sleeps give real time to threads that answer through the looper.
				Thread.sleep(10);
			} catch(InterruptedException e) {
				return false;
			}
		}
	}

	public View root() {
		return activity.getWindow().getDecorView();
	}

	/** The app's dialog that is shown over the screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog also returns a dismissed dialog, hence the isShowing check.
		return d != null && d.isShowing() ? d : null;
	}

	/** Finds a shown view by its id name or by its text, in a shown dialog first, as its window lies on top. */
	public View find(String idOrText) {
		View found = dialog() == null ? null : find(dialog().getWindow().getDecorView(), idOrText);
		return found != null ? found : find(root(), idOrText);
	}

	private View find(View v, String key) {
		// isShown covers ancestors too, so nothing below a hidden view is shown either.
		if(!v.isShown())
			return null;
		// Depth-first in child order, and the first match wins. contentEquals compares the
		// characters, so styled text matches too.
		if(key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView)v).getText())))
			return v;
		if(v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for(int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), key);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	public boolean tap(String idOrText) {
		View v = find(idOrText);
		// As a touch does, a view that takes no clicks passes the tap to its nearest clickable parent.
		while(v != null && !v.isClickable() && v.getParent() instanceof View)
			v = (View)v.getParent();
		// A disabled view takes the touch and does nothing with it.
		if(v == null || !v.isEnabled())
			return false;
		// performClick returns true only when a click listener ran.
		boolean done = v.performClick();
		idle(0);
		return done;
	}

	public boolean type(String idOrText, String text) {
		View v = find(idOrText);
		// A container given by id, such as a text input layout, stands for the first EditText
		// inside it.
		if(v instanceof ViewGroup)
			v = firstEditText((ViewGroup)v);
		if(!(v instanceof EditText))
			return false;
		((EditText)v).setText(text);
		idle(0);
		return true;
	}

	private static EditText firstEditText(ViewGroup g) {
		for(int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if(c instanceof EditText)
				return (EditText)c;
			if(c instanceof ViewGroup) {
				EditText e = firstEditText((ViewGroup)c);
				if(e != null)
					return e;
			}
		}
		return null;
	}

	public static String idName(View v) {
		// Generated ids have no resource entry and throw, so they read as null like NO_ID.
		if(v.getId() == View.NO_ID)
			return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch(Exception e) {
			return null;
		}
	}

	/** What the screen shows: one line per shown view that has an id or text, then a shown dialog's, and the latest toast. */
	public String describe() {
		StringBuilder out = new StringBuilder();
		describe(root(), out, false);
		if(dialog() != null) {
			out.append("dialog:\n");
			describe(dialog().getWindow().getDecorView(), out, true);
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if(toast != null)
			out.append("toast: ").append(toast).append('\n');
		return out.toString();
	}

	/** textOnly: only views that show text, leaving out the layout's containers (a dialog's). */
	private static void describe(View v, StringBuilder out, boolean textOnly) {
		if(!v.isShown())
			return;
		String id = idName(v);
		// The window's and the host's containers are not listed by name.
		if(id != null && id.matches("action_bar_root|content|nav_host_fragment"))
			id = null;
		CharSequence text = v instanceof TextView ? ((TextView)v).getText() : null;
		// A spinner shows its selected item, so that is its text.
		if(v instanceof Spinner && ((Spinner)v).getSelectedItem() != null)
			text = ((Spinner)v).getSelectedItem().toString();
		// && binds tighter than ||. A view with non-empty text is always listed. In textOnly mode,
		// only such views are listed.
		if(!textOnly && (id != null && !id.startsWith("mtrl") && !id.startsWith("text_input") || v instanceof TextureView) || text != null && text.length() > 0) {
			out.append(id != null ? id : "-").append(" [").append(v.getClass().getSimpleName()).append(']');
			if(text != null && text.length() > 0)
				out.append(" \"").append(text).append('"');
			// Compound buttons always show their state, and other Checkables only when checked.
			if(v instanceof Checkable && (v instanceof CompoundButton || ((Checkable)v).isChecked()))
				out.append(((Checkable)v).isChecked() ? " checked" : " unchecked");
			if(v instanceof ImageView && ((ImageView)v).getDrawable() == null)
				out.append(" (no image)");
			else if(v instanceof ImageView && shadowOf(((ImageView)v).getDrawable()).getCreatedFromResId() > 0)
				out.append(" (").append(v.getResources().getResourceEntryName(shadowOf(((ImageView)v).getDrawable()).getCreatedFromResId())).append(')');
			if(v instanceof TextureView)
				out.append(" ").append(CameraHost.preview());
			if(!v.isEnabled())
				out.append(" disabled");
			out.append('\n');
		}
		if(v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for(int i = 0; i < g.getChildCount(); i++)
				describe(g.getChildAt(i), out, textOnly);
		}
	}

	/** Lets the time pass as on a device: the app's clock moves on with real time. */
	public static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Each poll moves the app clock by 10 ms while at least 10 ms of real time passes, so the
		// app clock never runs ahead of real time. The extra 1000 ms keeps the timeout from
		// cutting the wait short.
		waitFor(() -> {
			idle(10);
			return System.currentTimeMillis() >= end;
		}, ms + 1000);
	}

	/**
	 * Joins the area with the code through the stand-in and opens the processing screen with the
	 * clip, as the filming screen does when a clip has been recorded; false when there is no area.
	 */
	public boolean openProcessing(String code, File clip) {
		GetAreaResponse[] joined = new GetAreaResponse[1];
		// The answer arrives through the callback. The one-slot array lets the lambda store it.
		FitNicelyTransport.INSTANCE.getArea(code, (request, response) -> joined[0] = response);
		if(!waitFor(() -> joined[0] != null, 10000))
			return false;
		long end = System.currentTimeMillis();
		// The times come from the wall clock: end is now, and the other is 10000 ms earlier.
		VideoFile file = new VideoFile(clip, Size.FullHD(), end - 10000, end, 10000);
		activity.navHostFragment.getNavController().navigate(R.id.ProcessingFragment,
				ProcessingFragment.createArguments(joined[0].area, file, new FilmingConfig(false, 30000, 3000, null)));
		idle(0);
		return true;
	}

	/** Puts a finger down on (MotionEvent.ACTION_DOWN) or lifts it from (ACTION_UP) the shown view. */
	public boolean touch(String idOrText, int action) {
		View v = find(idOrText);
		if(v == null)
			return false;
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same, at the view's centre, with no meta keys.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		idle(0);
		return true;
	}

	/** Holds the record button while the camera films for ms of the app's clock, then lets it go. */
	public boolean record(long ms) throws InterruptedException {
		if(!touch("recordButton", MotionEvent.ACTION_DOWN))
			return false;
		// The wait starts only after the finger is down.
		boolean started = waitFor(() -> CameraSingletoneBasic.instance.processor.isRecording(), 5000);
		CameraHost.film(ms);
		// touch runs before started is read, so the button is released even when recording never
		// started.
		return touch("recordButton", MotionEvent.ACTION_UP) && started;
	}
}
