// Stand-in for Sentry's ISerializer (io.sentry): reads a stored envelope back.
package io.sentry;

import java.io.IOException;
import java.io.InputStream;

public interface ISerializer {
    /** Returns the envelope, or null when the stream holds none. */
    Object deserializeEnvelope(InputStream stream) throws IOException;
}
