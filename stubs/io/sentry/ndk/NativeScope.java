// Stand-in for Sentry's NativeScope (io.sentry.ndk): the native scope's attachments, kept here instead of in libsentry.
package io.sentry.ndk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds attachments in one static list; attachments() copies it under the class lock.
 */
public final class NativeScope {
    public static final class Attachment {
        public final byte[] bytes;
        public final String fileName;

        Attachment(byte[] bytes, String fileName) {
            this.bytes = bytes;
            this.fileName = fileName;
        }
    }

    private static final List<Attachment> ATTACHMENTS = new ArrayList<>();

    private NativeScope() {
    }

    public static synchronized void nativeAddAttachmentBytes(byte[] bytes, String fileName) {
        ATTACHMENTS.add(new Attachment(bytes, fileName));
    }

    public static synchronized void nativeClearAttachments() {
        ATTACHMENTS.clear();
    }

    public static synchronized List<Attachment> attachments() {
        return new ArrayList<>(ATTACHMENTS);
    }
}
