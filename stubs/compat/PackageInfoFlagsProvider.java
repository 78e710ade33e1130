// Stand-in for an API-33 outline helper: the package-info flags with no bits set.
package compat;

import android.content.pm.PackageManager;

public final class PackageInfoFlagsProvider {
    private PackageInfoFlagsProvider() {
    }

    public static PackageManager.PackageInfoFlags flags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
