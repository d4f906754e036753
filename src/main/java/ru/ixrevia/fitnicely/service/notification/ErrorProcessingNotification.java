/*
 * Builds the notification shown when handling a video fails, under id 3000 with the video's file
 * name as tag. The constructor copies the target, video, filming config and current step out of a
 * ProcessingModel. It also packs them with the build id into a RetryData. createNotification picks
 * a title from the step and adds a deep link that opens ProcessingFragment with those arguments,
 * the fromNotification flag and the RetryData.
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
import ru.ixrevia.fitnicely.service.model.RetryData;

public class ErrorProcessingNotification extends NotificationBase {
  public final ApiTarget area;
  public final VideoFile videoFile;
  public final FilmingConfig filmingConfig;
  public final RetryData retryData;
  public final int step;

  public ErrorProcessingNotification(Context context, ProcessingModel model) {
    // The file name as tag gives each video its own error notification, and a second failure for
    // the same file replaces the first.
    super(context, 3000, model.videoFile.file.getName());
    area = model.target;
    videoFile = model.videoFile;
    filmingConfig = model.filmingConfig;
    retryData = new RetryData(model.currentStepNum, videoFile, area, filmingConfig, model.buildId);
    // The step is copied as a plain number, so later changes to the model's step do not change the
    // title chosen below.
    step = model.currentStepNum;
  }

  @Override
  public Notification createNotification() {
    String title;
    // Step 1 gives the upload error title and 3 the download error title; 0, 2 and any other value
    // fall through to the generic processing error.
    switch (step) {
      case 1:
        title = context.getString(R.string.errorUploadingFile);
        break;
      case 3:
        title = context.getString(R.string.errorDownloadingFile);
        break;
      case 0:
      case 2:
      default:
        title = context.getString(R.string.errorProcessingFile);
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Processing");
    builder.setSmallIcon(R.drawable.ic_launcher_foreground);
    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
    builder.setAutoCancel(true);
    builder.setCategory(NotificationCompat.CATEGORY_STATUS);
    builder.setColor(context.getResources().getColor(R.color.colorAccent));

    Bundle args = ProcessingFragment.createArguments(area, videoFile, filmingConfig);
    args.putBoolean("fromNotification", true);
    args.putParcelable("retryData", retryData);
    builder.setContentIntent(new NavDeepLinkBuilder(context)
      .setGraph(R.navigation.nav_graph)
      .setArguments(args)
      .setDestination(R.id.ProcessingFragment)
      .createPendingIntent());
    builder.setSilent(true);
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setContentTitle(title);
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    return builder.build();
  }
}
