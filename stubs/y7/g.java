// Stand-in for a Flutter plugin's event sink (y7.g, as EventChannel.EventSink): the end of an event stream.
package y7;

public interface g {
    void endOfStream();
}
