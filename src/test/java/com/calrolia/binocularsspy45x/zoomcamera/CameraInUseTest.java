/*
 * Checks that the activity reports a camera it cannot open. Camera.open is shadowed here so it
 * always throws, the activity is taken through setup, and the latest toast must carry the failure
 * message.
 */
package com.calrolia.binocularsspy45x.zoomcamera;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraInUseTest.TakenCamera.class)
public class CameraInUseTest {

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class TakenCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every Camera.open in this test class throws. The toast text checked below is not
            // this exception's message.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void cameraThatCannotBeOpenedShowsToast() {
        Robolectric.buildActivity(FutureAwayMainAc.class).setup();
        // setup runs the activity through create, start and resume, so the failed open and its
        // toast must happen within those steps; no looper idling is done.
        assertEquals("Failed to open the camera", ShadowToast.getTextOfLatestToast());
    }
}
