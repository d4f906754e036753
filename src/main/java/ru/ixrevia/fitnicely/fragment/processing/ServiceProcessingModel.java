/*
 * Connects the processing screen to a bound processing service. attach stores the shared model and
 * binds; when the binder arrives, setBinder registers this object for the binder's callbacks and,
 * if a view holder is set, onAllConnected replays the service's current step onto it. Later
 * callbacks update the view holder and write retry data or the result into the model, skipping
 * whatever is null. detach releases the binder and unbinds.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import androidx.appcompat.app.AlertDialog;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.service.IProcessingBinder;
import ru.ixrevia.fitnicely.service.ProcessingService;
import ru.ixrevia.fitnicely.service.model.IProcessingCallbacks;
import ru.ixrevia.fitnicely.service.model.RetryData;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class ServiceProcessingModel implements IProcessingCallbacks {
    /**
     * Every callback skips screen updates while this is null.
     */
    public ProcessingViewHolder viewHolder;
    /**
     * detach unbinds only while this is true.
     */
    public boolean mServiceBound = false;
    public IProcessingBinder serviceBinder;
    /**
     * Set by attach; results, retry data and the dialog flag are written into it.
     */
    public ProcessingModel data;

    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServiceBound = true;
            setBinder((IProcessingBinder) binder);
        }
        // Reached when the service connection is lost; setBinder(null) lets the old binder run
        // beforeUnbind.
        public void onServiceDisconnected(ComponentName name) {
            setBinder(null);
            mServiceBound = false;
        }
    };

    /**
     * Catches the screen up with the service's step: 0 starts processing, 1 and 3 show a float
     * progress, 2 shows an upload status object, and 4 and 5 show a finished result if one exists.
     */
    public final void onAllConnected() {
        int currentStep = serviceBinder.getCurrentStep();
        switch (currentStep) {
            case 0:
                // nothing is running yet: start processing in the service
                Context applicationContext = serviceBinder.getApplicationContext();
                applicationContext.startService(ProcessingService.getIntent(applicationContext, data.videoFile,
                        data.area, data.filmingConfig));
                break;
            case 2:
                viewHolder.onStepStart(currentStep);
                UploadFileResult uploadFileResult = serviceBinder.getProgressObject();
                if(uploadFileResult != null) {
                    viewHolder.updateProcessingStatus(uploadFileResult);
                }
                break;
            case 1:
            case 3:
                viewHolder.onStepStart(currentStep);
                viewHolder.setProgress(serviceBinder.getProgress());
                break;
            case 4:
                DownloadFitNicelyFileResult finishedResult = serviceBinder.getResult(data.videoFile);
                if(finishedResult != null) {
                    onProcessingDone(data.videoFile, finishedResult);
                }
                break;
            // Step 5 prefers a finished result and only without one falls back to retry data,
            // reporting an error with no exception.
            case 5:
                DownloadFitNicelyFileResult result = serviceBinder.getResult(data.videoFile);
                if(result != null) {
                    onProcessingDone(data.videoFile, result);
                    break;
                }

                RetryData retryData = serviceBinder.getRetryData(data.videoFile);
                if(retryData != null) {
                    onError(retryData, null);
                }
                break;
            default: break;
        }
    }

    @Override
    public void onError(RetryData retryData, Exception e) {
        if (data != null) {
            data.retryData = retryData;
        }
        if (viewHolder != null) {
            switch (retryData.currentStep) {
                case 1:
                    viewHolder.onError(e, viewHolder.root.getContext().getString(R.string.errorUploadingFile));
                    break;
                case 2:
                    viewHolder.onError(e, viewHolder.root.getContext().getString(R.string.errorProcessingFile));
                    break;
                case 3:
                    viewHolder.onError(e, viewHolder.root.getContext().getString(R.string.errorDownloadingFile));
                    break;
            }
        }
    }

    @Override
    public void onProcessing(VideoFile videoFile, int statusCode, UploadFileResult progressObject) {
        if (viewHolder != null) {
            viewHolder.updateProcessingStatus(progressObject);
        }
    }

    @Override
    public void onProcessingDone(final VideoFile videoFile, final DownloadFitNicelyFileResult result) {
        boolean showDialog = false;
        if (data != null) {
            if (data.downloadResult == null || !(data.downloadResult.target instanceof Area)) {
                data.downloadResult = result;
            }
            showDialog = !data.dialogShown;
        }
        if (viewHolder != null) {
            viewHolder.setCompleted(result);
            if (showDialog) {
                final Context context = viewHolder.root.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.videoCompletedTitle)
                        .setMessage(R.string.videoCompletedMessage)
                        .setPositiveButton("View", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the result in an external player with temporary read
                                // permission on its URI; OK just closes the dialog.
                                Uri uri = result.resultUri;
                                context.startActivity(new Intent(Intent.ACTION_VIEW)
                                                .setDataAndType(uri, "video/mp4")
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                            }
                        })
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                data.dialogShown = true;
            }
        }
    }

    @Override
    public void onProgress(VideoFile videoFile, int stage, final float progress) {
        if (viewHolder != null) {
            viewHolder.setProgress(progress);
        }
    }

    @Override
    public void onStepStart(VideoFile videoFile, int stage) {
        if (viewHolder != null) {
            viewHolder.onStepStart(stage);
        }
    }

    /**
     * Binds to the service for the model's file; its state is replayed once the binder arrives.
     */
    public void attach(Context context, ProcessingModel model) {
        // Stored before binding because setBinder reads the model's area, video and config as soon
        // as the connection arrives.
        data = model;
        context.bindService(ProcessingService.getIntent(context, model.videoFile, model.area, model.filmingConfig),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding does not call onServiceDisconnected, so the binder is let go here first.
     */
    public void detach(Context context) {
        if (mServiceBound) {
            setBinder(null);
            mServiceBound = false;
            // The flag is cleared first, so a repeated detach does nothing.
            context.unbindService(mServiceConnection);
        }
    }

    /**
     * A new binder learns which area, video and config this screen is for and gets this object for
     * all five callback kinds; null makes the previous binder run beforeUnbind, so a previous
     * binder must exist.
     */
    public void setBinder(IProcessingBinder binder) {
        IProcessingBinder unbindingServiceBinder = serviceBinder;
        serviceBinder = binder;
        if(binder != null) {
            binder.onBind(data.area, data.videoFile, data.filmingConfig);
            binder.setOnStepStartCallback(this);
            binder.setOnDoneCallback(this);
            binder.setOnErrorCallback(this);
            binder.setProcessingCallback(this);
            binder.setProgressCallback(this);
            // Without a view holder the current step is not replayed here.
            if(viewHolder != null) {
                onAllConnected();
            }
        } else {
            unbindingServiceBinder.beforeUnbind();
        }

    }
}
