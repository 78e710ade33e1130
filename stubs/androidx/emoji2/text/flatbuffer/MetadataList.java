// Stand-in for EmojiCompat's MetadataList (androidx.emoji2.text.flatbuffer): the raw "Emji" metadata of an emoji font.
package androidx.emoji2.text.flatbuffer;

import java.nio.ByteBuffer;

public final class MetadataList {
    /** The bytes of the font's "Emji" metadata entry, positioned at its start. */
    public final ByteBuffer data;

    public MetadataList(ByteBuffer data) {
        this.data = data;
    }
}
