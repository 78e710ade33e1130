// Stand-in for Sentry's SentryStackFrame (io.sentry.protocol), under its obfuscated name and field names.
package io.sentry.protocol;

public final class r_2 {
    /** Filename. */
    public String y;
    /** Function (method) name. */
    public String z;
    /** Module (class) name. */
    public String A;
    /** Line number. */
    public Integer B;
    /** Whether the frame is the app's own code; null when unknown. */
    public Boolean F;
    /** Whether the method is native. */
    public Boolean H;
}
