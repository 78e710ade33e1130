// Stand-in for androidx.activity's ActivityResultCallback under its obfuscated name (h.b_2).
package h;

public interface b_2<T> {
    /** onActivityResult */
    void g(T result);
}
