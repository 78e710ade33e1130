// Stand-in for a plugin's pending channel result (an invented package): a success or an error reply.
package bridge;

public interface ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
