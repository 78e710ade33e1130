/*
 * Handles the "social_live/pip" channel and builds picture-in-picture parameters from a 9:16
 * default aspect ratio and two flags. updatePipParams applies them to the activity when the device
 * supports the feature. Building needs API 26, and the flag-based toggle applies only from API 31.
 */
package app.media;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.os.Build;
import android.util.Rational;

import com.garrinia.app.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import compat.PipBuilders;
import compat31.PipBuilderExtensions;

public final class PipController {
    public final Activity activity;
    public final MethodChannel channel;
    public Rational aspectRatio;
    public boolean autoPipEnabled;
    public boolean externalActivityOpen;

    public PipController(MainActivity activity, FlutterEngine engine) {
        this.activity = activity;
        this.channel = new MethodChannel(engine.c.z, "social_live/pip");
        this.aspectRatio = new Rational(9, 16);
        channel.b(new MediaChannelHandler(this, 2));
    }

    public final void updatePipParams() {
        // Returns early below API 26 or when the picture-in-picture system feature is missing,
        // before any params are built.
        if (!isPipSupported()) return;
        try {
            PictureInPictureParams params = buildParams();
            // An IllegalStateException while building or applying the params is ignored, so the
            // activity keeps whatever params it already had.
            if (params != null) activity.setPictureInPictureParams(params);
        } catch (IllegalStateException ignored) {}
    }

    public final PictureInPictureParams buildParams() {
        if (Build.VERSION.SDK_INT < 26) return null;
        android.app.PictureInPictureParams.Builder builder = PipBuilders.newBuilder().setAspectRatio(this.aspectRatio);
        // Only on API 31 and above does the builder get autoPipEnabled && !externalActivityOpen plus the defaults.
        // Older versions set the aspect ratio only.
        if (Build.VERSION.SDK_INT >= 31) {
            PipBuilderExtensions.applyToggle(builder, this.autoPipEnabled && !this.externalActivityOpen);
            PipBuilderExtensions.applyDefaults(builder);
        }
        return builder.build();
    }

    public final boolean isPipSupported() {
        return Build.VERSION.SDK_INT >= 26 && activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture");
    }
}
