/*
 * Binds the views of the processing screen and moves them through the run's states. Those states
 * are step starts (upload, processing, done), queue and progress updates, completion with a
 * preview plus play and share, and errors with a retry button. progressStarted records whether the
 * progress image is showing, so repeated progress calls do not toggle or restart it. The play
 * button opens the result in an external video player.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

import ru.ixrevia.fitnicely.BuildConfig;
import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.Settings;
import ru.ixrevia.fitnicely.screenlog.ScreenLogger;
import ru.ixrevia.fitnicely.transport.base.ServerException;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class ProcessingViewHolder
{
    public final Button filmAgainButton, leaveButton;

    public final View retryButton, playButton, cancelButton, shareButton;

    public final ViewGroup root;
    public final TextView statusLabel;
    public final ImageView progressImage;
    public final TextView progressText;
    public final TextView logger;

    public final TextView serverVersionView;
    public final ImageView resultPreview;
    public final ScreenLogger screenLogger;

    /**
     * Kept in step with progressImage visibility by enableProgressImage. onError also resets it
     * directly.
     */
    public boolean progressStarted = false;


    public ProcessingViewHolder(ViewGroup root, @NonNull ProcessingModel viewModel)
    {
        this.root = root;

        statusLabel = root.findViewById(R.id.statusLabel);
        progressImage = root.findViewById(R.id.progressImage);
        progressText = root.findViewById(R.id.progressText);
        logger = root.findViewById(R.id.logger);

        filmAgainButton = root.findViewById(R.id.filmAgainButton);
        leaveButton = root.findViewById(R.id.leaveButton);
        serverVersionView = root.findViewById(R.id.serverVersionView);
        retryButton = root.findViewById(R.id.retryButton);
        resultPreview = root.findViewById(R.id.resultPreview);
        playButton = root.findViewById(R.id.playButton);
        cancelButton = root.findViewById(R.id.cancelButton);
        shareButton = root.findViewById(R.id.shareButton);

        screenLogger = new ScreenLogger(logger, statusLabel);

        // Share only appears once a result exists, in setCompleted, and step 1 hides it again.
        shareButton.setVisibility(View.GONE);

        enableProgressImage(false);

        if (Settings.IS_TEST)
        {
            TextView versionTextView = root.findViewById(R.id.versionLabel);
            versionTextView.setText("1.1.13");
            versionTextView.setVisibility(View.VISIBLE);
        }

        // downloadResult is read at click time, so the button must stay hidden until a result
        // exists. It is made visible from the preview listener in setCompleted. A local file goes
        // through FileProvider with read permission, while a stored URI is passed directly.
        // FLAG_ACTIVITY_NEW_TASK allows starting from the view's context.
        playButton.setOnClickListener(view ->
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (viewModel.downloadResult.resultFile != null)
            {
                intent.setDataAndType(FileProvider.getUriForFile(view.getContext(), BuildConfig.APPLICATION_ID + ".provider", viewModel.downloadResult.resultFile), "video/mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
                intent.setDataAndType(viewModel.downloadResult.resultUri, "video/mp4");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            view.getContext().startActivity(intent);
        });
    }

    /**
     * Returns early when the requested state equals progressStarted. Showing the image starts its
     * animation if the drawable is Animatable, while hiding only sets GONE.
     */
    public final void enableProgressImage(boolean state)
    {
        if (state == progressStarted)
            return;

        if (state)
        {
            Drawable drawable = progressImage.getDrawable();
            if (drawable instanceof Animatable)
                ((Animatable) drawable).start();
            progressImage.setVisibility(View.VISIBLE);

            progressStarted = true;
        }
        else
        {
            progressImage.setVisibility(View.GONE);

            progressStarted = false;
        }
    }

    /**
     * Steps 1 to 3 map to uploading, processing and done. Any other value leaves the UI untouched.
     */
    public void onStepStart(int step)
    {
        switch (step)
        {
            case 1:
                enableProgressImage(true);
                shareButton.setVisibility(View.GONE);
                statusLabel.setText(R.string.uploading_video);
                progressText.setText("0%");

                // Starts the animation even when enableProgressImage returned early because the
                // image was already showing.
                Drawable drawable = progressImage.getDrawable();
                if (drawable instanceof Animatable)
                    ((Animatable) drawable).start();

                break;
            case 2:
                enableProgressImage(true);
                statusLabel.setText(R.string.processingVideo);
                break;
            case 3:
                enableProgressImage(true);
                statusLabel.setText(R.string.doneProcessing);
                progressText.setText("");
                break;
        }
    }

    /**
     * A positive queuePlace shows the queue position. Zero or less shows the processing label with
     * the server's status text and the build id instead.
     */
    public void updateProcessingStatus(UploadFileResult status)
    {
        enableProgressImage(true);
        if (status.queuePlace > 0)
        {
            statusLabel.setText(root.getResources().getString(R.string.you_are_number_d_in_queue, status.queuePlace));
        }
        else
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(statusLabel.getResources().getString(R.string.processingVideo));
            stringBuilder.append(": ").append(status.statusStr);
            serverVersionView.setText("v" + status.buildId);
            statusLabel.setText(stringBuilder);
        }

        // progress is a fraction scaled to a whole percent, so 0.42 is shown as "42%".
        progressText.setText(String.format(Locale.getDefault(), "%.0f%%", status.progress * 100.0));
    }

    public void setProgress(float value)
    {
        enableProgressImage(true);
        // Uses the same fraction format: a value of 1 gives "100%".
        progressText.setText(String.format(Locale.getDefault(), "%.0f%%", value * 100));
    }

    public void setCompleted(DownloadFitNicelyFileResult result)
    {
        // Clears progressStarted. The explicit GONE calls below then also hide the percentage text
        // for the finished layout.
        enableProgressImage(false);

        shareButton.setVisibility(View.VISIBLE);

        progressImage.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        statusLabel.setText(R.string.videoSavedToGallery);

        leaveButton.setVisibility(View.VISIBLE);
        filmAgainButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        // An ARGB colour: white at alpha 0xb0, which is 176 of 255, or about 69% opaque.
        ColorStateList whiteWithAlpha = ColorStateList.valueOf(0xb0ffffff);

        leaveButton.setBackgroundTintList(whiteWithAlpha);
        filmAgainButton.setBackgroundTintList(whiteWithAlpha);

        try
        {
            RequestBuilder<Drawable> drawableRequestBuilder;
            // The preview loads from the local file when there is one, otherwise from the URI.
            if (result.resultFile != null)
            {
                drawableRequestBuilder = Glide.with(resultPreview).load(result.resultFile);
            }
            else
            {
                drawableRequestBuilder = Glide.with(resultPreview).load(result.resultUri);
            }
            // The play button appears only after the preview is decoded. Returning false in both
            // callbacks lets Glide go on to update the target normally.
            drawableRequestBuilder.addListener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    playButton.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            drawableRequestBuilder.into(resultPreview);
        }
        catch (IllegalStateException ignored)
        {

        }
    }

    public final void onError(@Nullable Exception e, String errorMessage)
    {
        enableProgressImage(false);

        // The toast appears only when an exception is given, and its message is appended directly
        // after errorMessage.
        if (e != null)
        {
            Toast.makeText(root.getContext(), errorMessage + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Test builds also write the exception class to the on-screen log, plus the error code and
        // expanded message for a ServerException, and then show the log.
        if (Settings.IS_TEST)
        {
            StringBuilder debugErrorBuilder = new StringBuilder(errorMessage).append(" ");
            if (e != null)
            {
                debugErrorBuilder.append(e.getClass().getSimpleName());

                if (e instanceof ServerException)
                {
                    debugErrorBuilder.append(": ").append(((ServerException) e).errorCode).append("\n");
                    debugErrorBuilder.append(((ServerException) e).expandedErrorMessage);
                }
                else
                    debugErrorBuilder.append(e.getMessage());
            }

            screenLogger.append(debugErrorBuilder);
            screenLogger.show();
        }

        statusLabel.setText(errorMessage);

        // INVISIBLE, unlike the GONE used elsewhere, keeps the image's space in the layout.
        // progressStarted is cleared to match, so a later enableProgressImage(true) shows it
        // again.
        progressImage.setVisibility(View.INVISIBLE);
        progressStarted = false;
        progressText.setVisibility(View.GONE);

        // The error state offers retry and filming again, and removes cancel.
        retryButton.setVisibility(View.VISIBLE);
        filmAgainButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }
}
