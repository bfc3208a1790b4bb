/*
 * Checks under Robolectric that launching StarterActivity shows one non-empty toast and starts
 * nothing at first, then, once two seconds of main-looper time pass, starts HomeActivity and
 * finishes itself. A second launch in the same test shows no further toast, because the count of
 * shown toasts stays at 1.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

    @Test
    public void firstLaunchToastShowsOnceAndHomeOpensAfterTheSplash() {
        StarterActivity first = Robolectric.buildActivity(StarterActivity.class).setup().get();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Runs only the main-looper posts that fall due within two seconds, so the hand-off to
        // HomeActivity must be posted with a delay of at most that.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        Robolectric.buildActivity(StarterActivity.class).setup();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
