/*
 * Tests the permission screen: without the camera permission MainActivity finishes and hands over
 * to PermissionsActivity, which asks for it. After a refusal the screen stays open and its grant
 * button asks again; once the permission is granted it finishes and starts a MainActivity that
 * opens the camera. Each request's code is read back from the shadow so that the answer matches
 * the request.
 */
package com.velbelix.telescope;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    @Test
    public void withoutCameraPermissionAsksForItThenOpensCameraScreen() throws Exception {
        // No permissions are granted here, so MainActivity must finish as soon as it starts.
        TestDevice.addHardware();
        MainActivity main = TestDevice.<MainActivity>launch().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(camera[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Refused: it stays, and its button asks again.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, camera,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a refusal the screen stays open.
        assertFalse(screen.isFinishing());
        // The queue is cleared so that the next started activity read later is the one after the
        // grant.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.grantButton).performClick();
        // The button makes a fresh request, and its code is used for the answer.
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;

        // The grant is recorded before the answer so the MainActivity opened next sees it.
        TestDevice.grant(camera);
        screen.onRequestPermissionsResult(requestCode, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        Intent camerascreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camerascreen.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, camerascreen).setup().get();
        assertFalse(opened.isFinishing());
        assertTrue(opened.cameraController.getCamera() != null);
    }
}
