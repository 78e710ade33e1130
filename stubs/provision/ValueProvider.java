// Stand-in for a dependency-injection Provider (javax.inject style): hands out a value on request.
package provision;

public interface ValueProvider {
    Object get();
}
