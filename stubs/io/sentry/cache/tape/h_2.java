// Stand-in for Sentry's QueueFile under its obfuscated name (io.sentry.cache.tape.h_2): a file of byte records, oldest
// first, keeping at most maxElements. The file is a header (magic, count) followed by length-prefixed records.
package io.sentry.cache.tape;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public final class h_2 {
    private static final int MAGIC = 0x51554531;

    public final File file;
    private final RandomAccessFile raf;
    private final int maxElements;
    private final List<byte[]> records = new ArrayList<>();

    /** Opens the file, writing an empty header first when it is new or empty. */
    public static RandomAccessFile f0(File file, boolean forceLegacy) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rwd");
        if (raf.length() == 0) {
            raf.writeInt(MAGIC);
            raf.writeInt(0);
        }
        return raf;
    }

    /** Reads the records; an IOException means the file is not a queue file or is damaged. */
    public h_2(File file, RandomAccessFile raf, int maxElements, boolean forceLegacy) throws IOException {
        this.file = file;
        this.raf = raf;
        this.maxElements = maxElements;
        raf.seek(0);
        if (raf.length() < 8 || raf.readInt() != MAGIC) throw new IOException("not a queue file: " + file);
        int count = raf.readInt();
        if (count < 0) throw new IOException("bad record count " + count + " in " + file);
        for (int n = 0; n < count; n++) {
            int length = raf.readInt();
            if (length < 0 || length > raf.length() - raf.getFilePointer()) throw new IOException("damaged record in " + file);
            byte[] data = new byte[length];
            raf.readFully(data);
            records.add(data);
        }
    }

    public synchronized int size() {
        return records.size();
    }

    /** Adds a record; beyond maxElements the oldest is dropped. */
    public synchronized void add(byte[] data) throws IOException {
        records.add(data.clone());
        while (maxElements > 0 && records.size() > maxElements) records.remove(0);
        write();
    }

    public synchronized byte[] peek() {
        return records.isEmpty() ? null : records.get(0).clone();
    }

    public synchronized void remove() throws IOException {
        if (records.isEmpty()) return;
        records.remove(0);
        write();
    }

    public synchronized List<byte[]> asList() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] record : records) copy.add(record.clone());
        return copy;
    }

    public synchronized void close() throws IOException {
        raf.close();
    }

    private void write() throws IOException {
        raf.setLength(0);
        raf.writeInt(MAGIC);
        raf.writeInt(records.size());
        for (byte[] record : records) {
            raf.writeInt(record.length);
            raf.write(record);
        }
    }
}
