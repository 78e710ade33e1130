// Stand-in for an obfuscated library class (f.g): holds at most one pending Runnable (n).
package f;

public final class g {
    public Runnable n;
}
