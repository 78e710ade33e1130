/*
 * Drives MainActivity's picture-in-picture handling over the social_live/pip channel the way Dart
 * would, then checks the params that activity.pipHelper builds. start sets the system feature,
 * builds the activity and wraps its engine. eligible sends setEligible with a size and returns the
 * resulting aspect ratio, and leaveBelowApi31 sends one user-leaving hint under a lowered API
 * level. Each test must call start first, because the other helpers use the fields it fills.
 */
package com.garrinia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Rational;
import io.flutter.plugin.common.MethodCall;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Dart;

@RunWith(RobolectricTestRunner.class)
public class PipTest {
    private static final String CH = "social_live/pip";
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private Dart dart;

    /**
     * The feature is set before the activity is built, so whatever the activity reads at startup
     * already sees it.
     */
    private void start(boolean pipFeature) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.software.picture_in_picture", pipFeature);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        dart = new Dart(activity.getFlutterEngine());
    }

    /**
     * Sends setEligible with enabled true and the given size, then rebuilds the params to read
     * their aspect ratio, which may be clamped rather than exactly width:height.
     */
    private Rational eligible(int width, int height) {
        dart.success(CH, "setEligible", Map.of("enabled", true, "width", width, "height", height));
        return activity.pipHelper.buildParams().getAspectRatio();
    }

    /** Robolectric here runs API 35 only, so SDK_INT is lowered for the one call that takes the hook's branch below 31. */
    private void leaveBelowApi31() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            app.userLeaving();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void eligibleVideoEntersPictureInPictureWhenTheUserLeavesAndDartHears() {
        start(true);
        assertEquals(new Rational(16, 9), eligible(16, 9));
        assertTrue(activity.pipHelper.buildParams().isAutoEnterEnabled());
        // Another activity of the app (a picker) holds auto-enter off until the app is back.
        activity.startActivity(new Intent(Intent.ACTION_GET_CONTENT));
        assertFalse(activity.pipHelper.buildParams().isAutoEnterEnabled());
        // While auto-enter is held off, even the below-31 leave path must not enter
        // picture-in-picture.
        leaveBelowApi31();
        assertFalse(activity.isInPictureInPictureMode());
        // Pausing and resuming brings the app back to the front, and the next assertion expects
        // auto-enter to be on again.
        app.pause().resume();
        assertTrue(activity.pipHelper.buildParams().isAutoEnterEnabled());
        app.userLeaving();
        assertFalse("from API 31 the system enters by itself", activity.isInPictureInPictureMode());
        leaveBelowApi31();
        assertTrue(activity.isInPictureInPictureMode());

        // The mode change is delivered by hand; the activity is expected to forward it to Dart as
        // pipChanged, which the Dart helper records.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        // get(0) relies on this being the first method the native side invoked on this channel in
        // the test.
        MethodCall changed = dart.callsOn(CH).get(0);
        assertEquals("pipChanged", changed.method);
        assertEquals(Map.of("inPip", true), changed.arguments);
    }

    @Test
    public void checkedPaths() {
        // Without the feature, isSupported answers false, yet setEligible still builds params and
        // the ratios below are checked.
        start(false);
        assertEquals(false, dart.success(CH, "isSupported", null));
        // Ratios are pinned to what Android accepts; no size gives portrait 9:16.
        assertEquals(new Rational(100, 239), eligible(1, 3));
        // 1:3 is about 0.33, below 100/239 (about 0.42), so it is raised to 100:239; 3:1 is 3,
        // above 2.39, so it is lowered to 239:100.
        assertEquals(new Rational(239, 100), eligible(3, 1));
        // A zero width yields 9:16 rather than a clamped ratio.
        assertEquals(new Rational(9, 16), eligible(0, 9));
        leaveBelowApi31();
        assertFalse("not without the feature", activity.isInPictureInPictureMode());
        // setEligible with null arguments is expected to turn automatic picture-in-picture off.
        dart.success(CH, "setEligible", null);
        assertFalse(activity.pipHelper.autoPipEnabled);
        // The channel has no enter handler, so the reply envelope is null, which Dart.call turns
        // into NOT_IMPLEMENTED.
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call(CH, "enter", null));
    }
}
