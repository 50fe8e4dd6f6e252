/*
 * Posts the notice whose alarm PushSDKWrapperImpl.sendLocalNotification set. The identifier comes
 * from the intent's data and the title and body from its extras. Once the notice is posted, its
 * identifier leaves the pending store that cancelAllNotification walks.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a local notice when its alarm goes off; tapping it opens the app.
 */
public class LocalNoticeReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "local_notice";

    @Override
    public void onReceive(Context context, Intent intent) {
        // For data notice:abc the scheme-specific part is abc, the identifier that noticeIntent
        // put there.
        String identifier = intent.getData().getSchemeSpecificPart();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notice needs a channel; creating one whose id exists already does
            // not add a second, so doing it on every receive is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("body"))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The identifier is the tag and 0 is the id, the same pair that cancelNotification
        // cancels; a second notice with the same identifier replaces the first.
        manager.notify(identifier, 0, builder.build());
        PushSDKWrapperImpl.notices(context).edit().remove(identifier).apply();
    }
}
