// Stand-in for AndroidX's Observer (androidx.lifecycle), under its obfuscated name.
package androidx.lifecycle;

public interface B_2 {
    void onChanged(Object value);
}
