package com.garrinia.app;

import pip.PipBuilders;

import tuples.Pair;

import collections.MapUtils;

import app.media.PipController;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import io.flutter.plugin.common.MethodChannel;

import flutterhost.FlutterHostActivity;

public final class MainActivity extends FlutterHostActivity {
    public static final int DEFAULT_CODE = 0;
    
    public PipController pipHelper;
    
    @java.lang.Override()
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        PipController controller = pipHelper;
        if (controller != null) {
            MethodChannel channel = controller.channel;
            // Boxed because the map passed over the channel holds objects, not primitives.
            Boolean inPip = isInPictureInPictureMode;
            channel.invokeMethod("pipChanged", MapUtils.mapOf(new Pair("inPip", inPip)), null);
        }
    }
    
    @java.lang.Override()
    public final void onResume() {
        super.onResume();
        PipController controller = pipHelper;
        // Clears the flag on the first resume after an external activity. The params are then
        // refreshed so auto picture-in-picture sees the change.
        if (controller != null && controller.externalActivityOpen) {
            controller.externalActivityOpen = false;
            if (controller.autoPipEnabled) {
                controller.updatePipParams();
            }
        }
    }
    
    @java.lang.Override()
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        PipController controller = pipHelper;
        if (controller != null && controller.autoPipEnabled && !controller.externalActivityOpen
                && controller.isPipSupported() && Build.VERSION.SDK_INT < 31) {
            try {
                PictureInPictureParams params = controller.buildPipParams();
                if (params != null) {
                    PipBuilders.enterPictureInPicture(controller.activity, params);
                }
            } catch (IllegalStateException e) {
                // Ignored: the activity may not be allowed to enter picture-in-picture right now.
            }
        }
    }
    
    @java.lang.Override()
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        PipController controller = pipHelper;
        // The flag is set before the super call, so it is already true when the launched activity
        // takes the foreground. The guard refreshes the params only on the first launch.
        if (controller != null && !controller.externalActivityOpen) {
            controller.externalActivityOpen = true;
            if (controller.autoPipEnabled) {
                controller.updatePipParams();
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
