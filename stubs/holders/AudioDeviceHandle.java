// Stand-in for an R8-merged value holder under an invented name: here the WebRTC audio output and its peer connection.
package holders;

public final class AudioDeviceHandle {
    public final int kind;
    public final Object audioOutput;
    public final Object peerConnection;
    public final boolean flag;

    public AudioDeviceHandle(int kind, Object audioOutput, Object peerConnection, boolean flag) {
        this.kind = kind;
        this.audioOutput = audioOutput;
        this.peerConnection = peerConnection;
        this.flag = flag;
    }
}
