/*
 * Hosts the Flutter engine, creates the media controllers and plugins, and drives
 * picture-in-picture through the PipController. The externalActivityOpen flag is set when this
 * activity launches another for a result and cleared in onResume. While it is set, the leave hint
 * does not enter picture-in-picture. Each flip of the flag refreshes the controller's params when
 * auto-PiP is enabled, and PiP state changes are reported back over the controller's channel.
 */
package com.garrinia.app;

import compat.PipBuilders;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.effects.EffectsPlugin;
import app.media.AndroidPlayoutController;
import app.media.MediaChannelHandler;
import app.media.MusicPlayerBridge;
import app.media.PipController;
import app.media.ScreenShareController;
import app.media.StageVolumeManager;
import app.media.VideoEditor;
import app.media.WatermarkEditor;
import app.recorder.RecorderPlugin;

import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import io.flutter.plugin.common.MethodChannel;

import flutterhost.FlutterHostActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;

public final class MainActivity extends FlutterHostActivity {
    public static final int DEFAULT_CODE = 0;
    
    /**
     * Null until configureFlutterEngine runs, which is why every callback below checks it.
     */
    public PipController pipHelper;
    
    /** Creates the controllers and plugins; each registers its own channel on the engine. */
    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        pipHelper = new PipController(this, engine);
        new MusicPlayerBridge(this, engine);
        new AndroidPlayoutController(engine);
        new VideoEditor(this, engine);
        // Kept in a local only so the speaker route channel below can hand it to its handler.
        StageVolumeManager stageVolume = new StageVolumeManager(this, engine);
        new WatermarkEditor(this, engine);
        new ScreenShareController(engine);
        new MethodChannel(engine.c.z, "social_live/device_state").b(new MediaChannelHandler(this, 0));
        // Every kind above 6 is the speaker route.
        new MethodChannel(engine.c.z, "social_live/speaker_route").b(new MediaChannelHandler(stageVolume, 7));
        engine.getPlugins().add(new FlutterWebRTCPlugin());
        engine.getPlugins().add(new EffectsPlugin());
        engine.getPlugins().add(new FlutterFirebaseMessagingPlugin());
        engine.getPlugins().add(new RecorderPlugin());
    }
    
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        PipController controller = pipHelper;
        if (controller != null) {
            MethodChannel channel = controller.channel;
            // Sends pipChanged with a map such as inPip set to true, and passes no result
            // callback.
            channel.invokeMethod("pipChanged", MapsKt.mapOf(new Pair("inPip", isInPictureInPictureMode)), null);
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        PipController controller = pipHelper;
        // Only the first resume after a launch clears the flag; other resumes leave the params
        // untouched.
        if (controller != null && controller.externalActivityOpen) {
            controller.externalActivityOpen = false;
            if (controller.autoPipEnabled) {
                controller.updatePipParams();
            }
        }
    }
    
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        PipController controller = pipHelper;
        if (controller != null && controller.autoPipEnabled && !controller.externalActivityOpen
                && controller.isPipSupported() && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                // If the controller returns null params, no attempt is made.
                PictureInPictureParams params = controller.buildParams();
                if (params != null) {
                    PipBuilders.enterPictureInPicture(controller.activity, params);
                }
            } catch (IllegalStateException e) {
                // Ignored: the activity may not be allowed to enter picture-in-picture right now.
            }
        }
    }
    
    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        PipController controller = pipHelper;
        if (controller != null && !controller.externalActivityOpen) {
            // Set before super launches the activity, so the leave hint that launch may trigger
            // sees the flag and skips picture-in-picture.
            controller.externalActivityOpen = true;
            if (controller.autoPipEnabled) {
                controller.updatePipParams();
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
