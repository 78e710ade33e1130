// Stand-in for the Flutter embedding's BinaryMessenger.TaskQueueOptions.
package messages;

public final class QueueOptions {
    public final boolean isSerial;

    public QueueOptions() {
        this(true);
    }

    public QueueOptions(boolean isSerial) {
        this.isSerial = isSerial;
    }
}
