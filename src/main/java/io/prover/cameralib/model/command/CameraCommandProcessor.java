/*
 * Runs camera commands one at a time on a dedicated camera thread, taking them from a deque whose
 * head is the command in progress. processCommand first expands prerequisites ahead of the head,
 * then runs doCommand; a null promise finishes at once, otherwise completion arrives through the
 * promise callbacks. onCommandDone pops the head, records the camera device or preview command,
 * advances the state number and schedules the next step, while onErrorExecutingCommand drops the
 * whole queue and rebuilds the state from the device.
 */
package io.prover.cameralib.model.command;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.CameraSingletoneBasic;
import io.prover.cameralib.CameraSingletoneBasicContext;
import io.prover.cameralib.CameraSingletoneBasicReleaseRunnable;
import io.prover.cameralib.ErrorReporter;
import io.prover.cameralib.camera2.MyCameraDevice;
import io.prover.cameralib.camera2.VideoSessionWrapper;
import io.prover.cameralib.model.CameraSessionConfig;
import io.prover.cameralib.model.MediaRecorderVideoOutput;
import io.prover.cameralib.model.VideoRecorderHolder;
import io.prover.cameralib.view.DefaultSurfaceHolder;
import io.prover.cameralib.view.SurfacesHolderBase;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import ru.ixrevia.fitnicely.fragment.filming.CameraErrorToast;

public class CameraCommandProcessor<S extends SurfacesHolderBase> {
    public volatile CameraControls<S> controls;
    public MyCameraDevice cameraDevice;
    public final Handler foregroundHandler;
    public final Handler workerHandler;
    public final HandlerThread cameraThread;
    /**
     * The head stays in place while it runs; prerequisites and post-run commands go in front,
     * posted commands at the back.
     */
    public final LinkedBlockingDeque<CameraCommand<S>> commandQueue;

    public final VideoRecorderHolder videoRecorderHolder;

    /**
     * When a reporter is set, a failed recorder creation is recorded and reports flushed to
     * Crashlytics, then the same exception is rethrown, so callers see the same error either way.
     */
    public MediaRecorderVideoOutput createVideoOutput(CameraSessionConfig sessionConfig, File fileToRecord) throws Exception {
        if (ErrorReporter.sReporter == null) {
            return videoRecorderHolder.create(sessionConfig, fileToRecord, controls);
        }
        else {
            try {
                return videoRecorderHolder.create(sessionConfig, fileToRecord, controls);
            }
            catch (Exception ex) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(ex);
                crashlytics.sendUnsentReports();
                throw ex;
            }
        }
    }

    public final S surfacesHolder;
    public int state;

    /**
     * States 6 and above count as previewing, which includes 7 (preview running) and 12
     * (recording).
     */
    public boolean isPreviewRunning()
    {
        return this.state >= 6;
    }

    public boolean isRecording()
    {
        return this.state == 12;
    }


    /**
     * Starts the camera HandlerThread here, so each processor owns one thread until
     * DestroyCameraModelCommand quits it.
     */
    public CameraCommandProcessor(CameraSingletoneBasicContext basicContext)
    {
        this.foregroundHandler = new Handler(Looper.getMainLooper());
        this.commandQueue = new LinkedBlockingDeque<>();
        this.state = 0;

        this.cameraThread = new HandlerThread("Camera thread");
        this.cameraThread.start();
        this.workerHandler = new Handler(this.cameraThread.getLooper());
        this.videoRecorderHolder = new VideoRecorderHolder(new RecorderPreparationErrorListener(this));
        // Create surface holder
        this.surfacesHolder = (S) new DefaultSurfaceHolder(basicContext.context, this);
    }

    /**
     * Appends in argument order, then posts one processCommand; if a command is already executing
     * that call returns without effect and the queue advances from onCommandDone instead.
     */
    public void postCommands(CameraCommand ...commands)
    {
        for (CameraCommand command : commands) {
            this.commandQueue.offerLast(command);
        }

        this.workerHandler.post(this::processCommand);
    }

    /**
     * Walks the list backwards with offerFirst so it keeps its order at the head: for [A, B], B is
     * inserted first, then A, giving A, B, then the old head.
     */
    public final void pushCommandsFront(List<CameraCommand<S>> commands)
    {
        if (commands != null)
        {
            for (int i = commands.size() - 1; i >= 0; --i)
            {
                commandQueue.offerFirst(commands.get(i));
            }
        }
    }

    /**
     * Volatile because setControls reads it from outside the camera thread.
     */
    public volatile CameraCommand executingCommand = null;
    public StartPreviewCommand currentStartPreviewCommand = null;

    public final void processCommand()
    {
        CameraCommand command = this.commandQueue.peekFirst();
        // peekFirst leaves the command queued, so repeated posts see it again; comparing with
        // executingCommand keeps it from running twice.
        if (command == null || command == executingCommand)
            return;

        List<CameraCommand<S>> prerequisites = command.createPrerequisites(this);
        if (prerequisites != null && prerequisites.size() > 0)
        {
            pushCommandsFront(prerequisites);
            processCommand();
            return;
        }

        executingCommand = command;
        CommandPromise promise;
        try {
            promise = command.doCommand(this);
        }
        catch (Exception e)
        {
            onErrorExecutingCommand(null, command, e);
            return;
        }

        // A null promise means the work finished synchronously, so completion runs now on the
        // camera thread.
        if (promise == null) {
            onCommandDone(null, command);
        }
        else
        {
            // A promise that already finished gets its callback invoked right away
            CommandPromise.OnDoneCallback onDone = donePromise -> onCommandDone(donePromise, command);
            boolean done;
            // The done flag is read under the same lock the promise uses when completing, so
            // completion is either seen here or delivered through the callback, never both. A
            // promise that already failed is done too, but goes only to the error path below.
            synchronized (promise)
            {
                done = promise.done && promise.error == null;
                promise.onDoneCallback = onDone;
            }
            if (done)
            {
                // On the promise's own thread the callback runs inline; otherwise it is posted
                // there, so completion handling runs on responseHandler's thread.
                if (Thread.currentThread() == promise.responseHandler.getLooper().getThread())
                    onDone.onDone(promise);
                else
                    promise.responseHandler.post(() -> onDone.onDone(promise));
            }

            CommandPromise.OnErrorCallback onError = (failedPromise, e) -> onErrorExecutingCommand(failedPromise, command, e);
            Exception error;
            // Reading error in the same block that installs the callback means a failure landing
            // before it is picked up here and one landing after goes through the callback.
            synchronized (promise)
            {
                promise.onErrorCallback = onError;
                error = promise.error;
            }
            if (error != null)
            {
                if (Thread.currentThread() == promise.responseHandler.getLooper().getThread())
                    onError.onErrorExecutingCommand(promise, error);
                else
                    promise.responseHandler.post(() -> onError.onErrorExecutingCommand(promise, error));
            }
        }
    }

    /**
     * Called once a command succeeds; detaching the promise callbacks means a later notify on the
     * same promise finds no callback.
     */
    public final void onCommandDone(CommandPromise promise, CameraCommand<S> command)
    {
        if (promise != null) {
            promise.onDoneCallback = null;
            promise.onErrorCallback = null;
        }

        executingCommand = null;
        // The processor keeps the opened device and the last started preview command; close and
        // stop-preview clear them again.
        if (command instanceof OpenCameraCommand)
        {
            this.cameraDevice = ((OpenCameraCommand) command).cameraDevice;
        }
        else if (command instanceof CloseCameraCommand)
        {
            cameraDevice = null;
        }
        else if (command instanceof StartPreviewCommand)
        {
            currentStartPreviewCommand = (StartPreviewCommand)command;
        }
        else if (command instanceof StopPreviewCommand)
        {
            currentStartPreviewCommand = null;
        }

        // Removes the finished command, which stayed at the head while it ran.
        commandQueue.removeFirst();
        // State advances before post-run commands are queued, so their prerequisites are computed
        // from the new state when they reach the head.
        state = command.updateState(state);
        pushCommandsFront(command.createPostRunCommands(this));


        if (workerHandler.getLooper().getThread().isAlive())
            workerHandler.post(this::processCommand);
    }

    /**
     * Any failure aborts all queued work: the queue is cleared, the running command flagged
     * cancelled, and the state rebuilt from what the device reports.
     */
    public final void onErrorExecutingCommand(CommandPromise promise, CameraCommand command, Exception error)
    {
        Log.e("CameraCommand", "onErrorExecutingCommand: ", error);
        if (promise != null) {
            promise.onDoneCallback = null;
            promise.onErrorCallback = null;
        }

        commandQueue.clear();
        if (executingCommand != null)
        {
            synchronized (executingCommand)
            {
                executingCommand.cancelled = true;
            }
        }
        executingCommand = null;
        // Example: a device whose video session is running while the surfaces holder is not
        // recording yields state 7; a device with no running session yields 4; no device yields 2.
        if (this.cameraDevice != null)
        {
            VideoSessionWrapper videoSession = this.cameraDevice.mVideoSession;
            if (videoSession != null && videoSession.sessionRunning)
            {
                if (surfacesHolder.isRecording())
                    state = 12; // recording
                else
                    state = 7; // preview running
            }
            else
            {
                state = 4; // camera open
            }
        }
        else
        {
            state = 2; // camera closed
        }


        // The listener comes from the processor's current controls, or from the failing command's
        // controls when none are attached, and is called through runOnMainThread.
        CameraControls<S> currentControls = this.controls;
        if (currentControls != null) {
            CameraErrorToast errorListener = currentControls.cameraErrorListener;
            if (errorListener != null)
                currentControls.runOnMainThread(() -> errorListener.onCameraError(error));
        }
        else if (command.controls != null)
        {
            CameraErrorToast errorListener = command.controls.cameraErrorListener;
            if (errorListener != null)
                command.controls.runOnMainThread(() -> errorListener.onCameraError(error));
        }
    }

    /**
     * Replacing the controls winds down the old ones: cancels the running command, remembers the
     * current preview command if auto-resume is on, queues a preview stop and a callback
     * unregistration, detaches the old controls from this processor and schedules a release
     * runnable 5000 ms later.
     */
    public void setControls(CameraControls<S> controls)
    {
        if (this.controls != null) {
            // Read once: the camera thread may clear the field after the check.
            CameraCommand command = executingCommand;
            if (command != null) {
                synchronized (command) {
                    command.cancelled = true;
                }
            }

            CameraControls<S> oldControls = this.controls;
            // True when new controls replace the old; the stop command receives the inverse, so
            // passing null controls gives it true.
            boolean shouldAwait = controls != null;
            if (oldControls.autoResumePreviewAfterPaused) {
                oldControls.restoreToPreviewCommand = currentStartPreviewCommand;
            }
            postCommands(new StopPreviewCommand<>(oldControls, !shouldAwait), new RegisterControlsCallbacksCommand(null));
            synchronized (oldControls) {
                oldControls.commandProcessor = null;
            }
            CameraSingletoneBasic cameraSingletone = (CameraSingletoneBasic) oldControls.cameraSingletone;
            cameraSingletone.handler.postDelayed(new CameraSingletoneBasicReleaseRunnable(cameraSingletone,
                    System.currentTimeMillis()), 5000L);
        }

        this.controls = controls;
    }
}
