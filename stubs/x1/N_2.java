// Stand-in for media3's ExportException under its obfuscated name: its error code (i) and the code names (n.C).
package x1;

import java.util.HashMap;
import java.util.Map;

public final class N_2 extends Exception {
    public static final int ERROR_CODE_UNSPECIFIED = 1000;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_FILE_NOT_FOUND = 2005;
    public static final Names n = new Names();

    public final int i;

    public N_2(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.i = errorCode;
    }

    /** The names of the error codes, by code. */
    public static final class Names {
        public final Map<Integer, String> C = new HashMap<>();

        Names() {
            C.put(ERROR_CODE_UNSPECIFIED, "ERROR_CODE_UNSPECIFIED");
            C.put(ERROR_CODE_IO_UNSPECIFIED, "ERROR_CODE_IO_UNSPECIFIED");
            C.put(ERROR_CODE_IO_FILE_NOT_FOUND, "ERROR_CODE_IO_FILE_NOT_FOUND");
        }
    }
}
