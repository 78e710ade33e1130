/*
 * Bridges a Flutter method channel to a BackgroundProcessor that is installed on a local WebRTC
 * video track, and forwards Dart settings into the processor and its renderer state. Attaching to
 * the engine wires the segmenter to a PersonSegmenter worker and, on API 29+, registers a thermal
 * status listener. Most commands need "initialize" first and fail with ENGINE_NOT_READY otherwise,
 * while "dispose" and detaching from the engine clear that flag again. Attaching resolves a
 * Flutter texture id to its local track, and resetEffects unlinks the track and queues the
 * renderer's GL objects for later release.
 */
package app.effects

import android.os.Build
import android.os.PowerManager
import app.callbacks.ReplayTask
import app.replay.RenderPassBundle
import com.cloudwebrtc.webrtc.video.LocalVideoTrack
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Flutter plugin that runs video effects (LUT filters, beauty, background
 * segmentation) on a local WebRTC video track through [BackgroundProcessor].
 * This class owns the lifecycle: attach/detach, mode switching, and the
 * settings forwarded from Dart.
 */
class EffectsPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Created in onAttachedToEngine; as a lateinit property, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    @JvmField var flutterEngine: FlutterEngine? = null
    /**
     * One processor lives as long as the plugin; dispose and resetEffects only clear its state and
     * never replace it.
     */
    @JvmField val processor = BackgroundProcessor()
    @JvmField var videoTrack: LocalVideoTrack? = null
    /**
     * On the numeric attach path this holds the texture id as a string, and attachToTrack compares
     * it to detect a repeat attach; resetEffects sets it back to null.
     */
    @JvmField var trackId: String? = null
    /**
     * The gate checked by runIfInitialized and the guarded branches; only getCapabilities,
     * initialize and dispose answer without it.
     */
    private var initialized = false

    // Thermal status listener (API 29+, else null), kept so it can be removed on detach.
    private var thermalMonitor: Pair<PowerManager?, Any?>? = null

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        flutterEngine = binding.flutterEngine
        val segmenter = processor.segmenter
        val context = binding.applicationContext
        segmenter.context = context
        segmenter.assetPath = ASSET_PATH
        val worker = PersonSegmenter(context)
        // Segmentation results from the worker go back into the same segmenter that owns it.
        worker.resultListener = { segmenter.onSegmentationResult(it) }
        segmenter.worker = worker
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        // Observe thermal status changes (API 29+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The PowerManager lookup may return null; the pair is stored anyway and the safe
            // calls on detach handle that case.
            val pm = binding.applicationContext.getSystemService(PowerManager::class.java)
            val listener = ThermalStatusListener(this)
            pm?.addThermalStatusListener(listener)
            thermalMonitor = Pair(pm, listener)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getCapabilities" -> result.success(buildCapabilities())

            "initialize" -> {
                // Initializing leaves effects switched off, so Dart must send setEnabled
                // afterwards; the reply carries the capability map.
                initialized = true
                processor.enabled = false
                result.success(buildCapabilities())
            }

            "setEnabled" -> runIfInitialized(result) {
                // A missing "enabled" argument reads as null and disables processing.
                processor.enabled = call.argument<Boolean>("enabled") ?: false
                result.success(null)
            }

            "selectEffect" -> runIfInitialized(result) {
                MethodCallTask(call, this, result, 0).invoke()
            }

            "setBeautySettings" -> runIfInitialized(result) {
                MethodCallTask(call, this, result, 1).invoke()
            }

            "setBackgroundSettings" -> runIfInitialized(result) {
                MethodCallTask(call, this, result, 2).invoke()
            }

            "setProcessingMode" -> runIfInitialized(result) {
                MethodCallTask(call, this, result, 4).invoke()
            }

            "attachToTrack" -> runIfInitialized(result) {
                // A String "trackId" is a WebRTC track id, which MethodCallTask kind 3 looks up.
                if (call.argument<Any>("trackId") is String) MethodCallTask(call, this, result, 3).invoke()
                else attachToTrack(call.argument<Number>("trackId")?.toInt(), result)
            }

            "detachFromTrack" -> {
                if (!initialized) {
                    result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
                } else {
                    // Detaching keeps initialized set, so a later attachToTrack works without
                    // another initialize.
                    resetEffects()
                    result.success(null)
                }
            }

            "setEffectIntensity" -> {
                if (!initialized) {
                    result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
                } else {
                    // A missing intensity defaults to 1, and out-of-range values are clamped: 1.5
                    // becomes 1, -0.2 becomes 0.
                    processor.tracker.intensity =
                        (call.argument<Number>("intensity")?.toFloat() ?: 1f).coerceIn(0f, 1f)
                    result.success(null)
                }
            }

            "getStats" -> {
                if (!initialized) {
                    result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
                } else {
                    ReplayTask(16, result, this).invoke()
                }
            }

            "dispose" -> {
                // The track is unlinked first; clearing lutUploaded and pendingLut below also
                // stops any later resetEffects from restoring a LUT.
                resetEffects()
                processor.mode = "off"
                processor.enabled = false
                val renderer = processor.tracker
                renderer.pendingLut = null
                renderer.lut = null
                renderer.lutStale = true
                renderer.lutUploaded = false
                processor.foregroundStrength = 0f
                processor.backgroundStrength = 0f
                processor.glowStrength = 0f
                processor.maskStrength = 0f
                processor.lightStrength = 0f
                processor.edgeStrength = 0f
                processor.pixelStrength = 0f
                processor.segmentStrength = 0f
                processor.forceMask = false
                // Every guarded command now fails with ENGINE_NOT_READY until initialize is called
                // again.
                initialized = false
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Runs the block synchronously on the calling thread; the block itself must answer result,
     * because the guard replies only on failure.
     */
    fun runIfInitialized(result: Result, block: () -> Unit) {
        if (!initialized) {
            result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
            return
        }
        block()
    }

    /**
     * Install the processor on the local video track rendered by the given
     * Flutter texture.
     */
    private fun attachToTrack(textureId: Int?, result: Result) {
        if (textureId == null) {
            result.error("INVALID_ARGUMENT", "A valid Flutter camera textureId is required.", null)
            return
        }

        // Repeat attach of the same texture while a track is linked succeeds at once; since
        // resetEffects clears both fields, an attach after a detach always goes through the
        // registry lookup.
        if (textureId.toString() == trackId && videoTrack != null) {
            result.success(null)
            return
        }

        val renderer = TextureRegistry.LocalVideoTrackRendererRegistry.getRenderer(textureId)
        if (renderer == null) {
            result.error(
                "TRACK_NOT_FOUND",
                "Flutter surface texture $textureId does not point to a local camera renderer.",
                null
            )
            return
        }

        val localTrack = renderer.videoTrack
        // Identity check: if a different texture maps to the track already linked, only trackId
        // changes; otherwise the old track is reset before the processor is added to the new one.
        if (videoTrack !== localTrack) {
            resetEffects()
            videoTrack = localTrack
            videoTrack?.addProcessor(processor)
        }
        trackId = textureId.toString()
        result.success(null)
    }

    /**
     * Unlinks the attached track, releases the pending output frame and hands the
     * renderer's shaders, caches and textures to its release queue, then resets
     * the renderer's per-track state.
     */
    fun resetEffects() {
        // Also runs when nothing is attached; the safe call skips removal but the state below is
        // still cleared.
        videoTrack?.removeProcessor(processor)
        // Release the last output frame after a delay.
        val frame = processor.outputFrame
        if (frame != null) {
            // The frame is captured in a local before the field is nulled and is released 1000 ms
            // later on the pool.
            processor.pool.postDelayed(1000L) { frame.release() }
        }
        processor.outputFrame = null

        val renderer = processor.tracker
        renderer.pendingInput = null
        // The non-null shaders are copied out before the array is nulled, so the old objects reach
        // the release batch.
        val shaders = renderer.shaders.filterNotNull()
        renderer.shaders.fill(null)
        val compositeShader = renderer.compositeShader
        renderer.compositeShader = null
        val framebufferPool = renderer.framebufferPool
        val imageCache = renderer.retouchFilter
        val lutCache = renderer.blurRenderer
        renderer.framebufferPool = RenderPassBundle(5)
        renderer.retouchFilter = FaceRetouchFilter()
        renderer.blurRenderer = BackgroundBlurRenderer()
        // Zero means no texture in this state, so only live ids are released, and the fields are
        // set back to zero below.
        val textureIds = listOf(renderer.lutTextureId, renderer.imageTextureId, renderer.maskTextureId)
            .filter { it != 0 }
        // Person textures whose frame buffer yields no id are dropped from the release list.
        val personTextureIds = renderer.personTextures.mapNotNull { LandmarkMath.textureIdOrNull(it.frameBuffer) }
        val releasedTextures = personTextureIds + textureIds
        renderer.personTextures.clear()
        renderer.lastEffectKey = null
        renderer.lutTextureId = 0
        renderer.imageTextureId = 0
        renderer.maskTextureId = 0
        // Timestamps return to Long.MIN_VALUE, below any real timestamp.
        renderer.lastFrameTimestamp = Long.MIN_VALUE
        renderer.droppedFrames = 0
        renderer.lastMaskTimestamp = Long.MIN_VALUE
        // The saved asset comes back only when lutUploaded is set, but a saved image is
        // restored regardless.
        if (renderer.lutUploaded) {
            val savedAsset = renderer.pendingLut
            if (savedAsset != null) {
                renderer.lut = savedAsset
            }
        }
        val savedImage = renderer.pendingReplacementImage
        if (savedImage != null) {
            renderer.replacementImage = savedImage
        }
        // GL objects are released later on the GL thread.
        val releaseQueue = renderer.releaseQueue
        // Copying into fresh ArrayLists keeps the batch independent of the lists built here.
        val batch = ShaderReleaser(ArrayList(shaders), compositeShader, framebufferPool, imageCache, lutCache, ArrayList(releasedTextures))
        // The add holds the pending list's own monitor; other code reading that list must lock the
        // same object.
        synchronized(releaseQueue.pending) {
            releaseQueue.pending.add(batch)
        }
        processor.segmenter.reset()
        // The segmenter is reset before it is released.
        processor.segmenter.release()
        videoTrack = null
        trackId = null
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Removing the handler first stops further Dart calls from arriving during teardown.
        channel.setMethodCallHandler(null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thermalMonitor?.let { (pm, listener) ->
                pm?.removeThermalStatusListener(listener as PowerManager.OnThermalStatusChangedListener)
            }
        }
        thermalMonitor = null
        resetEffects()
        // Shut down the segmenter and its worker, each on its own executor.
        val segmenter = processor.segmenter
        segmenter.reset()
        val executor = segmenter.trackerExecutor
        executor.execute(WorkerTask(segmenter, 1))
        // ExecutorService.shutdown lets already submitted tasks run, so the queued WorkerTask
        // still executes before the executor stops.
        executor.shutdown()
        val worker = segmenter.worker
        if (worker != null) {
            val workerExecutor = worker.executorService
            // The close is queued on the worker's own executor, which then shuts down after
            // running it.
            workerExecutor.execute { worker.close() }
            workerExecutor.shutdown()
        }
        flutterEngine = null
        initialized = false
    }

    /** Capabilities reported to Dart. */
    fun buildCapabilities(): Map<String, Any?> {
        // If degraded is true and the segmenter has not failed, only face landmarks report true; a
        // segmenter failure alone turns off beauty, background segmentation and landmarks while
        // LUT filters stay available.
        val avail = !processor.degraded
        val convergenceAvailable = !processor.segmenter.failed
        return mapOf(
            "nativeBridgeAvailable" to true,
            "supportsLutFilters" to avail,
            "supportsBeauty" to (avail && convergenceAvailable),
            "supportsBackgroundSegmentation" to (avail && convergenceAvailable),
            "supportsFaceLandmarks" to convergenceAvailable,
            "supportsFace3d" to false,
            "maxFaces" to 1,
        )
    }

    companion object {
        private const val CHANNEL_NAME = "social_live_effects/methods"
        private const val ASSET_PATH = "face_landmarker.task"

        /** Read a map entry as a float, defaulting to 0. */
        @JvmStatic
        fun readFloat(key: String, map: Map<*, *>?): Float =
            (map?.get(key) as? Number)?.toFloat() ?: 0f
    }
}
