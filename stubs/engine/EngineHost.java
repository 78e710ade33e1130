// Stand-in for the Flutter engine as the effects plugin names it: the engine with its plugin registry.
package engine;

import registry.PluginLookup;

public class EngineHost extends o7.c_2 {
    public final PluginLookup registry = d;
}
