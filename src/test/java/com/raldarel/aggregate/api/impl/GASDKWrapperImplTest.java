/*
 * Drives the analytics calls made through Interface and checks what the local analytics intake
 * receives. It also covers the distinct-id, preset-property, device-id and time-calibration
 * queries. Identity and common properties are set before tracking, because the expected events
 * carry them. Tracked events are found by polling the intake's shared received list. Query answers
 * are read back by the key passed as the last argument, as strings prefixed "ok:" or "fail:".
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.PelnoVia.Interface;
import com.alritra.component.device.DeviceInfo;
import com.cyrotro.idle.host.AnalyticsIntake;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GASDKWrapperImplTest {

    /**
     * Polls up to 200 times, sleeping 50 ms between scans, for about ten seconds in all. It
     * returns the first intake entry whose base.event equals the name. Entries arrive
     * asynchronously, so a single scan could miss them.
     */
    private static JSONObject received(String event) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (JSONObject received : AnalyticsIntake.received) {
                if (event.equals(received.getJSONObject("base").optString("event"))) {
                    return received;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("never received " + event);
    }

    @Test
    public void tracksReachTheAnalyticsServer() throws Exception {
        Engine.start(true);
        Interface.SetUserId("u5");
        Interface.SetGameId("g9");
        Interface.SetCommonProperties("{\"channel\":\"c1\"}");
        // The jsonInfo value is itself a JSON string. Its level 3 is expected back as property
        // proj_level with the string "3", beside the game id and the common channel c1.
        Interface.GATrack("{\"eventType\":\"login\",\"logEventKey\":\"ga_level\",\"jsonInfo\":\"{\\\"level\\\":3}\"}");
        // A user_set_once profile call is expected to surface as an event named user_setOnce, with
        // vip as a string property.
        Interface.GAProfileTrack("{\"profileType\":\"user_set_once\",\"jsonInfo\":\"{\\\"vip\\\":2}\"}");

        JSONObject event = received("ga_level");
        assertEquals("login", event.getJSONObject("base").getString("type"));
        assertEquals("u5", event.getJSONObject("base").getString("user_id"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("3", properties.getString("proj_level"));
        assertEquals("g9", properties.getString("game_id"));
        assertEquals("c1", properties.getString("channel"));
        assertEquals("2", received("user_setOnce").getJSONObject("properties").getString("vip"));
        // Called only for its check: received throws if no game_start event arrives in time.
        received("game_start");
    }

    @Test
    public void tdCallsAreServedByTheAnalyticsIdsAndTime() throws Exception {
        Engine.start(true);
        Interface.GetTDDistinctId("", "local");
        // With no distinct id set yet, the answer is the device's local UUID.
        assertEquals("ok:" + DeviceInfo.getInstance().getLocalUUID(), Engine.answer("local"));
        Interface.SetTDDistinctId("d1", "set");
        Interface.GetTDDistinctId("", "get");
        assertEquals("ok:d1", Engine.answer("get"));
        Interface.GetPresetProperties("", "preset");
        // substring(3) drops the "ok:" prefix before the JSON is parsed.
        assertEquals("Android", new JSONObject(Engine.answer("preset").substring(3)).getString("os_name"));
        // The Android id is written into the Robolectric secure settings, so GetDeviceId can
        // answer this known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Engine.Answer deviceId = new Engine.Answer();
        Interface.GetDeviceId("", deviceId);
        assertEquals("ok:a1b2c3", deviceId.await());

        long hourAhead = System.currentTimeMillis() + 3600_000;
        Interface.CalibrateTime(String.valueOf(hourAhead));
        Interface.GATrack("{\"logEventKey\":\"ga_calibrated\"}");
        JSONObject event = received("ga_calibrated");
        // After calibrating one hour ahead, the event time must land within a minute of that
        // target.
        assertTrue(Math.abs(event.getJSONObject("base").getLong("event_time") - hourAhead) < 60_000);
        assertEquals("d1", event.getJSONObject("properties").getString("distinct_id"));
        // Passes the current time, so events tracked later are calibrated against the real clock
        // rather than an hour ahead.
        Interface.CalibrateTime(String.valueOf(System.currentTimeMillis()));
    }
}
