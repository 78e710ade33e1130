// Stand-in for flutter_webrtc's MethodCallHandlerImpl (com.cloudwebrtc.webrtc): its peer connections and getUserMedia state.
package com.cloudwebrtc.webrtc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps peer connection observers by id and one getUserMedia state.
 */
public class MethodCallHandlerImpl {
    private final Map<String, PeerConnectionObserver> mPeerConnectionObservers = new LinkedHashMap<>();
    private final GetUserMediaImpl getUserMediaImpl = new GetUserMediaImpl();

    public void addPeerConnectionObserver(String id, PeerConnectionObserver observer) {
        mPeerConnectionObservers.put(id, observer);
    }

    public GetUserMediaImpl getUserMediaImpl() {
        return getUserMediaImpl;
    }
}
