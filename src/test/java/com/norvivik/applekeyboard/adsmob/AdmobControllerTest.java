/*
 * Checks when a full-screen ad counts as due: on call `first` and then every `every` calls, with a
 * separate count per key.
 */
package com.norvivik.applekeyboard.adsmob;

import static org.junit.Assert.*;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobControllerTest {

    /** Ads: due on call `first` and every `every` calls after, counted per key. */
    @Test
    public void duePerKey() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder due = new StringBuilder();
        // With first=2 and every=3, calls 2, 5 and 8 of eight are due.
        for (int i = 1; i <= 8; i++) {
            if (AdmobController.adFullScreen("a", "u", a, "k", 2, 3)) {
                due.append(i);
            }
        }
        assertEquals("258", due.toString());
        // A new key starts its own count: call 1 isn't due, call 2 is.
        assertFalse(AdmobController.adFullScreen("a", "u", a, "other", 2, 3));
        assertTrue(AdmobController.adFullScreen("a", "u", a, "other", 2, 3));
    }
}
