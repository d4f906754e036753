package ru.ixrevia.fitnicely;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.prover.cameralib.CameraSingletoneBasic;
import io.prover.cameralib.model.command.CameraCommandProcessor;
import io.prover.cameralib.gl.CameraRendererBase;

/**
 * The device's camera side under Robolectric: a back and a front camera in ShadowCameraManager, an
 * AVC encoder, free storage, and the camera and audio permissions granted. EGL14/GLES20 shadows
 * stand in for the GPU. Nothing produces camera frames or draws the preview view here, so frame()
 * and showTexture() do what the device would; Texture and Recorder (registered in
 * robolectric.properties) give a frame its camera timestamp and leave the recorded clip's file, as
 * the device does.
 */
public class CameraHost {
	/**
	 * Grants both permissions, registers the two cameras, the encoder and the free space, and
	 * clears the camera singleton; call it before the app opens a camera.
	 */
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		CameraManager manager = (CameraManager)app.getSystemService(Context.CAMERA_SERVICE);
		try {
			// Cameras are added only to an empty list, so a second setUp in the same run does not
			// register ids "0" and "1" twice.
			if(manager.getCameraIdList().length == 0) {
				// Id "0" is the back camera and "1" the front one; the tests wait for the preview
				// on these ids.
				shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90));
				shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));
			}
		} catch(CameraAccessException e) {
			throw new RuntimeException(e);
		}
		MediaFormat avc = new MediaFormat();
		avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
		// The only AVC encoder known: it takes its input from a Surface and lists no profile
		// levels.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
						.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
				.build());
		// the storage the clips are recorded to has room: 4 GB free
		ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
		// A new process has no camera processor yet; Robolectric keeps statics between runs.
		CameraSingletoneBasic.instance = null;
	}

	private static CameraCharacteristics camera(int facing, int sensorOrientation) {
		CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics s = Shadow.extract(c);
		s.set(CameraCharacteristics.LENS_FACING, facing);
		s.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
		s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
		// Crop regions are relative to this 4000x3000 array: at the 4x maximum zoom the centred
		// crop is 1000x750, Rect(1500, 1125, 2500, 1875).
		s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
		s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
				new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
		s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
		s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
		return c;
	}

	/** One camera frame into the texture, taken now on the camera's clock, reported the way the camera's producer does. */
	public static void frame(SurfaceTexture texture) {
		((Texture)Shadow.extract(texture)).timestamp = SystemClock.elapsedRealtimeNanos();
		// Posted after the timestamp is stored, so the frame-available callback reads this frame's
		// time through Texture.getTimestamp().
		ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
				ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
	}

	/**
	 * The camera films for ms of the app's clock: a frame each 100 ms into the running renderer's
	 * texture, each drawn before the clock moves on.
	 */
	public static void film(long ms) throws InterruptedException {
		// Robolectric's choreographer would run a running animation (the record button's ring) to its end
		// at once, moving the clock with it; paused, the screen's frames follow the clock as on a device
		ShadowChoreographer.setPaused(true);
		// Inclusive of ms: film(1000) sends 11 frames, at 0, 100, ..., 1000, and moves the clock
		// 1100 ms.
		for(long t = 0; t <= ms; t += 100) {
			// Looked up again each pass, since a camera switch or a stop can replace or end the
			// renderer mid-film; frames go only to a live one.
			CameraRendererBase r = CameraSingletoneBasic.instance.processor.surfacesHolder.mCameraRenderer;
			if(r != null && r.isAlive()) {
				int drawn = r.frameRateCounter.pos;
				frame(r.cameraTexture.mCameraInputTexture);
				// Waits up to 200 x 10 ms, 2 s of real time, for the renderer's thread to count
				// the frame; if it does not, filming goes on without failing.
				for(int i = 0; i < 200 && r.frameRateCounter.pos == drawn; i++)
					Thread.sleep(10);
			}
			AppHost.idle(100);
		}
		ShadowChoreographer.setPaused(false);
		// the frame it had planned meanwhile is drawn
		AppHost.idle(ShadowChoreographer.getFrameDelay().toMillis());
	}

	/** Gives the view its texture and reports it, as the view's first hardware draw does. */
	public static void showTexture(TextureView view) {
		SurfaceTexture texture = new SurfaceTexture(false);
		view.setSurfaceTexture(texture);
		// An unmeasured view is 0x0; the listener is given at least 1x1.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
	}

	/** The texture's latest camera image: getTimestamp() gives the time frame() took it. */
	@Implements(SurfaceTexture.class)
	public static class Texture extends ShadowSurfaceTexture {
		/**
		 * Written by frame() on the test's thread and read on the renderer's thread.
		 */
		volatile long timestamp;

		@Implementation
		protected long getTimestamp() {
			return timestamp;
		}
	}

	/** The recorder leaves the clip at its output path when it stops, as a device's does. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				// 64 KiB of zeros, so the clip exists with a non-zero length once the recorder
				// stops; a failed write fails the test.
				Files.write(Paths.get(getOutputPath()), new byte[64 * 1024]);
			} catch(IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** What the camera preview is doing, as the screen shows it. */
	public static String preview() {
		// Before the library creates its singleton, or after setUp clears it, the preview counts
		// as stopped.
		CameraCommandProcessor<?> p = CameraSingletoneBasic.instance == null ? null : CameraSingletoneBasic.instance.processor;
		if(p == null || p.state != 7 || p.cameraDevice == null)
			return "(preview stopped)";
		return "(preview of camera " + p.cameraDevice.camera2Config.cameraId + ", flash "
				+ p.cameraDevice.mVideoSession.captureSessionConfig.flashMode + ")";
	}
}
