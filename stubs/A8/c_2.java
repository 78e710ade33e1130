// Stand-in for the Kotlin function type (Long) -> Unit under its obfuscated name.
package A8;

public interface c_2 {
    void invoke(long value);
}
