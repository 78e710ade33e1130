// Stand-in for the session replay's mask buffer (an invented package): the rectangles of views to mask.
package masking;

public final class MaskBuffer {
    /** Left, top, right and bottom of each rectangle, in order. */
    public final int[] data;
    public int count;
    public boolean found;

    public MaskBuffer(int capacity) {
        this.data = new int[capacity * 4];
    }
}
