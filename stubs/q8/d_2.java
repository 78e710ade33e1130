// Stand-in for kotlin.sequences.EmptySequence under its obfuscated name.
package q8;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class d_2 {
    public static final Sequence<Object> a = SequencesKt.emptySequence();

    private d_2() {
    }
}
