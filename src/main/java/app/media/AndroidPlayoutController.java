/*
 * Owns a background thread named "PlayoutUsage" with a handler on it, plus a main-thread handler,
 * and registers a handler on the "social_live/android_playout" method channel when constructed.
 * findAudioModule walks the WebRTC plugin by reflection and returns a handle holding the audio
 * output object and, when one is reachable, a peer connection. PlayoutUsageTask later reads those
 * two values from that handle and cancels its timeout through mainHandler.
 */
package app.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import holders.AudioDeviceHandle;

public final class AndroidPlayoutController {
    /**
     * Fixed list of eight thread names, including the "PlayoutUsage" name given to the worker
     * thread below.
     */
    public static final List<String> knownThreads = CollectionsKt.listOf(new String[]{"PlayoutUsage", "worker_thread", "signaling", "network_thread", "AudioTrack", "AudioRecord", "LKAudio", "main"});
    public final FlutterEngine engine;
    public final Handler workerHandler;
    public final Handler mainHandler;

    public AndroidPlayoutController(FlutterEngine engine) {
        this.engine = engine;
        HandlerThread workerThread = new HandlerThread("PlayoutUsage");
        // The thread must be started before its looper is read: HandlerThread.getLooper returns
        // null for a thread that is not alive, and the Handler could not be built.
        workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
        new MethodChannel(engine.c.z, "social_live/android_playout").b(new MediaChannelHandler(this, 3));
    }

    // Reaches into the WebRTC plugin by reflection for its audio output and first peer connection.
    public final AudioDeviceHandle findAudioModule() throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // The plugin is looked up by its class in the engine's plugin map; null means the WebRTC
        // plugin is not attached, and the method returns null.
        FlutterPlugin plugin = (FlutterPlugin) ((HashMap) this.engine.d.b).get(FlutterWebRTCPlugin.class);
        if (plugin == null) return null;
        Method getAdm = plugin.getClass().getMethod("getAudioDeviceModule", new Class[0]);
        getAdm.setAccessible(true);
        Object adm = getAdm.invoke(plugin, new Object[0]);
        if (adm == null) return null;
        // getField finds only public fields, inherited ones included, while the two lookups
        // further down use getDeclaredField, which finds any access level but only on that exact
        // class.
        Field audioOutputField = adm.getClass().getField("audioOutput");
        audioOutputField.setAccessible(true);
        Object audioOutput = audioOutputField.get(adm);
        if (audioOutput == null) return null;
        Field handlerField = plugin.getClass().getDeclaredField("methodCallHandler");
        handlerField.setAccessible(true);
        Object handler = handlerField.get(plugin);
        // From here on a missing piece no longer yields null: the handle still carries the audio
        // output, with a null peer connection.
        if (handler == null) return new AudioDeviceHandle(10, audioOutput, null, false);
        Field observersField = handler.getClass().getDeclaredField("mPeerConnectionObservers");
        observersField.setAccessible(true);
        Object observers = observersField.get(handler);
        Map map = observers instanceof Map ? (Map) observers : null;
        if (map == null) return new AudioDeviceHandle(10, audioOutput, null, false);
        // Only the first observer in the map's iteration order is used; when there are several
        // peer connections, the others are ignored.
        Object observer = CollectionsKt.firstOrNull(map.values());
        if (observer == null) return new AudioDeviceHandle(10, audioOutput, null, false);
        Method getPc = observer.getClass().getMethod("getPeerConnection", new Class[0]);
        getPc.setAccessible(true);
        Object pc = getPc.invoke(observer, new Object[0]);
        return new AudioDeviceHandle(10, audioOutput, pc, false);
    }
}
