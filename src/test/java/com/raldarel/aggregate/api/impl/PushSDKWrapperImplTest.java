/*
 * Exercises local notifications, notification permission, the settings jump and push calls through
 * Interface. Effects are observed on Robolectric's shadow alarm and notification managers. A local
 * notice is scheduled as an alarm. Firing that alarm and idling the engine posts the notification
 * under its identifier. Removal calls cancel posted notifications and pending alarms, and answers
 * are read back by key as "ok:" or "fail:" strings.
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.PelnoVia.Interface;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushSDKWrapperImplTest {

    @Test
    public void localNoticesAreScheduledPostedAndCancelled() throws Exception {
        Application app = Engine.start(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        Interface.RegistLocalNotice("{\"identifier\":\"daily\",\"title\":\"Gold\",\"body\":\"Collect it\",\"delay\":60}", "notice");
        assertEquals("ok:daily", Engine.answer("notice"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A delay of 60 is expected to mean seconds: the alarm must trigger about 60,000 ms after
        // now, with 5 s of slack for test timing.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60_000) < 5_000);

        Interface.RegistLocalNotice("{\"identifier\":\"later\",\"delay\":600}", "later");
        // Firing the daily alarm and then idling lets the posting work run; the notification is
        // then found by tag daily and id 0.
        alarms.fireAlarm(alarm);
        Engine.idle();
        Notification posted = shadowOf(notifications).getNotification("daily", 0);
        assertEquals("Gold", shadowOf(posted).getContentTitle().toString());
        Interface.RemoveOneLocalNotification("daily");
        assertEquals(0, shadowOf(notifications).size());
        // Only the later alarm remains scheduled; the fired daily alarm no longer counts.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Interface.RegistLocalNotice("{\"identifier\":\"next\",\"delay\":900}", "next");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Both pending alarms, later and next, must be cancelled, leaving none.
        Interface.RemoveAllLocalNotification("");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationAuthorizationAndSettings() throws Exception {
        Application app = Engine.start(true);
        Interface.CheckNotifyAuthorization("", "on");
        // Notifications start enabled and answer ok:1; disabling them through the shadow turns the
        // answer into fail:0.
        assertEquals("ok:1", Engine.answer("on"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Interface.CheckNotifyAuthorization("", "off");
        assertEquals("fail:0", Engine.answer("off"));

        Interface.JumpToSystemSetting("", "jump");
        assertEquals("ok:1", Engine.answer("jump"));
        Intent settings = shadowOf(Engine.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must target this app's details page through a package: URI.
        assertEquals("package:com.cyrotro.idle", settings.getData().toString());
    }

    @Test
    public void pushTokenNeedsPlayServicesAndRemotePushTurnsOn() throws Exception {
        Engine.start(true);
        Interface.GetFirebaseToken("", "token");
        // In this environment the token request is expected to fail with exactly this message.
        assertEquals("fail:get token error", Engine.answer("token"));
        // Auto-init is switched off first, so the assertion shows that ReceiveRemoteNoteInfo
        // turned it back on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        Interface.ReceiveRemoteNoteInfo("");
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }
}
