/*
 * Fixed 48000-sample circular queue of 16-bit audio guarded by lock, with volatile playback flags
 * and volume that other threads read.
 */
package app.media;

public final class AudioRingBuffer {
    public final short[] samples = new short[48000];
    public final Object lock = new Object();
    public int readIndex, size;
    public volatile long position;
    public volatile float volume = 0.7f;
    public volatile boolean paused, ended;
    // Silences the captured microphone frame the samples are mixed into; the queue itself is untouched.
    public volatile boolean voiceMuted;

    public final void reset() {
        synchronized (lock) { readIndex = 0; size = 0; position = 0L; }
    }

    public final int write(short[] src, int offset, int count) {
        synchronized (lock) {
            // Extra samples are dropped. With size 47990 and count 20, only 10 are copied and 10
            // is returned; writes start at readIndex + size and wrap modulo 48000.
            int toWrite = Math.min(count, samples.length - size);
            for (int i = 0; i < toWrite; i++) samples[(readIndex + size + i) % samples.length] = src[offset + i];
            size += toWrite;
            return toWrite;
        }
    }
}
