// Stand-in for media3's ExportResult under its obfuscated name: durationMs (a), fileSizeBytes (c), encoder names (g, n).
package x1;

public final class P {
    public long a = Long.MIN_VALUE + 1;
    public long c = -1;
    public String g;
    public String n;
}
