/*
 * Drives the analytics SDK through its public interface under Robolectric and checks what the
 * local intake server receives. Each test builds an SDK for a project id of its own with create,
 * tracks events, then polls the static AnalyticsIntake.received list through find and await until
 * the expected event arrives or ten seconds pass. Tests that switch AnalyticsIntake.refusing read
 * the refusedBatches counter first, so they can wait for a refusal that comes after the switch.
 * The last test writes to the DbAdapter store directly to check how it keeps to its size cap.
 */
package com.calrivik.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.observer.IDObservable;
import com.calrivik.log.utils.SPUtils;
import com.cyrotro.idle.host.AnalyticsIntake;
import com.cyrotro.idle.host.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GASDKAPITest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // refusing is static and some tests set it to true, so each test starts with the intake
        // accepting batches.
        AnalyticsIntake.refusing = false;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The client and game ids are built from the project id: "p-track" gives "client-p-track" and
     * "game-p-track", which the first test then expects in the sent event.
     */
    private IGASDK create(String projectId) {
        return GASDKFactory.createGASDK(new GAConfiguration.Builder()
                .withContext(app)
                .withBaseUrl(BaseUrl.INTERNATIONAL)
                .withProjectId(projectId)
                .withClientId("client-" + projectId)
                .withGameId("game-" + projectId)
                .build());
    }

    /**
     * Scans in arrival order, so when an event name was received more than once the earliest copy
     * is returned.
     */
    private static JSONObject find(String event) {
        for (JSONObject received : AnalyticsIntake.received) {
            if (event.equals(received.optJSONObject("base").optString("event"))) {
                return received;
            }
        }
        return null;
    }

    /** Waits up to ten seconds for the condition, and fails when it never holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; the assertion checks the condition once more,
        // so it sees the state after the last sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("no " + what, condition.getAsBoolean());
    }

    /**
     * waitFor fails the test when the event never comes, so the second find here returns the
     * event.
     */
    private static JSONObject await(String event) throws InterruptedException {
        waitFor(event, () -> find(event) != null);
        return find(event);
    }

    @Test
    public void trackedEventReachesTheServer() throws Exception {
        IGASDK sdk = create("p-track");
        sdk.setUserId("u7");
        // The caller key "level" must arrive as "proj_level", while game_id and the privacy flag
        // are added by the SDK itself.
        sdk.track(EventType.TRACK, "level_up", ParamsBuilder.newInstance().append("level", "3"));

        JSONObject event = await("level_up");
        JSONObject base = event.getJSONObject("base");
        assertEquals("track", base.getString("type"));
        assertEquals("u7", base.getString("user_id"));
        assertEquals("client-p-track", base.getString("client_id"));
        assertEquals("JAVA", event.getJSONObject("lib").getString("lib_type"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("3", properties.getString("proj_level"));
        assertEquals("game-p-track", properties.getString("game_id"));
        // Nothing stores acceptPrivacy in this test, and the flag arrives as the string "false".
        assertEquals("false", properties.getString("sdk_accept_privacy"));
        // A project id that was never passed to create yields the empty implementation rather than
        // null.
        assertTrue(GASDKFactory.getGASDK("unknown") instanceof GASDKAPIEmptyImplementation);
    }

    @Test
    public void refusedEventsStayStoredUntilSentOrDeleted() throws Exception {
        IGASDK sdk = create("p-store");
        AnalyticsIntake.refusing = true;
        // The counter is read before tracking, so the wait below only passes on a refusal that
        // came after this point.
        int refused = AnalyticsIntake.refusedBatches.get();
        sdk.track("kept_event", ParamsBuilder.newInstance());
        waitFor("refused batch", () -> AnalyticsIntake.refusedBatches.get() > refused);
        AnalyticsIntake.refusing = false;
        sdk.track("next_event", ParamsBuilder.newInstance());
        await("next_event");
        // kept_event was refused earlier; its arrival after next_event was accepted shows the
        // stored row was sent again with a later batch.
        assertTrue(find("kept_event") != null);

        AnalyticsIntake.refusing = true;
        int refusedAgain = AnalyticsIntake.refusedBatches.get();
        sdk.track("dropped_event", ParamsBuilder.newInstance());
        waitFor("second refused batch", () -> AnalyticsIntake.refusedBatches.get() > refusedAgain);
        // Deletes the stored rows while dropped_event is still unsent, so after_delete arrives and
        // dropped_event never does.
        sdk.deleteAll();
        AnalyticsIntake.refusing = false;
        sdk.track("after_delete", ParamsBuilder.newInstance());
        await("after_delete");
        assertNull(find("dropped_event"));
    }

    @Test
    public void callerKeysArePrefixedAndProfileEventsAreNot() throws Exception {
        IGASDK sdk = create("p-prefix");
        // Keys that already start with sdk_, bi_ or proj_ pass through unchanged; only the bare
        // "level" gets the proj_ prefix.
        sdk.track(EventType.TRACK, "prefixed", ParamsBuilder.newInstance()
                .append("level", "3").append("sdk_x", "a").append("bi_y", "b").append("proj_z", "c"));
        // Profile events keep caller keys as given, carry the base URL in ga_ppt_url and have no
        // game_id.
        sdk.profileTrack(ProfileType.USER_SET, ParamsBuilder.newInstance().append("level", "4"));

        JSONObject properties = await("prefixed").getJSONObject("properties");
        assertEquals("3", properties.getString("proj_level"));
        assertFalse(properties.has("level"));
        assertEquals("a", properties.getString("sdk_x"));
        assertEquals("b", properties.getString("bi_y"));
        assertEquals("c", properties.getString("proj_z"));

        // ProfileType.USER_SET arrives as the event "user_set" with base type "profile".
        JSONObject profile = await("user_set");
        assertEquals("profile", profile.getJSONObject("base").getString("type"));
        JSONObject profileProperties = profile.getJSONObject("properties");
        assertEquals("4", profileProperties.getString("level"));
        assertEquals(BaseUrl.INTERNATIONAL.getBaseUrl(), profileProperties.getString("ga_ppt_url"));
        assertFalse(profileProperties.has("game_id"));
    }

    @Test
    public void heldEventIsSentOnceTheDeviceIdArrives() throws Exception {
        // Consent is stored before create, and with it the tracked event is held instead of being
        // sent at once.
        new SPUtils<String>(app).put("acceptPrivacy", "true");
        IGASDK sdk = create("p-privacy");
        sdk.track("held_event", ParamsBuilder.newInstance());
        // An observer on IDObservable shows the SDK is waiting for a device id, and until then the
        // event must not have been sent.
        waitFor("device id observer", () -> IDObservable.getInstance().countObservers() > 0);
        assertNull(find("held_event"));

        JSONObject event = null;
        // The event only arrives once the main looper is idled, so each of the up to 200 rounds
        // runs the looper before looking.
        for (int i = 0; i < 200 && event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            event = find("held_event");
            Thread.sleep(50);
        }
        assertTrue(event != null);
        String deviceId = event.getJSONObject("base").getString("device_id");
        assertNotEquals("", deviceId);
        // The held event carries a real device id, not an empty or default one, together with
        // device metadata and the "true" privacy flag.
        assertFalse(deviceId.contains("default"));
        assertEquals("true", event.getJSONObject("properties").getString("sdk_accept_privacy"));
        assertNotEquals("", event.getJSONObject("properties").getString("sdk_device_meta"));
    }

    @Test
    public void storeKeepsWithinItsCapDroppingTheOldestFirst() {
        // With refusing on, rows are not removed by a successful upload while the store is
        // inspected.
        AnalyticsIntake.refusing = true;
        DbAdapter store = DbAdapter.getInstance(app, app.getPackageName());
        String filler = "x".repeat(1000);
        for (int i = 0; i < 300; i++) {
            // Each row is its index followed by 1000 x's, about 1 KB, written with a 64 KiB cap,
            // so 300 rows (about 300 KB) must push the oldest ones out.
            store.addJSON(i + filler, 64 * 1024);
        }
        // row[1] is the stored text; the filter keeps only rows written by this loop.
        List<String> kept = store.getData(300).stream().map(row -> row[1])
                .filter(data -> data.endsWith(filler)).collect(Collectors.toList());
        // At about 1 KB a row a 64 KiB cap holds fewer than 64 rows, and more than 10 must still
        // remain.
        assertTrue(kept.size() + " kept", kept.size() > 10 && kept.size() < 64);
        // The survivors are the newest rows in order: with 40 kept, the first is row 260 and the
        // last is row 299.
        assertEquals((300 - kept.size()) + filler, kept.get(0));
        assertEquals(299 + filler, kept.get(kept.size() - 1));
        // The database file may exceed the cap by at most 8 KiB.
        assertTrue(app.getDatabasePath(app.getPackageName()).length() <= 64 * 1024 + 8192);
    }
}
