// Stand-in for flutter_webrtc's FlutterWebRTCPlugin (com.cloudwebrtc.webrtc): getUserMedia makes local video tracks, kept by id.
package com.cloudwebrtc.webrtc;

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
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

public class FlutterWebRTCPlugin implements FlutterPlugin {
    private final Map<String, LocalTrack> localTracks = new ConcurrentHashMap<>();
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
        localTracks.clear();
    }

    /**
     * getUserMedia is the one method served: with a video constraint it makes a camera track (no
     * camera runs, so frames come only from whoever feeds the track). Audio is not captured here,
     * so the stream's audio list stays empty.
     */
    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"getUserMedia".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Map<?, ?> constraints = call.argument("constraints");
        Object video = constraints != null ? constraints.get("video") : null;
        List<Map<String, Object>> videoTracks = new ArrayList<>();
        if (video instanceof Map || Boolean.TRUE.equals(video)) {
            LocalVideoTrack track = new LocalVideoTrack(new VideoTrack(UUID.randomUUID().toString()));
            addLocalTrack(track);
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
        stream.put("streamId", UUID.randomUUID().toString());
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
