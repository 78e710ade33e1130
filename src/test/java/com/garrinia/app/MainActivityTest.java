package com.garrinia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import io.flutter.plugin.common.MethodCall;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersPictureInPictureSupport() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature("android.software.picture_in_picture", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AtomicReference<Object> reply = new AtomicReference<>();
        activity.getFlutterEngine().getDartExecutor().dispatchMessage("social_live/pip", new MethodCall("isSupported", null), reply::set);

        assertEquals(List.of(true), reply.get());
    }
}
