// Stand-in for kotlin.io.ByteStreamsKt.readBytes under an invented name.
package streams;

import java.io.IOException;
import java.io.InputStream;
import kotlin.io.ByteStreamsKt;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static byte[] readBytes(InputStream stream) throws IOException {
        return ByteStreamsKt.readBytes(stream);
    }
}
