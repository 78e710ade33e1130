// Stand-in for an R8-merged utility class under an AndroidX name: trace section names and PCM sample conversion.
package androidx.datastore.preferences.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class j0_2 {
    private j0_2() {
    }

    /** A trace section name cut to the 127 characters that android.os.Trace accepts. */
    public static String v(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }

    /**
     * The samples between the buffer's position and limit as 16-bit PCM, from the AudioFormat encoding
     * given: 2 = 16-bit, 3 = 8-bit unsigned, 4 = float, 21 = 24-bit packed, 22 = 32-bit. Null for any
     * other encoding. Decoder output is little-endian.
     */
    public static short[] t(int encoding, ByteBuffer buffer) {
        ByteBuffer in = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int bytes = in.remaining();
        short[] out;
        switch (encoding) {
            case 2:
                out = new short[bytes / 2];
                in.asShortBuffer().get(out);
                return out;
            case 3:
                out = new short[bytes];
                for (int i = 0; i < out.length; i++) out[i] = (short) (((in.get() & 0xFF) - 128) << 8);
                return out;
            case 4:
                out = new short[bytes / 4];
                for (int i = 0; i < out.length; i++) {
                    float sample = Math.max(-1f, Math.min(1f, in.getFloat()));
                    out[i] = (short) (sample * 32767f);
                }
                return out;
            case 21:
                out = new short[bytes / 3];
                for (int i = 0; i < out.length; i++) {
                    in.get();
                    int low = in.get() & 0xFF;
                    out[i] = (short) ((in.get() << 8) | low);
                }
                return out;
            case 22:
                out = new short[bytes / 4];
                for (int i = 0; i < out.length; i++) out[i] = (short) (in.getInt() >> 16);
                return out;
            default:
                return null;
        }
    }
}
