/*
 * A broadcast receiver that takes a Notification and an int id from the intent extras and posts it
 * through the system NotificationManager; a missing id defaults to 0, so such notifications
 * replace one another.
 */
package com.melletor.kent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives PnrOzet's reminder alarm and posts the Notification it carries under its id.
 */
public class NotificationPublisher extends BroadcastReceiver {
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(id, notification);
	}
}
