package ru.ixrevia.fitnicely;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import io.prover.cameralib.CameraSingletoneBasic;
import io.prover.cameralib.GotFrameIntervalCallback;
import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.TimeInfo;
import io.prover.cameralib.model.VideoCapabilitiesHelper;
import io.prover.cameralib.model.VideoFile;
import io.prover.cameralib.model.VideoRecorderOutput;
import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.model.command.StopRecordingCommand;
import ru.ixrevia.fitnicely.fragment.filming.FilmingFragment;
import ru.ixrevia.fitnicely.fragment.filming.FilmingModel;
import ru.ixrevia.fitnicely.util.ntp.TimeSync;
import standin.ApiStandIn;
import standin.SntpStandIn;

/**
 * Job 6: recording a clip on the filming screen, with camera frames and the recorder from CameraHost.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	private final AppHost host = new AppHost();
	private FilmingModel model;

	@After
	public void resetTimeServer() throws Exception {
		SntpStandIn.get().offsetMs = 0;
		TimeSync.instance = null;
	}

	/** Joins area 1234, picks the clip duration (spinner position) and starts filming; waits for the preview. */
	private void openFilming(int duration) throws Exception {
		// the time server is 90 s ahead, so the clip's times move by that much
		SntpStandIn.get().offsetMs = 90_000;
		TimeSync.instance = null;
		host.launch();
		AppHost.idle(1500);
		host.type("areaCodeLayout", "1234");
		host.tap("button_join");
		assertTrue(AppHost.waitFor(() -> host.find("startFilmingButton") != null, 5000));
		((Spinner)host.find("durationSpinner")).setSelection(duration);
		host.tap("startFilmingButton");
		model = ((FilmingFragment)shown()).model;
		assertTrue(AppHost.waitFor(() -> model.ntpData != null && processor().state == 7 && processor().commandQueue.isEmpty(), 30000));
	}

	private Fragment shown() {
		return host.activity.navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	private int destination() {
		return Navigation.findNavController(host.activity, R.id.nav_host_fragment).getCurrentDestination().getId();
	}

	private static CameraCommandProcessor<?> processor() {
		return CameraSingletoneBasic.instance.processor;
	}

	/** Three seconds held: the clip, its times on the time server's clock, goes to processing, which uploads it. */
	@Test
	public void aClipGoesToProcessingWithNtpTimes() throws Exception {
		openFilming(1);
		// the interval callback is given the first frame's time too
		TimeInfo[] first = new TimeInfo[1];
		GotFrameIntervalCallback forwarder = model.cameraModel.cameraControls.lastRecordedFrameCallback;
		model.cameraModel.cameraControls.lastRecordedFrameCallback = (start, last) -> forwarder.onGotFrame(first[0] = start, last);
		assertTrue(host.record(3000));
		assertTrue(AppHost.waitFor(() -> destination() == R.id.ProcessingFragment, 10000));
		assertSame(model.firstFrameTimestamp, first[0]);

		VideoFile clip = shown().getArguments().getParcelable("file");
		assertEquals(new Size(1080, 1920), clip.size);
		assertEquals(3000, clip.durationMs);
		assertEquals(model.ntpData.getNtpTimeForTimestamp(model.firstFrameTimestamp.timestampMs), clip.startMs);
		assertEquals(model.ntpData.getNtpTimeForTimestamp(model.lastFrameTimestamp.timestampMs), clip.endMs);
		assertEquals(90_000, clip.startMs - model.firstFrameTimestamp.timestampMs, 1000);
		assertTrue(clip.startMs < clip.endMs);
		// processing uploads the recorded file
		ApiStandIn standIn = ApiStandIn.get();
		assertTrue(AppHost.waitFor(() -> standIn.lastBuild() != null && clip.file.getName().equals(standIn.lastBuild().params.get("Name")), 10000));
		assertArrayEquals(Files.readAllBytes(clip.file.toPath()), standIn.lastBuild().clip);
	}

	/** An output released while it records is stopped first, so the clip is finished; with no HEVC encoder its rate is left unclamped. */
	@Test
	public void aRecordingOutputReleasedLeavesItsClip() throws Exception {
		CameraHost.setUp();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		VideoRecorderOutput output = new VideoRecorderOutput(file, new Size(1920, 1080), 0, null, null);
		output.prepareWithEx(new VideoCapabilitiesHelper());
		assertTrue(output.start());
		output.release();
		assertTrue(file.exists());
		assertEquals(4_665_600, new VideoCapabilitiesHelper().getBitrateFor(MediaRecorder.VideoEncoder.HEVC, new Size(1920, 1080)));
	}

	/** Let go within two seconds: the clip's file is deleted, filming goes on, and the button records again. */
	@Test
	public void aClipUnderTwoSecondsIsDroppedAndTheButtonRecordsAgain() throws Exception {
		openFilming(1);
		assertTrue(host.touch("recordButton", MotionEvent.ACTION_DOWN));
		assertTrue(AppHost.waitFor(() -> processor().isRecording(), 5000));
		File file = processor().videoRecorderHolder.output.getOutputFile();
		CameraHost.film(1800);
		assertTrue(host.touch("recordButton", MotionEvent.ACTION_UP));
		assertTrue(AppHost.waitFor(() -> model.lastFrameTimestamp != null && processor().state == 7
				&& processor().commandQueue.isEmpty() && !file.exists(), 10000));
		assertEquals(R.id.FilmingFragment, destination());

		assertTrue(host.record(2500));
		assertTrue(AppHost.waitFor(() -> destination() == R.id.ProcessingFragment, 10000));
	}

	/** With 10 s chosen, frames past 10 s stop the recording once, and the clip goes to processing. */
	@Test
	public void theDurationLimitStopsTheRecordingOnce() throws Exception {
		openFilming(0);
		assertTrue(host.touch("recordButton", MotionEvent.ACTION_DOWN));
		assertTrue(AppHost.waitFor(() -> processor().isRecording(), 5000));
		// the camera's worker holds the commands while frames pass the 10 s limit
		shadowOf(processor().workerHandler.getLooper()).pause();
		CameraHost.film(10500);
		assertEquals(1, processor().commandQueue.stream().filter(c -> c instanceof StopRecordingCommand).count());
		shadowOf(processor().workerHandler.getLooper()).unPause();

		assertTrue(AppHost.waitFor(() -> destination() == R.id.ProcessingFragment, 10000));
		assertTrue(((VideoFile)shown().getArguments().getParcelable("file")).durationMs > 10000);
	}

	/** Cancel goes back to the area screen, and the camera is let go. */
	@Test
	public void cancelReturnsToTheArea() throws Exception {
		openFilming(1);
		assertTrue(host.tap("cancel_button"));
		assertTrue(AppHost.waitFor(() -> destination() == R.id.AreaFragment && host.find("Riverside Rink") != null, 5000));
		assertTrue(AppHost.waitFor(() -> processor().state == 2 && processor().commandQueue.isEmpty(), 10000));
	}
}
