// Stand-in for MediaPipe's ErrorListener (com.google.mediapipe.tasks.core).
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
