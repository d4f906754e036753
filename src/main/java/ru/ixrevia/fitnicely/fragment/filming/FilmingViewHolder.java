/*
 * Binds the filming layout to a FilmingModel. It places the camera preview view in its container
 * and wires the record, switch-camera and flash controls and the area label. It also registers a
 * recording start handler, a stop listener and the model's frame callbacks. Between its
 * lifecycle's ON_START and ON_STOP, a runnable reposts itself on the main thread every 66 ms. It
 * writes the NTP round trip and clock offset and, during a recording, the NTP times of the first
 * and last frames into a label that is visible only in test builds.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.prover.cameralib.ICameraControls2;
import io.prover.cameralib.model.FlashMode;
import io.prover.cameralib.model.TimeInfo;
import io.prover.cameralib.util.OrientationHelper;

import java.util.Locale;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.Settings;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.util.ntp.INtpProvider;

public class FilmingViewHolder implements LifecycleObserver {
    public final FilmingModel model;
    public final ViewGroup root;
    public final PressedTouchListener recordPressedTouchListener;
    public final ViewGroup cameraContainer;
    public final ImageButton recordButton;
    public final View switchCameraButton;
    public final View cancelButton;
    public final TextView timestampView;
    public final ImageButton flashButton;
    public final TextView areaNameView;
    public final RecordButtonDrawableHolder recordButtonDrawableHolder;
    public OrientationHelper orientationHelper;
    /**
     * Uses the main looper, so the runnable may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gates the timestamp loop. Clearing it makes the next run return without reposting.
     */
    public boolean working = false;
    /**
     * The timestamp loop reads this to choose the three-line format.
     */
    public boolean recording;
    public boolean shouldShowStopInfo;

    public final Runnable updateTimestampsRunnable = new Runnable() {
        @Override
        public void run() {
            if (!FilmingViewHolder.this.working){
                return;
            }

            INtpProvider ntpData = model.ntpData;
            // With no NTP data, nothing is drawn, but the loop still reposts and waits for it.
            if (ntpData != null) {
                TimeInfo firstFrameTimestamp = model.firstFrameTimestamp;
                TimeInfo lastFrameTimestamp = model.lastFrameTimestamp;
                String txt;
                if (recording && firstFrameTimestamp != null) {
                    long firstFrameNtpTime = ntpData.getNtpTimeForTimestamp(firstFrameTimestamp.getTimestampMs());
                    long lastFrameNtpTime;
                    // Until the last frame is known, the current wall-clock time stands in, so the
                    // end time keeps advancing.
                    if (lastFrameTimestamp == null) {
                        lastFrameNtpTime = ntpData.getNtpTimeForTimestamp(System.currentTimeMillis());
                    } else {
                        lastFrameNtpTime = ntpData.getNtpTimeForTimestamp(lastFrameTimestamp.getTimestampMs());
                    }
                    // Times print as seconds and milliseconds: 1234567 ms becomes "1234.567". %+d
                    // always shows the offset's sign, so an offset of 12 prints as "+12".
                    txt = String.format(
                            Locale.US,
                            "⇄%d Δ%+d\n" +
                                    "%d.%03d\n" +
                                    "%d.%03d",
                            ntpData.getRoundTripTime(),
                            ntpData.getClockOffset(),
                            // ntp first frame time
                            firstFrameNtpTime / 1000,
                            firstFrameNtpTime % 1000,
                            // ntp last frame time
                            lastFrameNtpTime / 1000,
                            lastFrameNtpTime % 1000
                    );
                    // Once the last frame is known, the text is set and the loop ends without
                    // reposting, which freezes the final times on screen.
                    if (lastFrameTimestamp != null) {
                        timestampView.setText(txt);
                        return;
                    }
                } else {
                    txt = String.format(Locale.US,
                            "⇄%d Δ%+d",
                            ntpData.getRoundTripTime(),
                            ntpData.getClockOffset());
                }
                timestampView.setText(txt);
            }
            // 66 ms gives about fifteen updates a second.
            handler.postDelayed(this, 66);
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        working = true;
        // Each ON_START restarts the loop that an earlier ON_STOP or a final frame ended.
        handler.post(updateTimestampsRunnable);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        working = false;
    }

    public FilmingViewHolder(final ViewGroup root,
                             FilmingModel model,
                             LifecycleOwner lifecycleOwner) {
        this.model = model;
        this.root = root;
        // Pressing the record button runs StartRecordingRunnable, and every release or cancel runs
        // StopRecordingRunnable.
        this.recordPressedTouchListener = new PressedTouchListener(
                4000L,
                new StartRecordingRunnable(this),
                new StopRecordingRunnable(model)
        );

        cameraContainer = root.findViewById(R.id.cameraContainer);
        recordButton = root.findViewById(R.id.recordButton);
        TextView pleaseRotateLabel = root.findViewById(R.id.pleaseRotateLabel);

        cancelButton = root.findViewById(R.id.cancel_button);
        switchCameraButton = root.findViewById(R.id.switchCameraButton);

        timestampView = root.findViewById(R.id.timestampView);
        flashButton = root.findViewById(R.id.flashButton);
        areaNameView = root.findViewById(R.id.areaNameView);

        // Clearing first leaves the preview as the container's only child.
        cameraContainer.removeAllViews();
        cameraContainer.addView(model.cameraModel.cameraControls.getPreviewView());
        // There is a single slot, so this replaces any start listener set before.
        model.cameraModel.recordingStartListener = new RecordingStartHandler(this);
        // Unlocks the orientation, lets the button start again and resets its look.
        ICameraControls2.OnRecordingStopListener recordingStopListener = new RecordingStopHandler(this);
        // The listener is a new object, so the contains check does not stop a second holder from
        // adding its own listener.
        if (!model.cameraModel.recordingStopListeners.contains(recordingStopListener)) {
            model.cameraModel.recordingStopListeners.add(recordingStopListener);
        }
        recordButton.setOnTouchListener(recordPressedTouchListener);
        switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));

        recordButtonDrawableHolder = new RecordButtonDrawableHolder(root.getContext());
        recordButton.setImageDrawable(recordButtonDrawableHolder.drawable);

        // Shows the icon for the flash mode the model already holds, which may have been restored
        // from preferences.
        setFlashMode(model.cameraModel.flashMode);
        lifecycleOwner.getLifecycle().addObserver(this);

        // Only the visibility depends on the test flag; the update loop runs either way.
        timestampView.setVisibility(Settings.IS_TEST ? View.VISIBLE : View.GONE);

        final Runnable displayAreaName = this::showAreaName;
        // With no area yet, the name part is empty, so code "A1" shows as ", A1".
        showAreaName();
        if (model.area == null) {
            // The loaded area is expected to come back through the listener, which is given
            // displayAreaName to redraw the label.
            FitNicelyTransport.INSTANCE.getArea(model.apiTarget.code, new AreaLoadedListener(model, displayAreaName));
        }

        if (Settings.IS_TEST) {
            TextView versionLabel = root.findViewById(R.id.versionLabel);
            versionLabel.setText("1.1.13");
            versionLabel.setVisibility(View.VISIBLE);
        }

        model.gotFirstRecordedFrameListener = new FirstFrameAnimationHandler(this);
        model.gotLastRecordedFrameListener = new LastFrameHandler(this);
    }

    public final void showAreaName() {
        areaNameView.setText(String.format("%s, %s",
                model.area == null ? "" : model.area.name,
                model.apiTarget.code));
    }

    public void setFlashMode(FlashMode flashMode) {
        // Resource ids are never 0, so 0 marks "no icon", and a mode without a case leaves the
        // current icon unchanged.
        int flashModeIcon = 0;
        switch (flashMode) {
            case Auto:
                flashModeIcon = R.drawable.ic_flash_auto_24dp;
                break;
            case On:
            case Torch:
                flashModeIcon = R.drawable.ic_flash_on;
                break;
            case Off:
                flashModeIcon = R.drawable.ic_flash_off_24dp;
                break;
        }
        if (flashModeIcon != 0) {
            flashButton.setImageResource(flashModeIcon);
        }
    }
}
