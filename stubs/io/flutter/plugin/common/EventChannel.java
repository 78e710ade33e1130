// Stand-in for the Flutter embedding's EventChannel: only its EventSink, the end of an event stream.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void endOfStream();
    }
}
