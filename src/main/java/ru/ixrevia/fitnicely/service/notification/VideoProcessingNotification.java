/*
 * Builds the ongoing progress notification for a video being uploaded, processed on the server or
 * downloaded. The constructor configures one NotificationCompat.Builder, including a deep link to
 * ProcessingFragment, and keeps it. createNotification only rewrites the title and text from the
 * step, uploadResult and progress fields before building. A caller updates those fields and calls
 * show again; with id 1000 and a null tag, each call replaces the same notification.
 */
package ru.ixrevia.fitnicely.service.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.fragment.processing.ProcessingFragment;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.model.ProcessingModel;
import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public class VideoProcessingNotification extends NotificationBase {
  public final VideoFile videoFile;
  public final ApiTarget area;
  public final NotificationCompat.Builder builder;
  /**
   * Apart from the video name, these three mutable fields are the only input createNotification
   * reads, so change them and then call show.
   */
  public int step;
  public UploadFileResult uploadResult;
  public float progress = 0f;
  public final FilmingConfig filmingConfig;

  public VideoProcessingNotification(Context context, ProcessingModel model) {
    super(context, 1000, null);
    this.area = model.target;
    this.videoFile = model.videoFile;
    filmingConfig = model.filmingConfig;
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Processing");
    builder.setSmallIcon(R.drawable.ic_launcher_foreground);
    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
    builder.setAutoCancel(true);
    builder.setCategory(NotificationCompat.CATEGORY_STATUS);
    builder.setColor(context.getResources().getColor(R.color.colorAccent));

    Bundle args = ProcessingFragment.createArguments(area, videoFile, filmingConfig);
    args.putBoolean("fromNotification", true);
    builder.setContentIntent(new NavDeepLinkBuilder(this.context)
      .setGraph(R.navigation.nav_graph)
      .setArguments(args)
      .setDestination(R.id.ProcessingFragment)
      .createPendingIntent());
    builder.setSilent(true);
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    // Ongoing keeps the user from swiping the notification away while the work runs.
    builder.setOngoing(true);
    this.builder = builder;
    step = model.currentStepNum;
    uploadResult = model.progressResponce;
    progress = model.progress;
  }

  @Override
  public Notification createNotification() {
    Resources resources = context.getResources();
    switch (step) {
      case 0:
      case 1:
        builder.setContentTitle(resources.getString(R.string.uploading_video));
        // progress is multiplied by 100 for the message, so a stored 0.42 is shown as 42.
        builder.setContentText(resources.getString(R.string.notif_processing_message, videoFile.file.getName(), progress * 100));
        break;
      case 2:
        if (uploadResult == null) {
          builder.setContentTitle(resources.getString(R.string.processingVideo));
          // The builder is reused across calls, so the text must be cleared here or the previous
          // step's text would stay visible.
          builder.setContentText(null);
        } else if (uploadResult.queuePlace > 0) {
          builder.setContentTitle( resources.getString(R.string.processingVideo));
          builder.setContentText(resources.getString(R.string.you_are_number_d_in_queue, uploadResult.queuePlace));
        } else {
          // Once the video is out of the queue, the server's progress overwrites the stored value,
          // so the shown percentage follows uploadResult.
          progress = (float) uploadResult.progress;
          builder.setContentTitle(resources.getString(R.string.processingVideo) + ": " + uploadResult.statusStr);
          builder.setContentText(resources.getString(R.string.notif_processing_message, videoFile.file.getName(), progress * 100));
        }
        break;
      case 3:
        builder.setContentTitle(context.getString(R.string.downloading_video));
        builder.setContentText(resources.getString(R.string.notif_processing_message, videoFile.file.getName(), progress * 100));
        break;
    }
    // A step outside 0 to 3 leaves the builder untouched, so the last title and text are shown
    // again.
    return builder.build();
  }
}
