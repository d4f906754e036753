/*
 * Builds the notification posted once a processed video has been downloaded, using id 2000 and the
 * video's file name as tag. The constructor takes the target, video, filming config and download
 * result from a ProcessingModel. createNotification turns them into a notification that is removed
 * when tapped. Its deep link opens ProcessingFragment with those arguments, the fromNotification
 * flag and the download result, under the completed and saved-to-gallery texts.
 */
package ru.ixrevia.fitnicely.service.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.fragment.processing.ProcessingFragment;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.model.ProcessingModel;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public class FileCompletedNotification extends NotificationBase {
  public final ApiTarget area;
  public final VideoFile videoFile;
  public final FilmingConfig filmingConfig;
  public final DownloadFitNicelyFileResult downloadResult;

  public FileCompletedNotification(Context context, ProcessingModel model) {
    // Id 2000 keeps completed notices apart from the progress (1000) and error (3000) ones, and
    // the file-name tag gives one per video.
    super(context, 2000, model.videoFile.file.getName());
    area = model.target;
    videoFile = model.videoFile;
    filmingConfig = model.filmingConfig;
    downloadResult = model.downloadResult;
  }

  @Override
  public Notification createNotification() {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Processing");
    builder.setSmallIcon(R.drawable.ic_launcher_foreground);
    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
    builder.setAutoCancel(true);
    builder.setCategory(NotificationCompat.CATEGORY_STATUS);
    builder.setColor(context.getResources().getColor(R.color.colorAccent));

    Bundle args = ProcessingFragment.createArguments(area, videoFile, filmingConfig);
    args.putBoolean("fromNotification", true);
    // The result travels as a Parcelable inside the PendingIntent, so the fragment opened by the
    // tap receives it with the other arguments.
    args.putParcelable("downloadResult", downloadResult);
    builder.setContentIntent(new NavDeepLinkBuilder(context)
      .setGraph(R.navigation.nav_graph)
      .setArguments(args)
      .setDestination(R.id.ProcessingFragment)
      .createPendingIntent());
    builder.setSilent(true);
    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    builder.setContentTitle(context.getString(R.string.videoCompletedTitle));
    builder.setContentText(context.getString(R.string.videoSavedToGallery));
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    return builder.build();
  }
}
