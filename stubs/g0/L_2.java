// Stand-in for media3's MimeTypes under its obfuscated name: normalizeMimeType and isVideo.
package g0;

import java.util.Locale;

public final class L_2 {
    private L_2() {
    }

    /** Lower case, with the known alias of H.264 mapped to its standard name. */
    public static String n(String mimeType) {
        if (mimeType == null) return null;
        String normalized = mimeType.trim().toLowerCase(Locale.ROOT);
        return normalized.equals("video/x-h264") ? "video/avc" : normalized;
    }

    public static boolean m(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
