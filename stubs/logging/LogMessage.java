// Stand-in for a log record of the analytics SDK (an invented package).
package logging;

public final class LogMessage {
    public final String level;
    public final String message;
    public final long timestampMillis;

    public LogMessage(String level, String message, long timestampMillis) {
        this.level = level;
        this.message = message;
        this.timestampMillis = timestampMillis;
    }
}
