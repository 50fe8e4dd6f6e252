/*
 * Checks that a key listener on DataPreferences fires only between RegListener and UnRegListener:
 * the change before registering and the one after unregistering are not seen, a write to another
 * key is ignored, and calling RegListener twice still yields a single notification.
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPreferencesTest {

    @Test
    public void listenerFiresOnlyWhileRegistered() {
        DataPreferences preferences = new DataPreferences(RuntimeEnvironment.getApplication());
        List<String> changed = new ArrayList<>();
        preferences.AddListen("watched", changed::add);
        preferences.SetBooleanVal("watched", true);
        preferences.RegListener();
        preferences.RegListener();
        preferences.SetIntVal("other", 1);
        preferences.SetBooleanVal("watched", false);
        preferences.UnRegListener();
        preferences.SetBooleanVal("watched", true);
        assertEquals(List.of("watched"), changed);
    }
}
