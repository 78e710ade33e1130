// Stand-in for the analytics SDK's date provider (an invented package).
package internal;

public interface SessionClock {
    long currentTimeMillis();
}
