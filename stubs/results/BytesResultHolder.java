// Stand-in for a plugin's holder of a bytes request (an invented package): the result still to be answered.
package results;

import bridge.ChannelResult;

public final class BytesResultHolder {
    public volatile ChannelResult pendingResult;
}
