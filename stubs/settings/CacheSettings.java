// Stand-in for a cache library's settings object; the code only hands it on.
package settings;

public class CacheSettings {
}
