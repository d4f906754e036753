/*
 * Common base for the app's notifications: a subclass supplies createNotification, and show posts
 * it under the constructor's tag and id.
 */
package ru.ixrevia.fitnicely.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationBase {
  public final Context context;
  public final int notificationId;
  public final String tag;

  public NotificationBase(Context context, int notificationId, String tag) {
    this.context = context.getApplicationContext();
    this.notificationId = notificationId;
    this.tag = tag;
  }

  public void show() {
    // Each call builds a new Notification; Android keys notifications by tag plus id, so showing
    // again with the same pair replaces the earlier one.
    Notification notification = createNotification();
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, notificationId, notification);
  }

  public abstract Notification createNotification();
}
