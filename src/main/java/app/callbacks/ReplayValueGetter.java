/*
 * Supplies one of three values on demand, chosen by kind, from the object held in the inherited
 * field n. The values are a settings threshold, the current time in milliseconds, and whether the
 * audio route is anything but the built-in earpiece with no headset.
 */
package app.callbacks;

import settings.ReplaySettings;

import app.recorder.RecorderPlugin;

import internal.SessionClock;

import app.media.StageVolumeManager;

import android.media.AudioDeviceInfo;
import android.os.Build;

import kotlin.jvm.functions.Function0;

import z6.j_2;

public final class ReplayValueGetter extends i8.g implements Function0 {
    public final int kind;

    /**
     * The first seven arguments go to the superclass unchanged; kind is kept only to pick the
     * branch in invoke.
     */
    public ReplayValueGetter(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        super(arity, receiver, owner, name, signature, flags, unused);
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Every branch casts this one inherited field, so the kind must match the type stored
        // there.
        Object obj = this.n;
        switch (this.kind) {
            case 0:
                return ((ReplaySettings) obj).threshold;
            case 1:
                j_2 config = ((RecorderPlugin) obj).config;
                SessionClock sessionClock;
                long now;
                // Uses the config's clock when both the config and its clock S are present, and
                // the system clock otherwise.
                if (config != null && (sessionClock = config.S) != null) {
                    now = sessionClock.currentTimeMillis();
                } else {
                    now = System.currentTimeMillis();
                }
                return now;
            default:
                StageVolumeManager stageVolumeManager = (StageVolumeManager) obj;
                boolean result = true;
                // Below API 31 the result is always true. From 31 on it is false only when the
                // communication device is the built-in earpiece and no headset is
                // connected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    AudioDeviceInfo communicationDevice = stageVolumeManager.audioManager.getCommunicationDevice();
                    if (communicationDevice != null && communicationDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE && !stageVolumeManager.isHeadsetConnected()) {
                        result = false;
                    }
                }
                return Boolean.valueOf(result);
        }
    }
}
