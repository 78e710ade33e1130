// Stand-in for the Flutter engine: no Dart VM runs; its messenger routes channel messages (see DartExecutor).
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    /** The Dart executor, under its obfuscated name. */
    public final DartExecutor c = new DartExecutor();
    /** The plugin registry, under its obfuscated name and as the effects plugin names it. */
    public final PluginRegistry d = new PluginRegistry();
    public final PluginRegistry registry = d;

    /** The engine's command-line switches (as from the launch Intent); the stand-in runs no VM that reads them. */
    public final String[] shellArgs;

    public FlutterEngine(Context context) {
        this(context, new String[0]);
    }

    public FlutterEngine(Context context, String[] shellArgs) {
        this.shellArgs = shellArgs;
        d.binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this, c);
    }

    public DartExecutor getDartExecutor() {
        return c;
    }

    public PluginRegistry getPlugins() {
        return d;
    }

    public void destroy() {
        d.removeAll();
    }
}
