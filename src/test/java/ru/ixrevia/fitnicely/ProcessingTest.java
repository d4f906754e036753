/*
 * Drives the processing screen against the in-process ApiStandIn server, from a clip's upload
 * through the status polls to the result saved in the gallery, and checks what the screen, the
 * ProcessingService notifications and the server's recorded builds show. Polls are moved on with
 * AppHost.idle(1000), one poll interval each, and checks wait with AppHost.waitFor because replies
 * arrive on other threads. Builds for area 5555 fail once, which the error and retry tests use,
 * while area 1234 runs through. A new process is played by ServiceHost.reset, and the last two
 * tests call the transport's requests directly.
 */
package ru.ixrevia.fitnicely;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import io.prover.cameralib.camera2.Size;
import io.prover.cameralib.model.VideoFile;
import io.prover.cameralib.util.WriteableDocumentQ;
import ru.ixrevia.fitnicely.fragment.processing.ProcessingFragment;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.BuildId;
import ru.ixrevia.fitnicely.model.DeviceIdProvider;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.ProcessingService;
import ru.ixrevia.fitnicely.service.model.ProcessingModel;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.ExecuteRequestRunnable;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.base.ServerException;
import ru.ixrevia.fitnicely.transport.request.DownloadFitNicelyFileRequest;
import ru.ixrevia.fitnicely.transport.request.GetAreaRequest;
import ru.ixrevia.fitnicely.transport.request.UploadFileRequest;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {
	/**
	 * Field initialisers run for each test instance, so each test gets a fresh host and a shadow
	 * of that test's notification manager.
	 */
	final AppHost host = new AppHost();
	final Context app = ApplicationProvider.getApplicationContext();
	final ShadowNotificationManager notifications = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * Set by process(); tests that never call it leave it null.
	 */
	ApiStandIn standIn;

	@After
	public void resetTestMode() {
		// Settings.IS_TEST is static and Robolectric keeps statics between tests, so a test that
		// sets it must not leak it into the next one.
		Settings.IS_TEST = false;
	}

	/** Launches the app and opens the processing screen with a new clip, as filming would; returns its build. */
	ApiStandIn.Build process(String areaCode, File clip) throws Exception {
		host.launch();
		standIn = ApiStandIn.get();
		// The build count before opening, so the wait below sees this clip's new build and not an
		// earlier one.
		int builds = standIn.builds.size();
		assertTrue(host.openProcessing(areaCode, clip));
		assertTrue(AppHost.waitFor(() -> standIn.builds.size() > builds, 10000));
		// the upload's reply leads to the status polls
		assertTrue(shows("statusLabel", "Processing video"));
		// The build the wait above saw being added.
		return standIn.lastBuild();
	}

	File clip(String name) throws Exception {
		// 200 KiB seeded with the name's hash, so the same name always gives the same bytes, which
		// the tests compare byte for byte with what the server received.
		byte[] bytes = new byte[200 * 1024];
		new Random(name.hashCode()).nextBytes(bytes);
		// Kept in the app's files directory under the given name, which the upload sends as its
		// Name parameter.
		File file = new File(app.getFilesDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** The shown text of the view with the id, or null. */
	String text(String id) {
		View v = host.find(id);
		// Null covers a view that is not on screen; the cast assumes the id names a TextView.
		return v == null ? null : ((TextView)v).getText().toString();
	}

	boolean shows(String id, String text) {
		// Polls for up to 10 s because the labels are set from replies that arrive on other
		// threads.
		return AppHost.waitFor(() -> text.equals(text(id)), 10000);
	}

	/** Waits for the notification with the tag and id to have the title. */
	boolean notified(String tag, int id, String title) {
		return AppHost.waitFor(() -> {
			Notification n = notifications.getNotification(tag, id);
			// contentEquals compares the title by content, so a non-String CharSequence in the
			// extras still matches.
			return n != null && title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE));
		}, 10000);
	}

	ProcessingFragment fragment() {
		// The screen as currently shown; it changes when the activity is rebuilt, so the tests
		// call this again rather than keep the fragment.
		return (ProcessingFragment)host.activity.navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	@Test
	public void aClipGoesThroughToDone() throws Exception {
		File clip = clip("VID_20240101_1200.mp4");
		ApiStandIn.Build build = process("1234", clip);
		// The server got the clip's exact bytes, and its form parameters name the clip, its byte
		// size and the device.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), build.clip);
		assertEquals(clip.getName(), build.params.get("Name"));
		assertEquals(String.valueOf(clip.length()), build.params.get("Size"));
		assertEquals(DeviceIdProvider.INSTANCE.deviceId, build.params.get("DeviceId"));
		assertEquals("3000", build.params.get("MaxIntervalMilliseconds"));
		assertEquals("55.75", build.params.get("Latitude"));
		// the upload's progress reached the service
		assertEquals(1f, fragment().processingModel.serviceBinder.getProgress(), 0);

		// each status poll comes a second after the last reply
		AppHost.idle(1000);
		// The first status poll's reply.
		assertTrue(shows("statusLabel", "You are number 1 in queue"));
		// cancelled during the check and started again, the run polls on
		ProcessingModel run = ((ProcessingService)ServiceHost.services.get(ProcessingService.class.getName())).processingModels.get(0);
		// The flag set and the current step cancelled as a cancel would, then start() on the same
		// model; the labels that follow show that its polls go on.
		run.cancelled = true;
		run.currentStep.cancel();
		AppHost.idle(1000);
		run.start();
		AppHost.idle(1000);
		assertTrue(shows("statusLabel", "Processing video: VideoGathering"));
		// Each later poll reports more progress: 25%, then 75%, then the saved result.
		assertEquals("25%", text("progressText"));
		assertEquals("v" + build.id, text("serverVersionView"));
		AppHost.idle(1000);
		assertTrue(shows("progressText", "75%"));
		AppHost.idle(1000);
		assertTrue(shows("statusLabel", "Video saved to gallery"));
		// describe() lists the open dialog with its title.
		assertTrue(host.describe().contains("dialog:\nalertTitle [DialogTitle] \"Your video is ready\""));
		assertNull(host.find("cancelButton"));
		// nothing is notified while the screen is bound
		assertEquals(0, notifications.size());

		// The gallery entry's uri, which the viewer intent, the stored content and the share
		// intent must all carry.
		Uri result = fragment().model.downloadResult.resultUri;
		// the dialog's View, over the screen's, starts the viewer and closes the dialog
		host.tap("View");
		// The dialog lies over the screen, so tap("View") reaches the dialog's button.
		assertEquals(result, shadowOf(host.activity.getApplication()).getNextStartedActivity().getData());
		assertNull(AppHost.dialog());
		// Read back through the content resolver, which reaches GalleryProvider, so the gallery
		// file must hold the build's bytes.
		try(InputStream in = app.getContentResolver().openInputStream(result)) {
			assertArrayEquals(build.clip, in.readAllBytes());
		}
		// view shows once the preview has loaded
		assertTrue(AppHost.waitFor(() -> host.find("playButton") != null, 10000));
		host.tap("playButton");
		Intent view = shadowOf(host.activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(result, view.getData());
		host.tap("shareButton");
		// The share goes through a chooser, so the ACTION_SEND intent is the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(host.activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(result, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aServerErrorShowsAndRetryResumesTheBuildWhichCancelCancels() throws Exception {
		// resetTestMode turns it off again after the test.
		Settings.IS_TEST = true;
		// the area's builds fail once, at their second poll
		ApiStandIn.Build build = process("5555", clip("VID_20240101_1201.mp4"));
		AppHost.idle(1000);
		assertTrue(shows("statusLabel", "You are number 1 in queue"));
		AppHost.idle(1000);
		// The label carries no detail after the colon; the toast and the logger carry the server's
		// message and its code 200.
		assertTrue(shows("statusLabel", "Error processing file: "));
		assertEquals("Error processing file: Error processing video", ShadowToast.getTextOfLatestToast());
		assertTrue(text("logger").contains("ServerException: 200\nError processing video"));
		assertNull(host.find("cancelButton"));

		int builds = standIn.builds.size();
		// Retry must reuse the failed build: the server's build count stays the same and polling
		// picks up at Merging.
		host.tap("retryButton");
		assertNull(host.find("retryButton"));
		AppHost.idle(1000);
		assertTrue(shows("statusLabel", "Processing video: Merging"));
		assertEquals(builds, standIn.builds.size());

		host.tap("cancelButton");
		// Cancel reaches the server for this build and finishes the activity.
		assertTrue(AppHost.waitFor(() -> build.cancelled, 10000));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void anErrorAndTheResultAreKeptForTheScreenToShowWhenItBindsAgain() throws Exception {
		File clip = clip("VID_20240101_1202.mp4");
		ApiStandIn.Build build = process("5555", clip);

		// in the background the screen is unbound, and the service's notification follows the build
		host.controller.pause().stop();
		// With the activity stopped, the screen is unbound and the progress goes to notification
		// 1000 instead.
		assertTrue(notified(null, 1000, "Processing video"));
		AppHost.idle(1000);
		assertTrue(AppHost.waitFor(() -> "You are number 1 in queue".contentEquals(
				notifications.getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT)), 10000));
		AppHost.idle(1000);
		// On the error, progress notification 1000 is removed and an error notification is posted
		// with the clip's name as tag and id 3000.
		assertTrue(notified(clip.getName(), 3000, "Error processing file: "));
		assertNull(notifications.getNotification(1000));

		host.controller.restart().resume();
		assertTrue(shows("statusLabel", "Error processing file: "));
		host.tap("retryButton");
		// Retry, then back to the background, so the result arrives only through notification
		// 2000.
		host.controller.pause().stop();
		AppHost.idle(1000);
		assertTrue(notified(null, 1000, "Processing video: Merging"));
		AppHost.idle(1000);
		assertTrue(notified(clip.getName(), 2000, "Your video is ready"));
		assertNull(notifications.getNotification(1000));

		// a new process: only what was kept remains
		ServiceHost.reset();
		// the system restarts the sticky service there without an intent
		ServiceHost.service(new Intent(app, ProcessingService.class)).onStartCommand(null, 0, 1);
		// The restart above passes a null intent and start id 1, the way the system restarts a
		// sticky service.
		host.controller.restart().resume();
		assertTrue(shows("statusLabel", "Video saved to gallery"));
		DownloadFitNicelyFileResult result = fragment().model.downloadResult;
		// The result shown is the one kept from before the reset, for this same build.
		assertEquals(build.id, result.buildId.buildId);
		assertTrue(host.find("shareButton") != null);

		// the screen comes back from its saved state in a new process: the kept result is not processed again
		Bundle state = new Bundle();
		// Saved and destroyed, with the services reset and the started services cleared, so only
		// the bundle carries the screen into the new activity.
		host.controller.pause().stop().saveInstanceState(state).destroy();
		ServiceHost.reset();
		shadowOf((Application)app).clearStartedServices();
		// setup(state) creates the activity from the saved bundle.
		host.controller = Robolectric.buildActivity(MainActivity.class).setup(state);
		host.activity = host.controller.get();
		assertTrue(shows("statusLabel", "Video saved to gallery"));
		// No service was started again, so the kept result was not processed a second time.
		assertNull(shadowOf((Application)app).getNextStartedService());
	}

	@Test
	public void aFailedResultDownloadIsAnErrorWithTheServersAnswerAndWritesNothingToTheGallery() throws Exception {
		host.launch();
		Exception[] error = new Exception[1];
		// Called straight on the transport for build "nobody" 1, for which the server has no
		// result; the listener wrapper only records the error.
		new DownloadFitNicelyFileRequest(FitNicelyTransport.INSTANCE.client, new ApiTarget("1234", ApiStandIn.get().url, 0, 0),
				new BuildId("nobody", 1), new WriteableDocumentQ(app, "VID_20240101_1203.mp4", null, null, 0, 0),
				new INetworkRequestListener.ListenerWrapper<>(null, null, (request, e) -> error[0] = e, null)).execute();
		assertTrue(AppHost.waitFor(() -> error[0] != null, 10000));
		// The server's 404 and its message reach the listener as a ServerException, and the
		// gallery stays without entries.
		assertEquals(404, ((ServerException)error[0]).errorCode);
		assertTrue(error[0].getMessage().contains("Result not ready"));
		assertTrue(host.gallery.entries.isEmpty());
	}

	@Test
	public void requestsWithoutAListenerRunToTheirEndAndARawUploadKeepsItsUrl() throws Exception {
		host.launch();
		// The request has a null listener, so its reply has no one to report to.
		GetAreaRequest request = new GetAreaRequest(FitNicelyTransport.INSTANCE.client, "1234", null);
		request.execute();
		// status is set once the reply arrives, before the post to the main thread that the pass
		// below lets run.
		assertTrue(AppHost.waitFor(() -> request.status == 200, 10000));
		// the reply's post to the main thread
		AppHost.pass(300);
		// Running the request's runnable again must still end with finished set, even without a
		// listener to call.
		new ExecuteRequestRunnable(request).run();
		assertTrue(request.finished);

		File clip = clip("VID_20240101_1204.mp4");
		UploadFileRequest upload = new UploadFileRequest(FitNicelyTransport.INSTANCE.client, new ApiTarget("1234", ApiStandIn.get().url, 0, 0),
				new VideoFile(clip, Size.FullHD(), 0, 10000, 10000), null, "device", new FilmingConfig(false, 30000, 3000, null), null);
		// a raw upload without parameters is sent to its url as it is
		upload.parameters.clear();
		// With no parameters the built request's url is siteUrl exactly, with nothing appended.
		assertEquals(upload.siteUrl, upload.createRequest().url().toString());
	}
}
