// Stand-in for a plugin's handle on one request (an invented package): the result still to be answered.
package device;

import bridge.ChannelResult;

public final class AudioDeviceHandle {
    public volatile ChannelResult pendingResult;
}
