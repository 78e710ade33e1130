// Stand-in for an invented two-value holder; the face tracker fills it with a skin tone and a light reading.
package devices;

public final class AudioDeviceHandle {
    public final int kind;
    public final Object tone;
    public final Object light;
    public final boolean flag;

    public AudioDeviceHandle(int kind, Object tone, Object light, boolean flag) {
        this.kind = kind;
        this.tone = tone;
        this.light = light;
        this.flag = flag;
    }
}
