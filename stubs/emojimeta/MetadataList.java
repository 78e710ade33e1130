// Stand-in for EmojiCompat's MetadataList (androidx.emoji2): the raw "Emji" metadata of an emoji font.
package emojimeta;

import java.nio.ByteBuffer;

public final class MetadataList {
    /** The bytes of the font's "Emji" metadata entry, positioned at its start. */
    public final ByteBuffer data;

    public MetadataList(ByteBuffer data) {
        this.data = data;
    }
}
