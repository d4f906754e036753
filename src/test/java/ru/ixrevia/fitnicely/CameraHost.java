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
import android.util.Range;
import android.util.Size;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

import io.prover.cameralib.CameraSingletoneBasic;

/**
 * The device's camera side under Robolectric: a back and a front camera in ShadowCameraManager, an
 * AVC encoder, and the camera and audio permissions granted. EGL14/GLES20 shadows stand in for the
 * GPU. Nothing produces camera frames or draws the preview view here, so frame() and showTexture()
 * do what the device would.
 */
public class CameraHost {
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		CameraManager manager = (CameraManager)app.getSystemService(Context.CAMERA_SERVICE);
		try {
			if(manager.getCameraIdList().length == 0) {
				shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90));
				shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));
			}
		} catch(CameraAccessException e) {
			throw new RuntimeException(e);
		}
		MediaFormat avc = new MediaFormat();
		avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
						.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
				.build());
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
		s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
		s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
				new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
		s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
		s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
		return c;
	}

	/** One camera frame into the texture, reported the way the camera's producer does. */
	public static void frame(SurfaceTexture texture) {
		ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
				ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
	}

	/** Gives the view its texture and reports it, as the view's first hardware draw does. */
	public static void showTexture(TextureView view) {
		SurfaceTexture texture = new SurfaceTexture(false);
		view.setSurfaceTexture(texture);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
	}
}
