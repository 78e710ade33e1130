// Stand-in for the Flutter embedding's PluginRegistry: the plugins by class, attached to the engine when added.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.HashMap;

public class PluginRegistry {
    public final HashMap<Class<?>, FlutterPlugin> mPlugins = new HashMap<>();
    /** The same map, under its obfuscated name. */
    public final HashMap<Class<?>, FlutterPlugin> b = mPlugins;
    public FlutterPlugin.FlutterPluginBinding binding;

    /** Attaches the plugin to the engine; a plugin of a class already added is ignored. */
    public void add(FlutterPlugin plugin) {
        if (mPlugins.containsKey(plugin.getClass())) return;
        mPlugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
    }

    public FlutterPlugin get(Class<?> pluginClass) {
        return mPlugins.get(pluginClass);
    }

    /** Detaches every plugin, as the engine does when it is destroyed. */
    public void removeAll() {
        for (FlutterPlugin plugin : new ArrayList<>(mPlugins.values())) {
            plugin.onDetachedFromEngine(binding);
        }
        mPlugins.clear();
    }
}
