// Stand-in for androidx.core.app.Person under its obfuscated name: the fields of a message sender.
package x;

import androidx.core.graphics.drawable.IconCompat;

public final class H_2 {
    /** The name shown for the person. */
    public CharSequence a;
    public IconCompat b;
    public String c;
    /** The stable key that tells two people of the same name apart. */
    public String d;
    public boolean e;
    public boolean f;
}
