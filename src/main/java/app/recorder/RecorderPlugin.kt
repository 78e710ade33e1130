package app.recorder

import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * The analytics SDK's Flutter plugin, on its own channel `posthog_flutter`: replies to Flutter are
 * posted on [mainHandler].
 */
class RecorderPlugin(@JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())) : FlutterPlugin {
    /** The channel to Dart, set when the plugin is attached to an engine. */
    lateinit var channel: MethodChannel

    /** The analytics configuration; null until the SDK is set up. */
    @JvmField
    var config: z6.j_2? = null

    init {
        synchronized(instances) { instances.add(this) }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "posthog_flutter")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    companion object {
        /** Every plugin instance made in this process, one per engine. */
        @JvmField
        val instances = LinkedHashSet<RecorderPlugin>()

        /** Keys of the callbacks Dart has registered. */
        @JvmField
        val registeredKeys = LinkedHashSet<String>()
    }
}
