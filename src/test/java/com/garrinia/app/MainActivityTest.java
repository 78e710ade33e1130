/*
 * Checks that a freshly started MainActivity answers the social_live/pip isSupported call with
 * true when the device reports the picture-in-picture system feature.
 */
package com.garrinia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersPictureInPictureSupport() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The feature flag is set on the shadow package manager before the activity is built, and
        // isSupported is expected to report it.
        shadowOf(packageManager).setSystemFeature("android.software.picture_in_picture", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Dart.success throws an AssertionError unless the reply is a one-element success
        // envelope, so an error reply or a missing handler also fails the test.
        assertEquals(true, new Dart(activity.getFlutterEngine()).success("social_live/pip", "isSupported", null));
    }
}
