// Stand-in for AndroidX's ViewModel (androidx.lifecycle), under its obfuscated name.
package androidx.lifecycle;

public abstract class Q_2 {
    /** onCleared: called once when the model's store is cleared. */
    public void b() {
    }
}
