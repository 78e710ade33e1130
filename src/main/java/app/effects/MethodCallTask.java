/*
 * kind 0 sets or clears a LUT filter, 1 clamps seven adjustment strengths, 2 picks the background
 * mode, 3 attaches the processor to a flutter_webrtc local video track, and any other value
 * switches the processing mode. Each handler reads arguments from the MethodCall, writes plugin,
 * BackgroundProcessor or RenderState fields, and answers through the Result with success(null) or
 * an error code. Every path that finishes without an exception answers exactly once, and invoke
 * then returns Unit.
 */
package app.effects;

import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin;
import com.cloudwebrtc.webrtc.LocalTrack;
import com.cloudwebrtc.webrtc.video.LocalVideoTrack;


import image.ImageBuffer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;


/* Runs one of the plugin's method channel handlers; kind selects which one. */
public final class MethodCallTask implements Function0 {
    public final int kind;
    public final MethodCall call;
    public final EffectsPlugin plugin;
    public final MethodChannel.Result result;

    public MethodCallTask(MethodCall call, EffectsPlugin plugin, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.call = call;
        this.plugin = plugin;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MethodCall methodCall = this.call;
                EffectsPlugin effectsPlugin = this.plugin;
                MethodChannel.Result result = this.result;
                Object arguments = methodCall.arguments;
                if (!(arguments instanceof Map)) {
                    arguments = null;
                }
                Map map = (Map) arguments;
                // No map clears the filter: both LUT references are dropped, lutStale is set,
                // lutUploaded is cleared, and the call still succeeds.
                if (map == null) {
                    RenderState renderState = effectsPlugin.processor.tracker;
                    renderState.lut = null;
                    renderState.pendingLut = null;
                    renderState.lutStale = true;
                    renderState.lutUploaded = false;
                    result.success(null);
                } else {
                    Object lutSizeArg = map.get("lutSize");
                    // Any Number is truncated with intValue, so 32.9 becomes 32; a value of any
                    // other type counts as missing.
                    if (!(lutSizeArg instanceof Number)) {
                        lutSizeArg = null;
                    }
                    Number number = (Number) lutSizeArg;
                    Integer lutSize = number != null ? Integer.valueOf(number.intValue()) : null;
                    Object lutDataArg = map.get("lutData");
                    if (!(lutDataArg instanceof byte[])) {
                        lutDataArg = null;
                    }
                    byte[] lutData = (byte[]) lutDataArg;
                    // All three conditions must hold: category is exactly "filter", lutSize is
                    // numeric and lutData is a byte array. Anything else, including a map with
                    // another category, gets FEATURE_UNAVAILABLE.
                    if (!Intrinsics.areEqual(map.get("category"), "filter") || lutSize == null || lutData == null) {
                        result.error("FEATURE_UNAVAILABLE", "This visual feature is not implemented by the current native renderer.", null);
                    } else {
                        // setLut may reject the pair with IllegalArgumentException, which becomes
                        // INVALID_ARGUMENT. The early return then skips both the intensity update
                        // and the success reply.
                        try {
                            effectsPlugin.processor.tracker.setLut(lutSize.intValue(), lutData);
                        } catch (IllegalArgumentException e) {
                            result.error("INVALID_ARGUMENT", e.getMessage(), null);
                            return Unit.INSTANCE;
                        }
                        RenderState renderState = effectsPlugin.processor.tracker;
                        Object intensityArg = map.get("intensity");
                        if (!(intensityArg instanceof Number)) {
                            intensityArg = null;
                        }
                        Number intensity = (Number) intensityArg;
                        // Intensity defaults to 1.0 when absent or not a number, and it is stored
                        // without clamping.
                        renderState.intensity = intensity != null ? intensity.floatValue() : 1.0f;
                        result.success(null);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                MethodCall methodCall = this.call;
                EffectsPlugin effectsPlugin = this.plugin;
                MethodChannel.Result result = this.result;
                Object arguments = methodCall.arguments;
                // A non-map argument becomes null and is passed on to readFloat as is.
                Map map = (Map) (arguments instanceof Map ? arguments : null);
                // Each value is clamped to 0..1, so 1.4 stores 1.0 and -0.2 stores 0.0. Keys and
                // processor fields pair up in the order written, not by matching names.
                effectsPlugin.processor.foregroundStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("smoothing", map), 0.0f, 1.0f);
                effectsPlugin.processor.backgroundStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("brightness", map), 0.0f, 1.0f);
                effectsPlugin.processor.glowStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("sharpness", map), 0.0f, 1.0f);
                effectsPlugin.processor.maskStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("glow", map), 0.0f, 1.0f);
                effectsPlugin.processor.lightStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("eyeEnhancement", map), 0.0f, 1.0f);
                effectsPlugin.processor.edgeStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("teethWhitening", map), 0.0f, 1.0f);
                effectsPlugin.processor.pixelStrength = RangesKt.coerceIn(EffectsPlugin.readFloat("retouch", map), 0.0f, 1.0f);
                result.success(null);
                return Unit.INSTANCE;
            }
            case 2: {
                MethodCall methodCall = this.call;
                EffectsPlugin effectsPlugin = this.plugin;
                MethodChannel.Result result = this.result;
                // A non-Number blurStrength makes the cast throw ClassCastException out of invoke.
                // A missing one counts as 0 before the clamp to 0..1.
                Number blurArg = (Number) methodCall.argument("blurStrength");
                float blurStrength = RangesKt.coerceIn(blurArg != null ? blurArg.floatValue() : 0.0f, 0.0f, 1.0f);
                String mode = (String) methodCall.argument("mode");
                if (mode == null) {
                    mode = "off";
                }
                // Each case constant is matched against mode.hashCode() and then confirmed with
                // equals. A different string with the same hash therefore still falls to
                // FEATURE_UNAVAILABLE, as does any unlisted mode; a null mode has already become
                // off.
                switch (mode.hashCode()) {
                    case 109935:
                        if (mode.equals("off")) {
                            effectsPlugin.processor.segmentStrength = 0.0f;
                            effectsPlugin.processor.forceMask = false;
                            result.success(null);
                        } else {
                            result.error("FEATURE_UNAVAILABLE", "This visual feature is not implemented by the current native renderer.", null);
                        }
                        break;
                    case 3027047:
                        if (mode.equals("blur")) {
                            // blur keeps forceMask false and uses the clamped strength, so blur
                            // with strength 0 sets these two fields exactly as off does.
                            effectsPlugin.processor.segmentStrength = blurStrength;
                            effectsPlugin.processor.forceMask = false;
                            result.success(null);
                        } else {
                            result.error("FEATURE_UNAVAILABLE", "This visual feature is not implemented by the current native renderer.", null);
                        }
                        break;
                    case 430919186:
                        if (mode.equals("replacement")) {
                            Number widthArg = (Number) methodCall.argument("imageWidth");
                            int width = widthArg != null ? widthArg.intValue() : 0;
                            Number heightArg = (Number) methodCall.argument("imageHeight");
                            int height = heightArg != null ? heightArg.intValue() : 0;
                            byte[] rgba = (byte[]) methodCall.argument("imageRgba");
                            // The byte count must equal width * height * 4, one RGBA quadruple per
                            // pixel, so a 2x3 image needs exactly 24 bytes; zero or negative sizes
                            // are rejected.
                            if (width <= 0 || height <= 0 || rgba == null || rgba.length != width * height * 4) {
                                result.error("INVALID_ARGUMENT", "replacement needs imageWidth, imageHeight and RGBA imageRgba.", null);
                            } else {
                                RenderState renderState = effectsPlugin.processor.tracker;
                                if (rgba.length != width * height * 4) {
                                    throw new IllegalArgumentException("image data does not match " + width + "x" + height);
                                }
                                // Copy the RGBA pixels into a direct buffer in native byte order.
                                ByteBuffer buffer = ByteBuffer.allocateDirect(rgba.length).order(ByteOrder.nativeOrder());
                                ((Buffer) buffer.put(rgba)).position(0);
                                // put leaves the position at the end, so it is reset to 0 above
                                // for readers. The same ImageBuffer goes into both the current
                                // slot and the pending slot.
                                renderState.replacementImage = renderState.pendingReplacementImage = new ImageBuffer(buffer, width, height, 3);
                                // Replacement turns blur off and sets forceMask instead.
                                effectsPlugin.processor.segmentStrength = 0.0f;
                                effectsPlugin.processor.forceMask = true;
                                result.success(null);
                            }
                        } else {
                            result.error("FEATURE_UNAVAILABLE", "This visual feature is not implemented by the current native renderer.", null);
                        }
                        break;
                    default:
                        result.error("FEATURE_UNAVAILABLE", "This visual feature is not implemented by the current native renderer.", null);
                        break;
                }
                return Unit.INSTANCE;
            }
            case 3: {
                MethodCall methodCall = this.call;
                MethodChannel.Result result = this.result;
                EffectsPlugin effectsPlugin = this.plugin;
                String trackId = (String) methodCall.argument("trackId");
                if (trackId == null || trackId.length() == 0) {
                    result.error("INVALID_ARGUMENT", "trackId is required.", null);
                } else {
                    FlutterEngine engineHost = effectsPlugin.flutterEngine;
                    PluginRegistry lookup;
                    FlutterPlugin registeredPlugin;
                    // The flutter_webrtc plugin is looked up by class in the engine's plugin
                    // registry. A missing engine, registry or entry, or an entry of another type,
                    // all end in WEBRTC_UNAVAILABLE.
                    if (engineHost != null && (lookup = engineHost.registry) != null) {
                        registeredPlugin = (FlutterPlugin) ((HashMap) lookup.mPlugins).get(FlutterWebRTCPlugin.class);
                    } else {
                        registeredPlugin = null;
                    }
                    if (!(registeredPlugin instanceof FlutterWebRTCPlugin)) {
                        registeredPlugin = null;
                    }
                    FlutterWebRTCPlugin flutterWebRTCPlugin = (FlutterWebRTCPlugin) registeredPlugin;
                    if (flutterWebRTCPlugin == null) {
                        result.error("WEBRTC_UNAVAILABLE", "flutter_webrtc is not registered on this engine.", null);
                    } else {
                        LocalTrack localTrack = flutterWebRTCPlugin.getLocalTrack(trackId);
                        // Only a LocalVideoTrack qualifies; any other LocalTrack type or an
                        // unknown id reports TRACK_NOT_FOUND.
                        if (!(localTrack instanceof LocalVideoTrack)) {
                            localTrack = null;
                        }
                        LocalVideoTrack localVideoTrack = (LocalVideoTrack) localTrack;
                        if (localVideoTrack == null) {
                            result.error("TRACK_NOT_FOUND", "No local video track with id " + trackId + ".", null);
                        } else {
                            // Effect settings and processor state are cleared and degraded is
                            // lowered before the processor is added, so the new track starts from
                            // a fresh state. The plugin then records the track and its id.
                            effectsPlugin.resetEffects();
                            effectsPlugin.processor.reset();
                            effectsPlugin.processor.degraded = false;
                            localVideoTrack.addProcessor(effectsPlugin.processor);
                            effectsPlugin.videoTrack = localVideoTrack;
                            effectsPlugin.trackId = trackId;
                            result.success(null);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                MethodCall methodCall = this.call;
                MethodChannel.Result result = this.result;
                EffectsPlugin effectsPlugin = this.plugin;
                String mode = (String) methodCall.argument("mode");
                // mode must be in BackgroundProcessor.VALID_MODES. A null mode is reported as "Unknown
                // processing mode null."
                if (mode != null && BackgroundProcessor.VALID_MODES.contains(mode)) {
                    BackgroundProcessor processor = effectsPlugin.processor;
                    // The mode is stored first and reset follows, so every accepted switch clears
                    // processor state.
                    processor.mode = mode;
                    effectsPlugin.processor.reset();
                    // debugLandmarks turns segmentation off; other modes leave segmentationEnabled
                    // unchanged in this method.
                    if (mode.equals("debugLandmarks")) {
                        effectsPlugin.processor.segmenter.segmentationEnabled = false;
                    }
                    result.success(null);
                } else {
                    result.error("INVALID_ARGUMENT", "Unknown processing mode " + mode + ".", null);
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Sets the same fields as the first constructor, but result and plugin come in swapped
     * parameter order, so callers must match the order they pass.
     */
    public MethodCallTask(MethodCall call, MethodChannel.Result result, EffectsPlugin plugin, int kind) {
        this.kind = kind;
        this.call = call;
        this.result = result;
        this.plugin = plugin;
    }
}
