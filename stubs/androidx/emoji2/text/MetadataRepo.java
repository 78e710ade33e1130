// Stand-in for EmojiCompat's MetadataRepo (androidx.emoji2.text): the emoji font and its metadata list.
package androidx.emoji2.text;

import android.graphics.Typeface;

import androidx.emoji2.text.flatbuffer.MetadataList;

public final class MetadataRepo {
    public final Typeface typeface;
    public final MetadataList metadataList;

    public MetadataRepo(Typeface typeface, MetadataList metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
