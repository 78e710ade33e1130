/*
 * Links the "social_live/music_player" channel to playback state: a ring buffer of decoded
 * samples, an optional MediaPlayer monitor, a scheduled action posted on a main-looper handler,
 * and an audio processor attached to a host object by reflection. pause() halts both the buffer
 * and the monitor and cancels the scheduled action, while removeProcessor() detaches the
 * processor.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;

import scheduling.ScheduledAction;

public final class MusicPlayerBridge {
    public final Context context;
    public final FlutterEngine engine;
    public final Handler handler;
    public final MethodChannel channel;
    public final AudioRingBuffer buffer;
    public final MusicMonitor monitor;
    public final ScheduledAction pendingTask;
    public Object audioProcessor;
    public Object audioProcessorHost;
    public Class processorClass;
    public float[] scratch;
    public boolean playing;
    public AudioDecoder decoder;
    public volatile int sampleRate;

    public MusicPlayerBridge(Context context, FlutterEngine engine) {
        this.context = context;
        this.engine = engine;
        this.handler = new Handler(Looper.getMainLooper());
        this.channel = new MethodChannel(engine.c.z, "social_live/music_player");
        this.buffer = new AudioRingBuffer();
        this.sampleRate = 48000;
        this.monitor = new MusicMonitor(context);
        this.scratch = new float[480];
        this.pendingTask = new ScheduledAction(this, 15);
        channel.b(new MediaChannelHandler(this, 1));
    }

    public final void pause() {
        // The paused flag lives on the shared buffer, so threads reading that volatile field see
        // it, separately from the monitor player.
        buffer.paused = true;
        try {
            MediaPlayer player = monitor.player;
            // isPlaying is checked first because MediaPlayer.pause throws IllegalStateException in
            // states where it cannot pause; any other failure is also caught and logged.
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Throwable t) {
            Log.w("MusicMonitor", "monitor pause failed: " + t);
        }
        this.playing = false;
        // Removing the pending task keeps it from running after the pause.
        handler.removeCallbacks(pendingTask);
    }

    public final void removeProcessor() {
        Object host = this.audioProcessorHost;
        Object proc = this.audioProcessor;
        // Both fields are cleared before the reflective call, so even if removal fails the bridge
        // no longer holds the processor, and a second call does nothing.
        this.audioProcessorHost = null;
        this.audioProcessor = null;
        if (host == null || proc == null) return;
        try {
            // The method is looked up with processorClass as its parameter type, so that field
            // must match the type the host declares for the lookup to succeed.
            Method remove = host.getClass().getMethod("removeProcessor", this.processorClass);
            remove.invoke(host, proc);
        } catch (Throwable t) {
            Log.w("MusicPlayer", "removeProcessor failed", t);
        }
    }
}
