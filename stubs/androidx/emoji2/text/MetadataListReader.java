// Stand-in for EmojiCompat's MetadataListReader (androidx.emoji2.text): finds the emoji metadata in a font file.
package androidx.emoji2.text;

import androidx.emoji2.text.flatbuffer.MetadataList;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MetadataListReader {
    private static final int META_TAG = 0x6D657461; // "meta"
    private static final int EMJI_TAG = 0x456D6A69; // "Emji"

    private MetadataListReader() {
    }

    /**
     * Reads the OpenType table directory, finds the "meta" table and in it the data map tagged "Emji".
     * The font's bytes are big-endian. A font without that entry is not an emoji font.
     */
    public static MetadataList parse(ByteBuffer font) throws IOException {
        ByteBuffer buffer = font.duplicate().order(ByteOrder.BIG_ENDIAN);
        try {
            int base = buffer.position();
            int numTables = buffer.getShort(base + 4) & 0xFFFF;
            long metaOffset = -1;
            for (int i = 0; i < numTables; i++) {
                int record = base + 12 + i * 16;
                if (buffer.getInt(record) == META_TAG) {
                    metaOffset = buffer.getInt(record + 8) & 0xFFFFFFFFL;
                    break;
                }
            }
            if (metaOffset < 0) throw new IOException("Cannot read metadata.");
            int meta = base + (int) metaOffset;
            // version, flags and a reserved word come before the number of data maps.
            long numMaps = buffer.getInt(meta + 12) & 0xFFFFFFFFL;
            for (int i = 0; i < numMaps; i++) {
                int map = meta + 16 + i * 12;
                if (buffer.getInt(map) == EMJI_TAG) {
                    int start = meta + buffer.getInt(map + 4);
                    int length = buffer.getInt(map + 8);
                    ByteBuffer data = buffer.duplicate();
                    data.limit(start + length);
                    data.position(start);
                    return new MetadataList(data.slice().order(ByteOrder.LITTLE_ENDIAN));
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IOException("Cannot read metadata.", e);
        }
        throw new IOException("Cannot read metadata.");
    }
}
