/*
 * A retained fragment that drives one upload-and-process run of a recorded video. onCreate builds
 * a ProcessingModel from the arguments and restores retry data, the result and the dialog flag
 * from saved state or argument extras. It then starts ProcessingService unless the run was opened
 * from a notification or already has an outcome. onStart attaches the shared
 * ServiceProcessingModel to the service and onStop detaches it, cancelling the work first when the
 * fragment is being removed. onViewCreated hands the view holder to that model and wires the
 * buttons.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.BuildConfig;
import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.ProcessingService;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public class ProcessingFragment extends Fragment
{
    public ProcessingViewHolder viewHolder;

    public ProcessingModel model;
    public final ServiceProcessingModel processingModel = new ServiceProcessingModel();

    public boolean isDeepLinked;

    /**
     * The keys here must match the ones read back in onCreate. All three values travel as
     * parcelables inside the fragment's arguments.
     */
    public static Bundle createArguments(ApiTarget area, VideoFile videoFile, FilmingConfig filmingConfig)
    {
        Bundle arguments = new Bundle();
        arguments.putParcelable("area", area);
        arguments.putParcelable("file", videoFile);
        arguments.putParcelable("filmingConfig", filmingConfig);
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate is skipped on configuration changes and the
        // model and processingModel fields carry over to the new activity.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            VideoFile videoFile = bundle.getParcelable("file");
            ApiTarget area = bundle.getParcelable("area");
            FilmingConfig filmingConfig = bundle.getParcelable("filmingConfig");

            model = new ProcessingModel(videoFile, area, filmingConfig);

            // Saved state only fills fields that are still empty. The model was just created, so
            // every saved value present is taken.
            if (savedInstanceState != null)
            {
                if (model.retryData == null)
                    model.retryData = savedInstanceState.getParcelable("pm.retr");
                if (model.downloadResult == null)
                    model.downloadResult = savedInstanceState.getParcelable("pm.res");
                if (!model.dialogShown)
                    model.dialogShown = savedInstanceState.getBoolean("pm.d", false);
            }

            isDeepLinked = bundle.getBoolean("fromNotification", false);

            // Explicit extras in the arguments take priority over saved state for retry data.
            if (bundle.containsKey("retryData"))
                model.retryData = bundle.getParcelable("retryData");
            if (bundle.containsKey("downloadResult"))
            {
                DownloadFitNicelyFileResult downloadResult = bundle.getParcelable("downloadResult");

                // A current result whose target is an Area is kept. A missing result, or one for
                // any other target kind, is replaced by the one passed in the arguments.
                if (model.downloadResult == null || !(model.downloadResult.target instanceof Area))
                    model.downloadResult = downloadResult;
            }

            // When opened with "fromNotification", or with a result or retry data restored, the
            // service is not started again. onStart only attaches to it.
            if (!isDeepLinked && model.downloadResult == null && model.retryData == null)
            {
                Context context = getActivity();
                context.startService(ProcessingService.getIntent(context, videoFile, area, filmingConfig));
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_processing, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Only non-empty values are written, which matches the null and false defaults that
        // onCreate checks when reading them back.
        if (model != null)
        {
            if (model.retryData != null)
                outState.putParcelable("pm.retr", model.retryData);
            if (model.downloadResult != null)
                outState.putParcelable("pm.res", model.downloadResult);
            if (model.dialogShown)
                outState.putBoolean("pm.d", true);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Attaching needs both an activity and a model. The model stays null when the fragment was
        // created without arguments.
        if (getActivity() != null && model != null)
            processingModel.attach(getActivity(), model);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Work is cancelled only when the fragment is leaving for good, not on a plain stop such
        // as going to the background. Detaching happens in both cases.
        if (isRemoving())
        {
            if (processingModel.serviceBinder != null)
                processingModel.serviceBinder.cancel();
        }

        Context context = getActivity();
        if (context != null)
        {
            processingModel.detach(context);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        if (model != null)
        {
            // A new holder is built when the view was recreated, because the retained fragment may
            // still hold one bound to an old view.
            if (viewHolder == null || viewHolder.root != view)
                viewHolder = new ProcessingViewHolder((ViewGroup) view, model);

            processingModel.viewHolder = viewHolder;
            // When the service binder is already present, the connected state is replayed into the
            // fresh view holder so the screen matches the running work.
            if (processingModel.serviceBinder != null)
                processingModel.onAllConnected();

            viewHolder.filmAgainButton.setOnClickListener(new FilmAgainClickListener(this));
            viewHolder.leaveButton.setOnClickListener(new LeaveAreaClickListener(this));

            viewHolder.retryButton.setOnClickListener(new RetryClickListener(this));
            viewHolder.cancelButton.setOnClickListener(this::onCancelClick);

            viewHolder.shareButton.setOnClickListener(this::onShareClick);

            // A finished result restored from state or arguments is shown at once, without waiting
            // for the service.
            if (this.model.downloadResult != null)
                viewHolder.setCompleted(this.model.downloadResult);
        }
    }

    /**
     * Returns to the previous screen through the activity's back handling.
     */
    private void onFilmAgainClick(View view)
    {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    private void onLeaveClick(View view)
    {
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Starts the service again with the same video, target and filming settings kept in the model.
     */
    private void onRetryClick(View view)
    {
        Context context = getActivity();
        if (context != null && model != null)
            context.startService(ProcessingService.getIntent(context, model.videoFile, model.area, model.filmingConfig));
    }

    /**
     * Stops the service work if a binder is held, then closes the whole screen.
     */
    private void onCancelClick(View view)
    {
        if (processingModel.serviceBinder != null)
            processingModel.serviceBinder.cancel();
        if (getActivity() != null)
            getActivity().finish();
    }

    private void onShareClick(View view)
    {
        if (model == null || model.downloadResult == null)
            return;

        DownloadFitNicelyFileResult result = model.downloadResult;
        // A local file is exposed through the app's FileProvider authority so the receiving app
        // can read it. Otherwise the stored URI is shared as it is.
        Uri uri = result.resultFile != null
                ? FileProvider.getUriForFile(view.getContext(), BuildConfig.APPLICATION_ID + ".provider", result.resultFile)
                : result.resultUri;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }
}
