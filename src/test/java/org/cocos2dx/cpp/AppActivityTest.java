/*
 * Checks that the one start done by GameTest leaves each bridge running: config defaults answer, a
 * tracker exists, one billing service is bound and the Amazon side received user data.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AppActivityTest extends GameTest {

    @Test
    public void startSetsTheBridgesGoing() {
        assertEquals("15", AnalyticsBindings.getValue("experiment_alcatraz_iap_times"));
        assertNotNull(AnalyticsBindings.mTracker);
        assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
        // The Amazon listener was registered, and answered resume's request for user data.
        assertEquals(1, logged("PurchaseManager", "onUserDataResponse"));
    }
}
