// Stand-in for MediaPipe's RunningMode (com.google.mediapipe.tasks.vision.core).
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
    VIDEO
}
