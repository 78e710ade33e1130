// Stand-in for media3's MediaItem.LocalConfiguration under its obfuscated name: where the media is.
package g0;

import android.net.Uri;
import java.util.List;

public final class C_2 {
    public final Uri uri;
    public final String mimeType;
    public final long imageDurationMs;

    public C_2(Uri uri, String mimeType, Object drmConfiguration, List streamKeys, s4.y0_2 subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.imageDurationMs = imageDurationMs;
    }
}
