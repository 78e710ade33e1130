// Stand-in for a cache library's key source; the code only hands it on.
package keys;

public interface KeySource {
}
