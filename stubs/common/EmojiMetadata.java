// Stand-in for EmojiCompat's MetadataRepo (androidx.emoji2): the emoji font and its metadata list.
package common;

import android.graphics.Typeface;

import emojimeta.MetadataList;

public final class EmojiMetadata {
    public final Typeface typeface;
    public final MetadataList metadataList;

    public EmojiMetadata(Typeface typeface, MetadataList metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
