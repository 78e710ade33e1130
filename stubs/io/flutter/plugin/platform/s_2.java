// Stand-in for a Flutter engine platform-view class under its obfuscated name (io.flutter.plugin.platform.s_2): e switches its overlay use.
package io.flutter.plugin.platform;

public final class s_2 {
    public boolean overlaysInUse;

    public void e(boolean inUse) {
        overlaysInUse = inUse;
    }
}
