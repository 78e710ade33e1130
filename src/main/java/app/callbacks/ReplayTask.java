/*
 * Packs many small deferred callbacks into one Function0. A constructor stores an integer kind
 * with two untyped objects, and invoke switches on kind, casts target and argument to the types
 * that branch expects, and runs that branch. The branches read package info, reset a mask buffer
 * before a Compose view scan, decide whether a replay screenshot is kept, and reply to channel
 * results with success or error payloads. Others send a merged config map over a channel and build
 * an effects statistics snapshot under the processor's lock. Branches that end with break share
 * the final Unit return, while the rest return their own value.
 */
package app.callbacks;

import sessionreplay.ComposeViewScanner;
import sessionreplay.ViewChangedCheck;

import masking.MaskBuffer;

import app.recorder.RecorderPlugin;

import channel.ChannelErrorReporter;
import channel.ErrorLogger;
import channel.ResultSuccessRef;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.media.StageVolumeManager;

import app.effects.BackgroundProcessor;
import app.effects.EffectsPlugin;

import media.AudioConfig;
import media.FaceDetection;

import device.AudioDeviceHandle;

import errors.ExceptionSink;

import reporting.ErrorReporter;

import results.BytesResultHolder;

import bridge.ChannelResult;

import compat.PackageInfoFlagsProvider;


import io.flutter.plugin.common.MethodChannel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.posthog.internal.replay.PostHogSessionReplayHandler;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Runs one of several callbacks, selected by {@code kind}, on {@code target} and {@code argument}. */
public final class ReplayTask implements Function0<Object> {
    /**
     * Selects the branch of invoke: values 0 to 16 have their own cases, and every other value,
     * including the 17 set by the two-argument constructor, runs the default branch.
     */
    public final int kind;
    /**
     * Each branch casts target and argument to the types it needs, so a kind paired with the wrong
     * objects fails with ClassCastException when invoke runs, not at construction.
     */
    public final Object target;
    public final Object argument;

    public ReplayTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Fixes kind to 17, which reaches the default branch; the context is stored as argument and
     * the controller as target, the reverse of the parameter order.
     */
    public ReplayTask(ReplayContext context, z6.h_2 controller) {
        this.kind = 17;
        this.argument = context;
        this.target = controller;
    }

    /**
     * Returns a branch's own result where it has one (package info or null, scan result or null, a
     * Boolean, or Unit); branches ending in break return Unit from the last statement.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.target;
                ReplayContext replayContext = (ReplayContext) this.argument;
                try {
                    PackageManager pm = context.getPackageManager();
                    // From API 33 the flags object from PackageInfoFlagsProvider is passed, and
                    // older levels use the int overload with 0; any failure is logged and becomes
                    // a null result.
                    return Build.VERSION.SDK_INT >= 33 ? pm.getPackageInfo(context.getPackageName(), PackageInfoFlagsProvider.flags()) : pm.getPackageInfo(context.getPackageName(), 0);
                } catch (Throwable e) {
                    replayContext.E.log("Error getting package info: " + e + '.');
                    return null;
                }
            case 1:
                ComposeViewScanner composeViewScanner = (ComposeViewScanner) this.target;
                View view = (View) this.argument;
                MaskBuffer maskBuffer = composeViewScanner.maskBuffer;
                try {
                    int[] marks = maskBuffer.data;
                    // The buffer is reused across scans, so the scan starts from zeroed marks, a
                    // zero count and found set to false rather than whatever the last scan left.
                    Arrays.fill(marks, 0, marks.length, 0);
                    maskBuffer.count = 0;
                    maskBuffer.found = false;
                    return composeViewScanner.detectComposeViews(view, maskBuffer);
                } catch (Throwable e) {
                    // A failed scan is logged through the scanner's config logger and yields null
                    // instead of propagating.
                    composeViewScanner.config.E.log("Session Replay Compose view detection failed: " + e + '.');
                    return null;
                }
            case 2:
                ViewChangedCheck viewChangedCheck = (ViewChangedCheck) this.target;
                ComposeViewScanner scanner = (ComposeViewScanner) this.argument;
                // The check's answer is inverted: the screenshot is kept (true) only when no
                // change is reported, and a change is logged and yields false.
                boolean changed = ((Boolean) viewChangedCheck.invoke()).booleanValue();
                boolean keep = !changed;
                if (changed) {
                    scanner.config.E.log("Session Replay screenshot discarded due to screen changes.");
                }
                return Boolean.valueOf(keep);
            case 3:
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                Throwable error = (Throwable) this.argument;
                LinkedHashSet linkedHashSet = RecorderPlugin.instances;
                // Replies with the fixed error code PosthogFlutterException and the throwable's
                // localized message, with no details.
                result.error("PosthogFlutterException", error.getLocalizedMessage(), null);
                break;
            case 4:
                ErrorLogger errorLogger = (ErrorLogger) this.target;
                errorLogger.delegate.success(this.argument);
                break;
            case 5:
                Function1 function1 = (Function1) this.target;
                ErrorLogger errorLogger2 = (ErrorLogger) this.argument;
                try {
                    // Hands the function a callable reference to MethodChannel.Result.success
                    // bound to errorLogger2, so the function can reply itself; any Exception it
                    // throws goes to ChannelErrorReporter.reportError instead of escaping.
                    function1.invoke(new ResultSuccessRef(1, errorLogger2, MethodChannel.Result.class, "success", "success(Ljava/lang/Object;)V", 0, 0));
                } catch (Exception e) {
                    ChannelErrorReporter.reportError(errorLogger2, e);
                }
                return Unit.INSTANCE;
            case 6:
                Function0 function0 = (Function0) this.target;
                ErrorLogger errorLogger3 = (ErrorLogger) this.argument;
                Unit unit = Unit.INSTANCE;
                try {
                    Object value = function0.invoke();
                    // A Unit result is sent as null, so a callback that only has side effects
                    // replies with null; any other value is sent as is, and a thrown Exception is
                    // reported instead of a success.
                    errorLogger3.success(!Intrinsics.areEqual(value, unit) ? value : null);
                } catch (Exception e) {
                    ChannelErrorReporter.reportError(errorLogger3, e);
                }
                return unit;
            case 7:
                ChannelErrorReporter channelErrorReporter = (ChannelErrorReporter) this.target;
                AudioConfig audioConfig = (AudioConfig) this.argument;
                MethodChannel methodChannel = channelErrorReporter.channel;
                LinkedHashMap properties = audioConfig.properties;
                // Config entries are added after the copied properties, so sampleRate, numChannels
                // and bitRate override properties with the same key; for example, a property
                // bitRate=1 and a config bitRate of 2 send bitRate=2.
                Map configMap = MapsKt.mapOf(new Pair("sampleRate", audioConfig.sampleRate), new Pair("numChannels", audioConfig.numChannels), new Pair("bitRate", audioConfig.bitRate));
                LinkedHashMap merged = new LinkedHashMap(properties);
                merged.putAll(configMap);
                // With a null callback, any reply from the Dart side is not observed.
                methodChannel.invokeMethod("onConfigChanged", merged, null);
                break;
            case 8:
                ((ExceptionSink) this.target).listener.onError((Throwable) this.argument);
                break;
            case 9:
                ((ErrorReporter) this.target).invoke((Exception) this.argument);
                break;
            case 10:
                BytesResultHolder bytesResultHolder = (BytesResultHolder) this.target;
                byte[] bytes = (byte[]) this.argument;
                ChannelResult channelResult = bytesResultHolder.pendingResult;
                // With no pending result the bytes are dropped and Unit is still returned.
                if (channelResult != null) {
                    channelResult.success(bytes);
                }
                return Unit.INSTANCE;
            case 11:
                BytesResultHolder bytesResultHolder2 = (BytesResultHolder) this.target;
                Exception exc = (Exception) this.argument;
                ChannelResult channelResult2 = bytesResultHolder2.pendingResult;
                if (channelResult2 != null) {
                    // The message falls back to toString when getMessage is null; the code is
                    // always "-1", and details carry the cause's toString, or null when there is
                    // no cause.
                    String message = exc.getMessage();
                    if (message == null) {
                        message = exc.toString();
                    }
                    Throwable cause = exc.getCause();
                    channelResult2.error("-1", message, cause != null ? cause.toString() : null);
                }
                return Unit.INSTANCE;
            case 12:
                AudioDeviceHandle audioDeviceHandle = (AudioDeviceHandle) this.target;
                FaceDetection faceDetection = (FaceDetection) this.argument;
                ChannelResult channelResult3 = audioDeviceHandle.pendingResult;
                // Only the detection's payload is sent, and nothing happens without a pending
                // result.
                if (channelResult3 != null) {
                    channelResult3.success(faceDetection.payload);
                }
                return Unit.INSTANCE;
            case 13:
                AudioDeviceHandle audioDeviceHandle2 = (AudioDeviceHandle) this.target;
                Exception exc2 = (Exception) this.argument;
                ChannelResult channelResult4 = audioDeviceHandle2.pendingResult;
                // Builds the error the same way as the byte holder's error branch: code "-1", the
                // message or toString, and the cause text as details.
                if (channelResult4 != null) {
                    String message2 = exc2.getMessage();
                    if (message2 == null) {
                        message2 = exc2.toString();
                    }
                    Throwable cause2 = exc2.getCause();
                    channelResult4.error("-1", message2, cause2 != null ? cause2.toString() : null);
                }
                return Unit.INSTANCE;
            case 14:
                Function0 beforeClear = (Function0) this.target;
                StageVolumeManager stageVolumeManager = (StageVolumeManager) this.argument;
                // The callback runs before the communication device is cleared; if it throws, the
                // device is not cleared.
                beforeClear.invoke();
                stageVolumeManager.audioManager.clearCommunicationDevice();
                break;
            case 15:
                ((MethodChannel.Result) this.target).success(((StageVolumeManager) this.argument).restoreVolume());
                break;
            case 16:
                MethodChannel.Result reply = (MethodChannel.Result) this.target;
                EffectsPlugin effectsPlugin = (EffectsPlugin) this.argument;
                BackgroundProcessor effectProcessor = effectsPlugin.processor;
                String trackId = effectsPlugin.trackId;
                Map map;
                // All processor fields and the timestamp copy are read while holding the
                // processor's lock; the reply is sent only after the synchronized block ends.
                synchronized (effectProcessor.lock) {
                    // Only the first min(sampleCount, 300) frame times are used. Sorting a copy
                    // leaves timestamps in its recorded order.
                    int count = Math.min(effectProcessor.frameCount, 300);
                    long[] sorted = Arrays.copyOf(effectProcessor.timestamps, count);
                    if (sorted.length > 1) {
                        Arrays.sort(sorted);
                    }
                    LinkedHashMap segmenterStats = effectProcessor.segmenter.getStats();
                    // Each flag combines enabled, degraded, segmenter failure and thermal level
                    // differently: sharpening turns off at thermal level 3 or above and background
                    // at 4 or above, and debugLandmarks mode turns face tracking on even with
                    // effects disabled unless the segmenter failed.
                    boolean faceTracking = (effectProcessor.mode.equals("debugLandmarks") || (effectProcessor.enabled && effectProcessor.hasEffect())) && !effectProcessor.segmenter.failed;
                    boolean filtering = effectProcessor.enabled && effectProcessor.tracker.lutUploaded && !effectProcessor.degraded;
                    boolean beauty = effectProcessor.enabled && effectProcessor.hasEffect() && !effectProcessor.degraded && !effectProcessor.segmenter.failed;
                    boolean sharpening = effectProcessor.enabled && effectProcessor.glowStrength > 0.0f && !effectProcessor.degraded && effectProcessor.thermalGovernor.level < 3;
                    boolean background = effectProcessor.enabled && (effectProcessor.segmentStrength > 0.0f || effectProcessor.forceMask) && !effectProcessor.degraded && !effectProcessor.segmenter.failed && effectProcessor.thermalGovernor.level < 4;
                    // Percentiles of the recorded frame times, converted from nanoseconds to milliseconds.
                    double p50 = sorted.length == 0 ? 0.0d : sorted[(int) ((sorted.length - 1) * 0.5d)] / 1000000.0d;
                    double p95 = sorted.length == 0 ? 0.0d : sorted[(int) ((sorted.length - 1) * 0.95d)] / 1000000.0d;
                    Map stats = MapsKt.mapOf(
                            new Pair("faceTracking", faceTracking),
                            new Pair("attachedTrackId", trackId),
                            new Pair("mode", effectProcessor.mode),
                            new Pair("filtering", filtering),
                            new Pair("beauty", beauty),
                            new Pair("sharpening", sharpening),
                            new Pair("background", background),
                            new Pair("retouch", effectProcessor.lastMasked),
                            new Pair("qualityLevel", effectProcessor.thermalGovernor.level),
                            new Pair("qualityReason", effectProcessor.thermalGovernor.reason),
                            new Pair("framesProcessed", effectProcessor.processedCount),
                            new Pair("framesFailed", effectProcessor.errorCount),
                            new Pair("p50Ms", p50),
                            new Pair("p95Ms", p95),
                            new Pair("lastWidth", effectProcessor.rotatedWidth),
                            new Pair("lastHeight", effectProcessor.rotatedHeight),
                            new Pair("lastRotation", effectProcessor.rotation),
                            new Pair("lastError", effectProcessor.lastError));
                    // Segmenter stats go in first and the processor's entries after, so any shared
                    // key takes the processor's value.
                    LinkedHashMap combined = new LinkedHashMap(segmenterStats);
                    combined.putAll(stats);
                    map = combined;
                }
                reply.success(map);
                break;
            default:
                ReplayContext sessionContext = (ReplayContext) this.argument;
                z6.h_2 replayController = (z6.h_2) this.target;
                // The static call on the context runs first, then the handler in the controller's
                // g0 field is notified; a null handler is skipped, and a thrown error is logged
                // rather than propagated.
                z6.l_2.a(sessionContext);
                try {
                    PostHogSessionReplayHandler postHogSessionReplayHandler = replayController.g0;
                    if (postHogSessionReplayHandler != null) {
                        postHogSessionReplayHandler.onSessionIdChanged();
                    }
                } catch (Throwable e) {
                    sessionContext.E.log("onSessionIdChanged listener failed: " + e + '.');
                }
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    /**
     * Suits kinds 5 and 6, whose branches cast target to a function type and argument to an
     * ErrorLogger.
     */
    public ReplayTask(Function function, ErrorLogger errorLogger, ChannelErrorReporter channelErrorReporter, int kind) {
        this.kind = kind;
        this.target = function;
        this.argument = errorLogger;
    }
}
