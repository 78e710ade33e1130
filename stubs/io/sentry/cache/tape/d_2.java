// Stand-in for Sentry's file-backed ObjectQueue under its obfuscated name (io.sentry.cache.tape.d_2): elements are kept
// in the queue file as their UTF-8 text; the converter (a merged holder) names the owner whose store this is.
package io.sentry.cache.tape;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    public final h_2 queueFile;
    public final com.bumptech.glide.f_2 converter;

    public d_2(h_2 queueFile, com.bumptech.glide.f_2 converter) {
        this.queueFile = queueFile;
        this.converter = converter;
    }

    public int size() {
        return queueFile.size();
    }

    public void add(Object element) throws IOException {
        queueFile.add(String.valueOf(element).getBytes(StandardCharsets.UTF_8));
    }

    public Object peek() {
        byte[] data = queueFile.peek();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void remove() throws IOException {
        queueFile.remove();
    }

    public List<Object> asList() {
        List<Object> out = new ArrayList<>();
        for (byte[] data : queueFile.asList()) out.add(new String(data, StandardCharsets.UTF_8));
        return out;
    }
}
