// Stand-in for the Flutter engine: no Dart VM runs; its messenger routes channel messages (see DartExecutor).
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import registry.PluginLookup;

public class FlutterEngine extends engine.EngineHost {
    public FlutterEngine(Context context) {
        d.binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this, c);
    }

    public DartExecutor getDartExecutor() {
        return c;
    }

    public PluginLookup getPlugins() {
        return d;
    }

    public void destroy() {
        d.removeAll();
    }
}
