/*
 * Checks that the permission handler reports success at once when every permission is already
 * held. Otherwise it asks only for the missing ones and turns the system's answer into success or
 * failure. The test class is the listener, and each callback appends a letter to log so the order
 * of callbacks can be asserted.
 */
package com.norvivik.applekeyboard;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionHandlerTest implements RequestPermissionHandler.RequestPermissionListener {

    /**
     * 'S' marks onSuccess and 'F' marks onFailed, in call order.
     */
    private final StringBuilder log = new StringBuilder();
    private final RequestPermissionHandler handler = new RequestPermissionHandler();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity, handler and log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public void onSuccess() { log.append('S'); }

    public void onFailed() { log.append('F'); }

    /**
     * Grants only the named permissions, then always asks for CAMERA and RECORD_AUDIO with request
     * code 7.
     */
    private void ask(String... granted) {
        shadowOf(activity.getApplication()).grantPermissions(granted);
        handler.requestPermission(activity, new String[] {CAMERA, RECORD_AUDIO}, 7, this);
    }

    /** Permissions: all granted reports success at once without asking. */
    @Test
    public void allGranted() {
        ask(CAMERA, RECORD_AUDIO);
        assertEquals("S", log.toString());
        // No request was made, which shows the handler skipped the system dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** Permissions: asks for the missing ones only; the answer gives success or failure. */
    @Test
    public void asksForMissing() {
        ask(CAMERA);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);
        // Nothing is reported until the answer arrives.
        assertEquals("", log.toString());
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so these two answers give S then F.
        handler.onRequestPermissionsResult(7, asked.requestedPermissions, new int[] {0});
        handler.onRequestPermissionsResult(7, asked.requestedPermissions, new int[] {-1});
        assertEquals("SF", log.toString());
    }
}
