// Stand-in for Sentry's IVersionDetector (io.sentry).
package io.sentry;

public interface IVersionDetector {
    /** checkForMixedVersions under its obfuscated name: true when Sentry packages of different versions are in use. */
    boolean j();
}
