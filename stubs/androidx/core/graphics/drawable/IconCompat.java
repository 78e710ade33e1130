// Stand-in for androidx.core.graphics.drawable.IconCompat: wraps the platform Icon.
package androidx.core.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

public final class IconCompat {
    public final Icon icon;

    public IconCompat(Icon icon) {
        this.icon = icon;
    }

    /** createWithBitmap */
    public static IconCompat d(Bitmap bitmap) {
        // AndroidX keeps the bitmap and builds the platform Icon only in toIcon, but this stub
        // builds it at once.
        return new IconCompat(Icon.createWithBitmap(bitmap));
    }
}
