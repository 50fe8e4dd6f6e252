/*
 * Checks third-party start-up and helpers through Interface: SDK init by name, a deliberate crash,
 * the install referrer, and the AIHelp user and show calls. Answers are read back by key. AIHelp
 * effects are polled on its static UserProfile fields and on Robolectric's log.
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.PelnoVia.Interface;

import net.aihelp.common.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyWrappersTest {

    @Test
    public void initThirdSDKStartsEachByName() throws Exception {
        Engine.start(true);
        Interface.InitThirdSDK("bugly", "bugly");
        Interface.InitThirdSDK("appsflyer", "af");
        assertEquals("ok:bugly", Engine.answer("bugly"));
        // bugly starts, while appsflyer answers a failure because AppsFlyer is not found.
        assertEquals("fail:AppsFlyer not found", Engine.answer("af"));
        // TestCrash throws straight to the caller instead of answering under its key.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> Interface.TestCrash("0", "crash"));
        assertTrue(crash.getMessage().contains("Crash create for Test"));
    }

    @Test
    public void installReferrerFailsWithoutAPlayStore() throws Exception {
        Engine.start(true);
        Interface.GetInstallReferrer("", "referrer");
        assertTrue(Engine.answer("referrer").startsWith("fail:install referrer unavailable"));
    }

    @Test
    public void aiHelpGetsTheUserAndTheShowRequest() throws Exception {
        Engine.start(true);
        Interface.SetAIHelpUserInfo("{\"userId\":\"u42\",\"userName\":\"Ann\"}");
        assertTrue(Engine.await(() -> "u42".equals(UserProfile.USER_ID) && "Ann".equals(UserProfile.USER_NAME)));
        Interface.ResetAIHelpUserInfo("");
        // Resetting sets the name to anonymous and replaces the id, so u42 must be gone.
        assertTrue(Engine.await(() -> "anonymous".equals(UserProfile.USER_NAME) && !"u42".equals(UserProfile.USER_ID)));
        // Without the AIHelp service its init never completes, so AIHelp refuses to show.
        Interface.ShowAIHelp("");
        // The refusal is seen only as a log line under tag AIHelp, so the test polls ShadowLog for
        // it.
        assertTrue(Engine.await(() -> ShadowLog.getLogsForTag("AIHelp").toString().contains("during initialization")));
    }
}
