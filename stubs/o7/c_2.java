// Stand-in for the Flutter engine under its obfuscated name: the Dart executor (c) and the plugin registry (d).
package o7;

import io.flutter.embedding.engine.dart.DartExecutor;
import registry.PluginLookup;

public class c_2 {
    public final DartExecutor c = new DartExecutor();
    public final PluginLookup d = new PluginLookup();
}
