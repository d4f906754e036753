/*
 * Drives the app's filming screen on the two cameras CameraHost sets up and checks the camera
 * library's command processor by reading its fields: its state number, its queue, the open device
 * and the renderer. Each test launches the app, navigates to the filming screen with a Bundle like
 * the area screen's, and waits until previewOn reports the expected camera before it acts. Camera
 * work runs on the processor's own threads, so every check after an action polls with a timeout
 * instead of asserting at once. The processor is a static singleton, so it is read again through
 * processor() each time rather than kept.
 */
package ru.ixrevia.fitnicely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.prover.cameralib.CameraSingletoneBasic;
import io.prover.cameralib.camera2.CameraConfigs;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.gl.CameraRendererBase;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.model.command.CameraOpenCancelException;
import io.prover.cameralib.model.command.CommandPromise;
import io.prover.cameralib.model.command.OpenCameraCommand;
import io.prover.cameralib.model.command.StartPreviewCommand;
import io.prover.cameralib.view.AutoFitTextureView;
import io.prover.cameralib.view.DefaultSurfaceHolder;
import ru.ixrevia.fitnicely.fragment.filming.FilmingFragment;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import standin.ApiStandIn;

/**
 * Job 5: the filming screen's camera preview, on the stand-in cameras (CameraHost).
 */
@RunWith(RobolectricTestRunner.class)
public class FilmingTest {
	/**
	 * JUnit builds a new test instance for each test, so each test starts with its own AppHost.
	 */
	private final AppHost host = new AppHost();

	/** Opens the filming screen for area 1234, as Start filming on the area screen does. */
	private FilmingFragment openFilming() throws Exception {
		Bundle args = new Bundle();
		// The area's code is 1234 and its server url comes from the running ApiStandIn;
		// previewStarts expects this area's name, "Riverside Rink, 1234", on screen.
		args.putParcelable("area", new ApiTarget("1234", ApiStandIn.get().url, 0, 0));
		args.putParcelable("filmingConfig", new FilmingConfig(false, 30000, 2000, null));
		// idle(0) runs the queued navigation, so the primary navigation fragment read next is the
		// filming screen.
		host.activity.navHostFragment.getNavController().navigate(R.id.FilmingFragment, args);
		AppHost.idle(0);
		return (FilmingFragment)host.activity.navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	private static CameraCommandProcessor<DefaultSurfaceHolder> processor() {
		// Returns null while no processor exists, for example straight after CameraHost.setUp has
		// cleared the singleton.
		return CameraSingletoneBasic.instance == null ? null : CameraSingletoneBasic.instance.processor;
	}

	/** The queue is idle in preview-running, with a configured session on that camera and a ready renderer. */
	private static boolean previewOn(String cameraId) {
		CameraCommandProcessor<DefaultSurfaceHolder> p = processor();
		// Nothing executing or queued means no later command can still change the camera, and the
		// id check means that during a switch the old camera's preview does not count.
		return p != null && p.executingCommand == null && p.commandQueue.isEmpty() && p.state == 7
				&& p.cameraDevice != null && p.cameraDevice.camera2Config.cameraId.equals(cameraId)
				&& p.cameraDevice.mVideoSession.mCameraVideoSession != null && p.surfacesHolder.isRendererReady();
	}

	@Test
	public void previewStarts() throws Exception {
		host.launch();
		FilmingFragment fragment = openFilming();
		// Allows up to 10 s for the camera open and the session set-up on the processor's threads.
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));
		assertTrue(AppHost.waitFor(() -> host.describe().contains("\"Riverside Rink, 1234\""), 5000));

		CameraRendererBase renderer = processor().surfacesHolder.mCameraRenderer;
		// A nonzero program name means the renderer's camera shader program was created.
		assertTrue(renderer.mProgramHolder.readCameraProgram.programName != 0);
		// a frame before the view has its texture: nothing is drawn to the screen yet
		CameraHost.frame(renderer.cameraTexture.mCameraInputTexture);
		CameraHost.showTexture(fragment.model.cameraModel.cameraControls.previewView);
		// The renderer builds its window surface after the listener call, off the test thread, so
		// the test waits for it before sending the second frame.
		assertTrue(AppHost.waitFor(() -> renderer.mScreenOutput != null && renderer.mScreenOutput.mWindowSurface != null, 5000));
		CameraHost.frame(renderer.cameraTexture.mCameraInputTexture);
		// Both frames are counted, the one before the screen texture existed and this one, so pos
		// reaches 2.
		assertTrue(AppHost.waitFor(() -> renderer.frameRateCounter.pos == 2, 5000));
		assertTrue(renderer.isAlive() && renderer.flags.ready);
	}

	@Test
	public void switchCameraGoesToTheOtherCameraAndBack() throws Exception {
		host.launch();
		openFilming();
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));
		// Kept so the test can check below that the switch ends the back camera's renderer rather
		// than reusing it.
		CameraRendererBase backRenderer = processor().surfacesHolder.mCameraRenderer;

		assertTrue(host.tap("switchCameraButton"));
		// The front camera is id 1 in CameraHost.
		assertTrue(AppHost.waitFor(() -> previewOn("1"), 10000));
		assertFalse(backRenderer.isAlive());
		assertTrue(host.tap("switchCameraButton"));
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));
	}

	/** After the camera opened, its disconnect still reaches the processor: the preview stops and the error is shown. */
	@Test
	public void disconnectedCameraStopsThePreview() throws Exception {
		host.launch();
		openFilming();
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));

		// The shadow camera manager reports a disconnect to the camera that is open.
		shadowOf((CameraManager)host.activity.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
		// Captured once, so the wait checks that this same processor went back to state 2 with no
		// device and no renderer.
		CameraCommandProcessor<DefaultSurfaceHolder> p = processor();
		assertTrue(AppHost.waitFor(() -> "Got camera error: Camera disconnected".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast()))
				&& p.executingCommand == null && p.state == 2 && p.cameraDevice == null && p.surfacesHolder.mCameraRenderer == null, 10000));
	}

	/** An open the device called off is tried again, and its success completes the promise the processor waits on. */
	@Test
	public void aCancelledOpenIsRetriedOnTheSamePromise() throws Exception {
		host.launch();
		FilmingFragment fragment = openFilming();
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));
		// A second open for the front camera, built by hand while the back camera's preview runs
		// and started with doCommand, outside the processor's queue.
		OpenCameraCommand open = new OpenCameraCommand(fragment.model.cameraModel.cameraControls,
				CameraConfigs.INSTANCE.getPreferredCamera(host.activity, CameraCharacteristics.LENS_FACING_FRONT).cameraInfo);
		CommandPromise promise = open.doCommand(processor());
		MyCameraDevice first = open.cameraDevice;
		// The cancel goes to the command's own error listener, as a device reports an open it
		// called off; the loop after it polls up to 500 × 10 ms = 5 s for the retry's new device
		// before the promise is checked.
		first.errorListener.onCameraError(first, new CameraOpenCancelException(1));
		// the retry opens again on the camera's worker before the first open is reported
		for(int i = 0; i < 500 && open.cameraDevice == first; i++)
			Thread.sleep(10);
		assertTrue(AppHost.waitFor(() -> promise.done && promise.error == null, 5000));
	}

	@Test
	public void refusedPermissionsShowTheCameraError() throws Exception {
		host.launch();
		// Denied after launch, so the filming screen finds them missing and asks for them.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO);
		openFilming();
		ShadowActivity activity = shadowOf(host.activity);
		assertTrue(AppHost.waitFor(() -> activity.getLastRequestedPermission() != null, 5000));

		ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
		// The activity gets the answer to its own request: both permissions refused, in the order
		// they were requested.
		host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Got camera error"));
		// The processor exists, but no device was opened.
		assertNull(processor().cameraDevice);
	}

	/** Flash and pinch zoom change the running session's request; the flash icon follows and the flash is remembered. */
	@Test
	public void flashAndZoomReachTheSession() throws Exception {
		host.launch();
		FilmingFragment fragment = openFilming();
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));
		// The flash starts off, so the first tap below turns the torch on.
		ImageButton flash = (ImageButton)host.find("flashButton");
		assertEquals(R.drawable.ic_flash_off_24dp, shadowOf(flash.getDrawable()).getCreatedFromResId());

		assertTrue(host.tap("flashButton"));
		assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
		// The mode is stored as the FlashMode enum's ordinal under "flashMode"; the default of -1
		// makes a missing key fail.
		assertEquals(FlashMode.Torch.ordinal(), PreferenceManager.getDefaultSharedPreferences(host.activity).getInt("flashMode", -1));
		// The icon and preference change at once on the tap, while the capture request changes on
		// the camera's thread, hence the wait.
		assertTrue(AppHost.waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(
				processor().cameraDevice.mVideoSession.mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE)), 5000));
		assertTrue(host.tap("flashButton"));
		assertEquals(R.drawable.ic_flash_off_24dp, shadowOf(flash.getDrawable()).getCreatedFromResId());
		assertTrue(AppHost.waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_OFF).equals(
				processor().cameraDevice.mVideoSession.mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE)), 5000));

		// spreading two fingers from 100 to 400 px apart zooms to the camera's maximum, 4x
		AutoFitTextureView view = fragment.model.cameraModel.cameraControls.previewView;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 0));
		// The second finger's pointer index 1 is packed into the action's index bits, as a real
		// ACTION_POINTER_DOWN carries it.
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 2, 100));
		view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 2, 400));
		// The active array is 4000 × 3000 in CameraHost; at 4x the crop is 1000 × 750 centred at
		// (2000, 1500), which gives x 1500 to 2500 and y 1125 to 1875.
		assertTrue(AppHost.waitFor(() -> new Rect(1500, 1125, 2500, 1875).equals(
				processor().cameraDevice.mVideoSession.mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION)), 5000));
	}

	/** Two fingers on a line, spacing px apart. */
	private static MotionEvent pinch(long time, int action, int pointers, float spacing) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for(int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer i sits at x = 50 + i × spacing on y = 50, so two pointers are exactly
			// spacing apart: 100 gives x 50 and 150.
			coords[i].x = 50 + i * spacing;
			coords[i].y = 50;
		}
		// Down time and event time are the same; the remaining arguments are metaState 0,
		// buttonState 0, precision 1 in x and y, and zero for device, edge flags, source and
		// flags.
		return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Leaving the screen stops the preview and closes the camera; coming back resumes it on the camera chosen. */
	@Test
	public void previewStopsAndResumesWithTheScreen() throws Exception {
		host.launch();
		FilmingFragment fragment = openFilming();
		assertTrue(AppHost.waitFor(() -> previewOn("0"), 10000));
		assertTrue(host.tap("switchCameraButton"));
		assertTrue(AppHost.waitFor(() -> previewOn("1"), 10000));
		CameraRendererBase renderer = processor().surfacesHolder.mCameraRenderer;

		// Pausing and stopping the activity must bring the processor back to state 2 with its
		// queue drained, the device closed and the renderer dropped.
		host.controller.pause().stop();
		CameraCommandProcessor<DefaultSurfaceHolder> p = processor();
		assertTrue(AppHost.waitFor(() -> p.executingCommand == null && p.commandQueue.isEmpty() && p.state == 2
				&& p.cameraDevice == null && p.surfacesHolder.mCameraRenderer == null, 10000));
		assertFalse(renderer.isAlive());

		// The screen's return asks for the preview once.
		shadowOf(p.workerHandler.getLooper()).pause();
		// With the worker's looper paused just above, the commands that start and resume queue
		// stay in commandQueue where they can be counted; unPause then lets them run.
		host.controller.start().resume();
		// Start and resume have both run before the count, so a request from each of them would
		// give 2.
		assertEquals(1, p.commandQueue.stream().filter(c -> c instanceof StartPreviewCommand).count());
		shadowOf(p.workerHandler.getLooper()).unPause();
		// The preview resumes on camera 1, the one switched to, not the default 0.
		assertTrue(AppHost.waitFor(() -> previewOn("1"), 10000));

		// The retained screen keeps no rotated-away activity, and its preview comes back.
		host.controller.recreate();
		// recreate makes a new activity, so the host's reference is refreshed from the controller.
		host.activity = host.controller.get();
		// The fragment from before the recreate is still the screen, so its camera model must hold
		// no reference to the destroyed activity as its context.
		assertFalse(fragment.model.cameraModel.context instanceof Activity);
		assertTrue(AppHost.waitFor(() -> previewOn("1"), 10000));
	}
}
