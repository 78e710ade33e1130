// Stand-in for kotlin.io.ByteStreamsKt under its obfuscated name: readBytes.
package Y3;

import java.io.IOException;
import java.io.InputStream;
import kotlin.io.ByteStreamsKt;

public final class a_2 {
    private a_2() {
    }

    public static byte[] s(InputStream stream) throws IOException {
        return ByteStreamsKt.readBytes(stream);
    }
}
