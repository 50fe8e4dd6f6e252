/*
 * Runs real-name verification calls through Interface against a survey service, keyed by the user
 * set with SurveyUserInfo. A user id derived from the clock starts unverified with no survey info.
 * A survey then verifies it, and later calls report the adult flag. Answers are read back by key.
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.PelnoVia.Interface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyWrapperImplTest {

    @Test
    public void realNameSurveyAgainstTheSurveyServer() throws Exception {
        Engine.start(true);
        // A clock-based user id keeps earlier runs' survey state from showing up.
        Interface.SurveyUserInfo("{\"userId\":" + (1000 + System.nanoTime() % 100000) + ",\"jwtToken\":\"t\"}");
        Interface.EasySurvey("", "easy");
        assertEquals("fail:no survey info", Engine.answer("easy"));
        Interface.GetSurveyInfo("", "info");
        assertEquals("ok:{\"verified\":false}", Engine.answer("info"));

        // The two citizen ids differ only in the last digit. The first must be rejected and the
        // second verified, with EasySurvey then reporting adult true.
        Interface.Survey("{\"citizenId\":\"110105200001010017\",\"playerName\":\"Li\"}", "bad");
        assertTrue(Engine.answer("bad").startsWith("fail:"));
        Interface.Survey("{\"citizenId\":\"110105200001010016\",\"playerName\":\"Li\"}", "good");
        assertTrue(Engine.answer("good").startsWith("ok:{\"verified\":true"));
        Interface.EasySurvey("", "easy2");
        assertTrue(Engine.answer("easy2").contains("\"adult\":true"));

        // The update carries the old id and name alongside the new ones, and its answer reports
        // adult false for the new id.
        Interface.SurveyUpdate("{\"citizenId\":\"310115201006150020\",\"playerName\":\"Wu\","
                + "\"OldCitizenId\":\"110105200001010016\",\"OldPlayerName\":\"Li\"}", "update");
        assertTrue(Engine.answer("update").contains("\"adult\":false"));
        Interface.RefreshSurveyInfo("");
        Interface.GetSurveyInfo("", "info2");
        // After a refresh the user must still count as verified.
        assertTrue(Engine.answer("info2").contains("\"verified\":true"));
    }

    @Test
    public void anotherUserStartsWithNoSurveyState() throws Exception {
        Engine.start(true);
        long userId = 1000 + System.nanoTime() % 100000;
        Interface.SurveyUserInfo("{\"userId\":" + userId + ",\"jwtToken\":\"t\"}");
        Interface.GetSurveyInfo("", "info");
        assertEquals("ok:{\"verified\":false}", Engine.answer("info"));
        // The next user id has no survey state, even though the previous user was just set.
        Interface.SurveyUserInfo("{\"userId\":" + (userId + 1) + ",\"jwtToken\":\"t\"}");
        Interface.EasySurvey("", "easy");
        assertEquals("fail:no survey info", Engine.answer("easy"));
    }
}
