// Stand-in for a library's clock.
package components;

public interface Timer {
    long now();
}
