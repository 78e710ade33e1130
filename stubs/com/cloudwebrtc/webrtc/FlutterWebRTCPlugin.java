// Stand-in for flutter_webrtc's FlutterWebRTCPlugin (com.cloudwebrtc.webrtc): getUserMedia makes local video tracks, kept by id;
// video renderers (Flutter textures) show them, as the app's TextureRegistry records.
package com.cloudwebrtc.webrtc;

import app.effects.TextureRegistry;
import com.cloudwebrtc.webrtc.video.LocalVideoTrack;
import com.cloudwebrtc.webrtc.audio.AudioProcessingController;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

public class FlutterWebRTCPlugin implements FlutterPlugin {
    private final Map<String, LocalTrack> localTracks = new ConcurrentHashMap<>();
    private final Map<String, List<LocalVideoTrack>> localStreams = new ConcurrentHashMap<>();
    /** Texture ids are unique across engines, as TextureRegistry holds them all; as Flutter's, the first is 0. */
    private static final AtomicInteger NEXT_TEXTURE_ID = new AtomicInteger(0);
    private MethodChannel channel;
    // Read by the app through reflection: the audio processing chain, the audio device module, and the
    // method call handler with the peer connections and the screen projection.
    private final AudioProcessingController audioProcessingController = new AudioProcessingController();
    private final JavaAudioDeviceModule audioDeviceModule = new JavaAudioDeviceModule();
    private final MethodCallHandlerImpl methodCallHandler = new MethodCallHandlerImpl();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "FlutterWebRTC.Method");
        channel.setMethodCallHandler(this::onMethodCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // The renderers showing this plugin's tracks go with it.
        TextureRegistry.LocalVideoTrackRendererRegistry.INSTANCE.getRenderers().values()
                .removeIf(renderer -> localTracks.containsValue(renderer.getVideoTrack()));
        localTracks.clear();
        localStreams.clear();
    }

    /**
     * getUserMedia: with a video constraint it makes a camera track (no camera runs, so frames come
     * only from whoever feeds the track). Audio is not captured here, so the stream's audio list
     * stays empty. createVideoRenderer, videoRendererSetSrcObject and videoRendererDispose keep, by
     * texture id, the local video track each renderer shows.
     */
    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<Integer, TextureRegistry.LocalVideoTrackRenderer> renderers =
                TextureRegistry.LocalVideoTrackRendererRegistry.INSTANCE.getRenderers();
        if ("createVideoRenderer".equals(call.method)) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("textureId", NEXT_TEXTURE_ID.getAndIncrement());
            result.success(reply);
            return;
        }
        if ("videoRendererSetSrcObject".equals(call.method)) {
            // The stream's track named by trackId, or its first video track; an unknown stream shows nothing.
            int textureId = ((Number) call.argument("textureId")).intValue();
            String trackId = call.argument("trackId");
            List<LocalVideoTrack> tracks = localStreams.getOrDefault(String.valueOf((Object) call.argument("streamId")), new ArrayList<>());
            LocalVideoTrack shown = null;
            for (LocalVideoTrack track : tracks) {
                if (shown == null && (trackId == null || trackId.equals(track.id()))) shown = track;
            }
            if (shown != null) renderers.put(textureId, new TextureRegistry.LocalVideoTrackRenderer(shown));
            else renderers.remove(textureId);
            result.success(null);
            return;
        }
        if ("videoRendererDispose".equals(call.method)) {
            renderers.remove(((Number) call.argument("textureId")).intValue());
            result.success(null);
            return;
        }
        if (!"getUserMedia".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Map<?, ?> constraints = call.argument("constraints");
        Object video = constraints != null ? constraints.get("video") : null;
        List<Map<String, Object>> videoTracks = new ArrayList<>();
        List<LocalVideoTrack> streamTracks = new ArrayList<>();
        if (video instanceof Map || Boolean.TRUE.equals(video)) {
            LocalVideoTrack track = new LocalVideoTrack(new VideoTrack(UUID.randomUUID().toString()));
            addLocalTrack(track);
            streamTracks.add(track);
            Map<String, Object> info = new HashMap<>();
            info.put("id", track.id());
            info.put("label", "camera");
            info.put("kind", "video");
            info.put("enabled", true);
            info.put("remote", false);
            info.put("readyState", "live");
            videoTracks.add(info);
        }
        Map<String, Object> stream = new HashMap<>();
        String streamId = UUID.randomUUID().toString();
        localStreams.put(streamId, streamTracks);
        stream.put("streamId", streamId);
        stream.put("audioTracks", new ArrayList<>());
        stream.put("videoTracks", videoTracks);
        result.success(stream);
    }

    /** Keeps a track the plugin created. */
    public void addLocalTrack(LocalTrack track) {
        localTracks.put(track.id(), track);
    }

    public LocalTrack getLocalTrack(String trackId) {
        return localTracks.get(trackId);
    }

    public AudioProcessingController getAudioProcessingController() {
        return audioProcessingController;
    }

    public JavaAudioDeviceModule getAudioDeviceModule() {
        return audioDeviceModule;
    }

    public MethodCallHandlerImpl getMethodCallHandler() {
        return methodCallHandler;
    }
}
