/*
 * Checks MainActivity's runtime permission flow. A fresh start requests permissions with request
 * code 3892, and a denial in the result closes the screen after a delay. A start with every
 * permission in Permissions.REQUIRED_PERMISSIONS already granted requests nothing.
 */
package app.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import gmin.app.weekplan.schoolplan.lt.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void deniedPermissionClosesMainScreenAfterFourSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(3892, req.requestCode);

        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the third
        // requested permission is denied.
        int[] grants = new int[req.requestedPermissions.length];
        grants[2] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(3892, req.requestedPermissions, grants);
        // After three seconds the screen is still open, and one more second makes it finish, so
        // the close delay is over three and at most four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        // Granting before the activity is built means that setup finds every permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.REQUIRED_PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission());
    }
}
