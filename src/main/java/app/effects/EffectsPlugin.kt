package app.effects

import android.os.Build
import android.os.PowerManager
import app.gl.FramebufferPool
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
 * segmentation) on a local WebRTC video track through [EffectProcessor].
 * This class owns the lifecycle: attach/detach, mode switching, and the
 * settings forwarded from Dart.
 */
class EffectsPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private var flutterEngine: FlutterEngine? = null
    private val processor = EffectProcessor()
    private var videoTrack: LocalVideoTrack? = null
    private var trackId: String? = null
    private var initialized = false

    // Thermal status listener (API 29+, else null), kept so it can be removed on detach.
    private var thermalMonitor: Pair<PowerManager?, Any?>? = null

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        flutterEngine = binding.flutterEngine
        val segmenter = processor.segmenter
        val context = binding.applicationContext
        segmenter.context = context
        segmenter.modelAssetPath = ASSET_PATH
        val worker = SegmentationWorker(context)
        worker.onResult = { segmenter.onSegmentationResult(it) }
        segmenter.worker = worker
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        // Observe thermal status changes (API 29+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pm = binding.applicationContext.getSystemService(PowerManager::class.java)
            val listener = PowerManager.OnThermalStatusChangedListener { status ->
                processor.updateThermal(status)
            }
            pm?.addThermalStatusListener(listener)
            thermalMonitor = Pair(pm, listener)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getCapabilities" -> result.success(buildCapabilities())

            "initialize" -> {
                // Can be called again at any time, and always leaves processing off until
                // setEnabled.
                initialized = true
                processor.enabled = false
                result.success(buildCapabilities())
            }

            "setEnabled" -> runIfInitialized(result) {
                // A missing flag disables processing.
                processor.enabled = call.argument<Boolean>("enabled") ?: false
                result.success(null)
            }

            "selectEffect" -> runIfInitialized(result) {
                processor.selectEffect(
                    call.argument<String>("effectId"),
                    readFloat("intensity", call.argument<Map<*, *>>("params")),
                    call.argument("assetUri")
                )
                result.success(null)
            }

            "setBeautySettings" -> runIfInitialized(result) {
                processor.setBeautySettings(call.argument<Map<String, Any?>>("settings"))
                result.success(null)
            }

            "setBackgroundSettings" -> runIfInitialized(result) {
                processor.setBackgroundSettings(call.argument<Map<String, Any?>>("settings"))
                result.success(null)
            }

            "setProcessingMode" -> runIfInitialized(result) {
                processor.setProcessingMode(call.argument<String>("mode"))
                result.success(null)
            }

            "attachToTrack" -> runIfInitialized(result) {
                // The "trackId" argument carries a Flutter texture id. Any Number is truncated, so
                // 3.0 becomes 3.
                attachToTrack(call.argument<Number>("trackId")?.toInt(), result)
            }

            "detachFromTrack" -> {
                if (!initialized) {
                    result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
                } else {
                    resetEffects()
                    result.success(null)
                }
            }

            "setEffectIntensity" -> {
                if (!initialized) {
                    result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
                } else {
                    // A missing value means full strength. The value is clamped, so 1.7 becomes 1
                    // and -0.2 becomes 0.
                    processor.renderer.intensity =
                        (call.argument<Number>("intensity")?.toFloat() ?: 1f).coerceIn(0f, 1f)
                    result.success(null)
                }
            }

            "getStats" -> {
                if (!initialized) {
                    result.error("ENGINE_NOT_READY", "Initialize the effects engine first.", null)
                } else {
                    result.success(processor.snapshotStats())
                }
            }

            "dispose" -> {
                // Runs even when not initialized. resetEffects may restore the saved asset, so the
                // asset fields are cleared after it.
                resetEffects()
                processor.effectId = "off"
                processor.enabled = false
                val renderer = processor.renderer
                renderer.savedAsset = null
                renderer.activeAsset = null
                renderer.needsSetup = true
                renderer.restoreSavedAsset = false
                processor.smoothing = 0f
                processor.brightening = 0f
                processor.sharpening = 0f
                processor.faceSlimming = 0f
                processor.eyeEnlarging = 0f
                processor.backgroundBlur = 0f
                processor.edgeFeather = 0f
                processor.backgroundOpacity = 0f
                processor.hasBackgroundImage = false
                // From here on, only getCapabilities, initialize and dispose answer without
                // ENGINE_NOT_READY.
                initialized = false
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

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
        // Zero is rejected the same as a missing id.
        if (textureId == null || textureId == 0) {
            result.error("INVALID_ARGUMENT", "A valid Flutter camera textureId is required.", null)
            return
        }

        // Reattaching the texture that is already attached succeeds at once, without reinstalling
        // the processor or resetting state.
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
        // Compared by identity: state is reset and the processor added only when the track really
        // changes. A new texture id that leads to the same track just updates trackId, so the
        // processor is never added twice.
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
        videoTrack?.removeProcessor(processor)
        // Release the last output frame after a delay.
        val frame = processor.outputFrame
        if (frame != null) {
            processor.frameReleaser.postDelayed(1000L) { frame.release() }
        }
        processor.outputFrame = null

        val renderer = processor.renderer
        renderer.pendingInput = null
        // Each old object is taken into a local before its fresh replacement is installed, so the
        // renderer never holds anything queued for release.
        val shaders = renderer.shaders.filterNotNull()
        renderer.shaders.fill(null)
        val compositeShader = renderer.compositeShader
        renderer.compositeShader = null
        val framebufferPool = renderer.framebufferPool
        val imageCache = renderer.imageCache
        val lutCache = renderer.lutCache
        renderer.framebufferPool = FramebufferPool(5)
        renderer.imageCache = ImageTextureCache()
        renderer.lutCache = LutTextureCache()
        // Zero means no texture was created, so those ids are not released.
        val textureIds = listOf(renderer.lutTextureId, renderer.imageTextureId, renderer.maskTextureId)
            .filter { it != 0 }
        val personTextureIds = renderer.personTextures.mapNotNull { textureIdOf(it.texture) }
        val releasedTextures = personTextureIds + textureIds
        renderer.personTextures.clear()
        renderer.lastEffectKey = null
        renderer.lutTextureId = 0
        renderer.imageTextureId = 0
        renderer.maskTextureId = 0
        // Reset to the lowest Long so any timestamp from the next track is later than it.
        renderer.lastFrameTimestamp = Long.MIN_VALUE
        renderer.droppedFrames = 0
        renderer.lastMaskTimestamp = Long.MIN_VALUE
        // The saved asset comes back only when restoreSavedAsset is set, but a saved image is
        // restored regardless.
        if (renderer.restoreSavedAsset) {
            val savedAsset = renderer.savedAsset
            if (savedAsset != null) {
                renderer.activeAsset = savedAsset
            }
        }
        val savedImage = renderer.savedImage
        if (savedImage != null) {
            renderer.activeImage = savedImage
        }
        // GL objects are released later on the GL thread.
        val releaseQueue = renderer.releaseQueue
        val batch = ReleaseBatch(shaders, compositeShader, framebufferPool, imageCache, lutCache, releasedTextures)
        // Locks the pending list itself, because the release queue is read from another thread.
        synchronized(releaseQueue.pending) {
            releaseQueue.pending.add(batch)
        }
        processor.segmenter.reset()
        // Cleared last, so the early return in attachToTrack never matches after a reset.
        videoTrack = null
        trackId = null
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // The handler is removed first so no Dart call runs during teardown.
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
        val executor = segmenter.executor
        // shutdown still runs tasks already queued, so close runs after pending segmentation work
        // and then the thread ends.
        executor.execute { segmenter.close() }
        executor.shutdown()
        val worker = segmenter.worker
        if (worker != null) {
            val workerExecutor = worker.executor
            workerExecutor.execute { worker.close() }
            workerExecutor.shutdown()
        }
        flutterEngine = null
        initialized = false
    }

    /** Capabilities reported to Dart. */
    fun buildCapabilities(): Map<String, Any?> {
        // LUT filters need only GL. Beauty and background need GL and a working segmenter, and
        // face landmarks need only the segmenter.
        val avail = !processor.glUnavailable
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
        fun readFloat(key: String, map: Map<*, *>?): Float =
            (map?.get(key) as? Number)?.toFloat() ?: 0f
    }
}
